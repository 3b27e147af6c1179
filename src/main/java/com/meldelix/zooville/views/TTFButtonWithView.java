package com.meldelix.zooville.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * TTFButton that also moves a separate view by the same padding shift on press and release.
 */
public class TTFButtonWithView extends TTFButton
{
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = TTFButtonWithView.class.getSimpleName();
    
    // ===========================================================
    // Fields
    // ===========================================================
    private View _linkedView = null;

    // ===========================================================
    // Constructors
    // ===========================================================
    public TTFButtonWithView(Context context, AttributeSet attrs)
    { 
        super(context, attrs);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    public void setLinkedShiftableView(View view)
    {
        // With a null view, onTouch skips the linked view, but this first shiftView call would
        // fail on it whenever a shift is set.
        _linkedView = view;
        
        // Do an initial shift with no motion effect in place to adjust the view as necessary
        shiftView(_linkedView, false);
    }
    
    /*
     * Intercepts all taps on this button and also shifts the linked view along with the button.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Let the parent class process this event and determine if it got consumed
        boolean retVal = super.onTouch(v, event);
        
        // If we've got a linked view to shift as well, let's do that now
        if (_linkedView != null)
        {
            // Runs even when the parent consumed the event for a disabled button, so the linked
            // view still moves while the button does not.
            int action = event.getAction();
            
            if (action == MotionEvent.ACTION_DOWN) 
            {
                // If the user just touched the button, shift the linked view down
                shiftView(_linkedView, true);
            }
            else if (event.getX() < 0 || event.getX() >= _linkedView.getWidth() ||
                    event.getY() < 0 || event.getY() >= _linkedView.getHeight() || 
                    action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                // If it looks like the user is doing something else like dragging their finger away,
                // move the linked view back to "up" mode
                shiftView(_linkedView, false);
            }      
        }
        
        return retVal;
    }
}
