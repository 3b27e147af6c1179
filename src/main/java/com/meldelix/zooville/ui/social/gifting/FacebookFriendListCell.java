/*
 * Provides a list-row variant of the Facebook friend grid cell that uses a gifting layout and
 * shows selection with a checkbox image.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.social.FacebookFriendGridCell;

import org.andengine.R;

public class FacebookFriendListCell extends FacebookFriendGridCell
{
    public FacebookFriendListCell(Context context, ZooVilleFacebookManager facebookManager)
    {
        super(context, facebookManager);
    }
    
    /**
     * Overrides the parent's setup to inflate the gift list layout and bind the inherited image,
     * name and checkbox fields to its views, storing _facebookManager first.
     */
    protected void init(Context context, ZooVilleFacebookManager facebookManager)
    {
        _facebookManager = facebookManager;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gift_facebook_friend_layout, this);

        setSoundEffectsEnabled(false);
        _friendImage = (ImageView) findViewById(R.id.friend_image);
        _friendName = (TextView) findViewById(R.id.friend_name);
        _checkbox = (ImageView) findViewById(R.id.friend_checkbox);
    }
    
    public void setActionText(CharSequence actionText)
    {
    }
    
    /**
     * A checked row shows the checked checkbox image, and an unchecked row shows the add badge
     * rather than a blank checkbox.
     */
    public void setChecked(boolean checked)
    {
        if(checked)
        {
            _checkbox.setImageResource(R.drawable.social_checkbox_checked);
        }
        else
        {
            _checkbox.setImageResource(R.drawable.uitoolkit_ui_badge_add);
        }
    }
    
    public void setCheckLayoutVisible(boolean visible)
    {
    }
}
