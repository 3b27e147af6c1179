/*
 * Builds and shows NPC speech-bubble dialogs from a shared layout holding a scrollable text, an
 * NPC icon, a background image, a content image and a reward frame. One factory path fills the
 * bubble from a ZMSimpleMessage, picks the icon and background by drawable name and falls back to
 * a single OK button. The other path takes explicit text, buttons and either a reward item or an
 * image URL. Both create a new NPCSpeechBubble, set its title, content view, button labels, button
 * types and listener, and pass it to DialogFragmentUtil under a fixed tag for that path. A copy
 * recreated from saved state is hidden and then dismissed once it becomes visible.
 */
package com.meldelix.zooville.views.message;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobile.ui.views.ZMAsyncImageView;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import org.andengine.R;

public class NPCSpeechBubble extends BaseModalDialog
{
    /**
     * True only for an instance whose view was rebuilt from saved state; it makes onBecameVisible
     * dismiss that instance.
     */
    private boolean _killOnRelaunch;
    
    private static final String NPC_MESSAGE_TAG = "NPC Message";
    private static final String XPROMO_MESSAGE_TAG = "XPromo Message";

    public NPCSpeechBubble()
    {
        super(6);
        
        _killOnRelaunch = false;
    }
    
    @Override
    protected void onBecameVisible()
    {
        super.onBecameVisible();
        
        if (_killOnRelaunch)
        {
            dismiss();
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        if (savedInstanceState != null)
        {
            view.setVisibility(View.INVISIBLE);
            _killOnRelaunch = true;
        }
    }


    /**
     * Convenience overload that passes true for commit.
     */
    public static BaseModalDialog spawnNPCSpeechBubble(FragmentActivity parentActivity, BaseDialogListener listener, ZMSimpleMessage msg)
    {
        return spawnNPCSpeechBubble(parentActivity, listener, msg, true);
    }
    
    public static BaseModalDialog spawnNPCSpeechBubble(FragmentActivity parentActivity, BaseDialogListener listener, ZMSimpleMessage msg, boolean commit)
    {
        
        View dialogView = View.inflate(parentActivity, R.layout.npc_speech_bubble_layout, null);
        
        String title = "";
        if (msg != null)
        {
            title = msg._title;
        }
        
        {
            TextView body = (TextView)dialogView.findViewById(R.id.npc_speech_bubble_text);
            // Without a message the body keeps whatever text the layout defines.
            if (msg != null)
            {
                body.setText(msg._body);
            }
        }

        // setOverScrollMode exists only from API level 9, so older devices skip turning off the
        // overscroll effect.
        if (Build.VERSION.SDK_INT >= 9)
        {
            ScrollView sv = (ScrollView)dialogView.findViewById(R.id.npc_speech_bubble_scroll_view);
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        CharSequence [] buttonLabels;
        int [] buttonTypes;
        // Labels and types are built as parallel arrays of equal length; with no labels the result
        // is one OK button of type 0.
        if (msg == null || msg._buttonLabels == null || msg._buttonLabels.length <= 0)
        {
            buttonLabels = new CharSequence[1];
            buttonTypes = new int[1];
            buttonLabels[0] = "OK";
            buttonTypes[0] = 0;
        }
        else
        {
            buttonLabels = new CharSequence[msg._buttonLabels.length];
            buttonTypes = new int[msg._buttonLabels.length];
            for (int i = 0; i < msg._buttonLabels.length; ++i)
            {
                buttonLabels[i] = msg._buttonLabels[i];
                buttonTypes[i] = 0;
            }
        }
        // The close-button flag switches only the first button's type to 1; both branches above
        // make arrays of at least one entry, so index 0 is always valid here.
        if (msg != null && msg._closeButton)
        {
            buttonTypes[0] = 1;
        }
        
        if (msg != null && msg._background != null && msg._background.length() > 0)
        {
            // getIdentifier looks the name up among the app's drawables and returns 0 when none
            // matches, in which case the layout's default background stays.
            int resourceId = parentActivity.getResources().getIdentifier(msg._background, "drawable", parentActivity.getPackageName());
            if (resourceId != 0)
            {
                ImageView iv = (ImageView)dialogView.findViewById(R.id.npc_speech_bubble_background);
                iv.setImageResource(resourceId);
            }
        }

        ImageView iv = (ImageView)dialogView.findViewById(R.id.npc_speech_bubble_icon);
        // The icon is hidden when the message names none, but a name that matches no drawable
        // leaves the icon visible with its layout default.
        if (msg != null && msg._icon != null && msg._icon.length() > 0)
        {
            int resourceId = parentActivity.getResources().getIdentifier(msg._icon, "drawable", parentActivity.getPackageName());
            if (resourceId != 0)
            {
                iv.setImageResource(resourceId);
            }
        }
        else
        {
            iv.setVisibility(View.GONE);
        }

        
        // This path never shows a reward, so the reward frame is always hidden.
        dialogView.findViewById(R.id.npc_speech_bubble_reward_frame).setVisibility(View.GONE);

        //Now make and return the dialog
        NPCSpeechBubble dialog = new NPCSpeechBubble();
        dialog.setTitle(title);
        dialog.setContentView(dialogView);
        dialog._otherButtonTexts = buttonLabels;
        dialog._buttonTypes = buttonTypes;
        dialog.setListener(listener);
        
        // Every bubble from this path shares the one NPC_MESSAGE_TAG, unlike the generic dialog's
        // per-message tag.
        DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, NPC_MESSAGE_TAG, parentActivity.getSupportFragmentManager(), commit);
        return dialog;
    }

    /**
     * Explicit-content path: buttonLabels and buttonTypes are stored as given, without the OK
     * fallback of the message path. A non-null rewardItem replaces the content image with the
     * reward frame; otherwise imagePath, if present, is loaded into the content image.
     */
    public static BaseModalDialog spawnNPCSpeechBubble(FragmentActivity parentActivity, BaseDialogListener listener, String title, CharSequence message, String imagePath, CharSequence[] buttonLabels, int[] buttonTypes, ProtoInventoryItem rewardItem, String rewardAmount)
    {
        View dialogView = View.inflate(parentActivity, R.layout.npc_speech_bubble_layout, null);
        
        {
            TextView body = (TextView)dialogView.findViewById(R.id.npc_speech_bubble_text);
            body.setText(message);
        }

        if (Build.VERSION.SDK_INT >= 9)
        {
            ScrollView sv = (ScrollView)dialogView.findViewById(R.id.npc_speech_bubble_scroll_view);
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        ZMAsyncImageView imageView = (ZMAsyncImageView)dialogView.findViewById(R.id.npc_speech_bubble_content_image);
        View rewardFrame = dialogView.findViewById(R.id.npc_speech_bubble_reward_frame);
        if (rewardItem != null)
        {
            imageView.setVisibility(View.GONE);
            rewardFrame.setVisibility(View.VISIBLE);

            ImageView rewardIcon = (ImageView)rewardFrame.findViewById(R.id.npc_speech_bubble_reward_icon);

            // The store image name is first tried as a market card drawable and, if that finds
            // nothing, as a gift-center item drawable; a result that is still null clears the
            // reward icon.
            Drawable drawable = ZooVilleEntityUtil.getResourceDrawable("market_cards_" , rewardItem.getStoreImageUrl(), parentActivity.getResources());
            if (drawable == null)
            {
                drawable = ZooVilleEntityUtil.getResourceDrawable("giftcenter_items_" , rewardItem.getStoreImageUrl(), parentActivity.getResources());
            }

            rewardIcon.setImageDrawable(drawable);

            TextView rewardQuantity = (TextView)rewardFrame.findViewById(R.id.npc_speech_bubble_reward_quantity);
            rewardQuantity.setText(rewardAmount);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            rewardFrame.setVisibility(View.GONE);
            // With no reward and no path the content image is hidden too, leaving only the text.
            if (imagePath != null)
            {
                imageView.setImageUrl(imagePath);
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }

        // This path always hides the NPC icon, whatever the layout shows by default.
        ImageView iv = (ImageView)dialogView.findViewById(R.id.npc_speech_bubble_icon);
        iv.setVisibility(View.GONE);

        //Now make and return the dialog
        NPCSpeechBubble dialog = new NPCSpeechBubble();
        dialog.setTitle(title);
        dialog.setContentView(dialogView);
        dialog._otherButtonTexts = buttonLabels;
        dialog._buttonTypes = buttonTypes;
        dialog.setListener(listener);

        DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, XPROMO_MESSAGE_TAG, parentActivity.getSupportFragmentManager());
        return dialog;

    }
}
