/*
 * Turns the friend grid selector into a single-column list whose cells are FacebookFriendListCell
 * views. Both constructors call init after super to set one column. generateItemView builds each
 * cell, sends its clicks to onGridCellClick and lets it fill its row.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meldelix.zooville.ui.social.FacebookFriendGridCell;
import com.meldelix.zooville.ui.social.MultiFriendSelector;

public class MultiFriendListSelector extends MultiFriendSelector
{
  public MultiFriendListSelector(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public MultiFriendListSelector(Context context)
  {
    super(context);
    init();
  }
  
  private void init()
  {
    setNumberOfColumns(1);
  }
  
  @Override
  protected FacebookFriendGridCell generateItemView()
  {
    FacebookFriendListCell itemView = new FacebookFriendListCell(getContext(), _facebookManager);
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The cast holds because this listener is attached only to the FacebookFriendListCell
        // created just above.
        onGridCellClick((FacebookFriendListCell)v);
      }
    });
    // Weight 1 makes cells share the space evenly when the parent is a LinearLayout.
    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    return itemView;
  }
}
