/*
 * Inflates a small reward pop-up layout into this FrameLayout and fills it in: a description line
 * plus a coin row and an XP row, each an icon and an amount. All three constructors go through
 * init, which caches the five child views, so setDescription and setRewards can be called any time
 * after construction. setRewards shows each row only when its total is positive.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.visual.doober.ZooVilleRewardDooberVisualFactory;

import org.andengine.R;

public class BonusPopupToastView extends FrameLayout
{
    
    private TextView _toastDesciption;
    private ImageView _coinsIcon;
    private TextView _coinsAmount;
    private ImageView _xpIcon;
    private TextView _xpAmount;

    public BonusPopupToastView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public BonusPopupToastView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BonusPopupToastView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.bonus_popup_layout , this);
        _toastDesciption = (TextView) findViewById(R.id.popup_description);
        _coinsIcon = (ImageView) findViewById(R.id.popup_coin_icon);
        _coinsAmount = (TextView) findViewById(R.id.popup_coin_amount);
        _xpIcon = (ImageView) findViewById(R.id.popup_xp_icon);
        _xpAmount = (TextView) findViewById(R.id.popup_xp_amount);
    }
    
    public void setDescription(CharSequence description)
    {
        _toastDesciption.setText(description);
    }
    
    /**
     * rewards must be non-null, as its totals are read directly. Example: gold 25 and XP 0 shows
     * the coin icon picked for 25 with the text "25" and hides both XP views; GONE rather than
     * INVISIBLE means the hidden row takes no space.
     */
    public void setRewards(Rewards rewards)
    {
        int goldAmount = rewards.getTotalGold();
        if (goldAmount > 0)
        {
            _coinsIcon.setVisibility(View.VISIBLE);
            // The sprite is chosen from the amount, so a different gold total can give a different
            // icon.
            Drawable coinsDrawable = ZooVilleEntityUtil.getResourceDrawable("", ZooVilleRewardDooberVisualFactory.getSpriteNameForGoldAmount(goldAmount), getResources());
            _coinsIcon.setImageDrawable(coinsDrawable);
            _coinsAmount.setVisibility(View.VISIBLE);
            _coinsAmount.setText(Integer.toString(goldAmount));
        }
        else
        {
            // Zero and negative totals both hide the row.
            _coinsIcon.setVisibility(View.GONE);
            _coinsAmount.setVisibility(View.GONE);
        }
        
        int xpAmount = rewards.getTotalXp();
        if (xpAmount > 0 )
        {
            _xpIcon.setVisibility(View.VISIBLE);
            // Same selection as for gold, keyed on the XP total.
            Drawable xpDrawable = ZooVilleEntityUtil.getResourceDrawable("", ZooVilleRewardDooberVisualFactory.getSpriteNameForXpAmount(xpAmount), getResources());
            _xpIcon.setImageDrawable(xpDrawable);
            _xpAmount.setVisibility(View.VISIBLE);
            _xpAmount.setText(Integer.toString(xpAmount));
            
        }
        else
        {
            _xpIcon.setVisibility(View.GONE);
            _xpAmount.setVisibility(View.GONE);
        }        
    }
  
 
   
}
