/*
 * Wires a button and a sibling content view together once inflation finishes, so the content
 * view's padding shifts down and back with the button's press state.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.andengine.R;

public class TTFButtonWithViewLayout extends FrameLayout
{   
    public TTFButtonWithViewLayout(Context context)
    {
        super(context);
    }

    public TTFButtonWithViewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TTFButtonWithViewLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate()
    {
        // Both children must exist when inflation finishes; a missing button makes the call below
        // fail on a null reference.
        TTFButtonWithView buttonWithView = (TTFButtonWithView)this.findViewById(R.id.button_with_view);
        View contentView = this.findViewById(R.id.button_content_view);
        
        // Link the content view as the motion for that button
        buttonWithView.setLinkedShiftableView(contentView);
    }
}
