/*
 * Shows a guide character image next to a speech bubble holding a quest's localized description.
 * The layout is inflated in every constructor, so the image and text fields are ready before
 * setNPC or setMessageBubbleText is called. Both setters change only their own child view.
 */
package com.meldelix.zooville.views.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class FtueNPCLayout extends RelativeLayout
{

  private static final String TAG = FtueNPCLayout.class.getSimpleName();

  private TTFTextView _messageBubbleTextView;
  private ImageView _NPCImageView;

  public FtueNPCLayout(Context context)
  {
    super(context);
    initializeUI();
  }

  public FtueNPCLayout(Context context, AttributeSet attrs)
  {
    super(context,attrs);
    initializeUI();
  }

  public FtueNPCLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initializeUI();
  }

  private void initializeUI()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.ftue_npc_layout, this, true);

    this._messageBubbleTextView = (TTFTextView)this.findViewById(R.id.ftue_npc_message_text);

    this._NPCImageView = (ImageView)this.findViewById(R.id.ftue_npc_character);
  }

  public void localize(ZMLocalization localizer)
  {
  }

  /**
   * Builds a drawable name from the "npc_" prefix plus charName. A null name, or a name with no
   * matching drawable (identifier 0), leaves the current image as it is.
   */
  public void setNPC(String charName)
  {
    if (charName != null)
    {
      String npcImageName = "npc_"+ charName;
      int imageResId = this.getContext().getResources().getIdentifier(npcImageName, "drawable", this.getContext().getPackageName());
      if (imageResId != 0)
      {
        this._NPCImageView.setImageResource(imageResId);
      }
    }
  }

  /**
   * Example: questId 42 looks up key "42_description" in the "proto_quest_datas" table.
   */
  public void setMessageBubbleText(ZMLocalization localizer, int questId)
  {
    String stringKey =  Integer.toString(questId) +"_description";
    String messageText = localizer.translate("proto_quest_datas", stringKey);

    _messageBubbleTextView.setText(messageText);
  }
}
