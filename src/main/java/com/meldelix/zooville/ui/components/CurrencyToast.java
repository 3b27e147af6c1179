/*
 * Wraps a Toast whose view is a CurrencyToastView, which shows a title and two resource texts with
 * drawables, displayed briefly and centered on screen. show and cancel drive that view's slide
 * animation alongside the normal toast display, and the factory method builds and configures the
 * toast without showing it.
 */
package com.meldelix.zooville.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.meldelix.zooville.views.CurrencyToastView;

public class CurrencyToast extends Toast
{
    public CurrencyToast(Context context)
    {
        super(context);
    }
    
    @Override
    public void show() {
        super.show();
        View toast = getView();
        
        // The slide starts after super.show, with a null argument; a toast with any other view
        // shows as a plain toast.
        if (toast != null && toast instanceof CurrencyToastView) {
            ((CurrencyToastView)toast).startSlideAnimation(null);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        View toast = getView();
        
        if (toast != null && toast instanceof CurrencyToastView)
        {
            ((CurrencyToastView)toast).cancelSlideAnimation();
            toast.setVisibility(View.GONE);
        }
    }
    
    public static CurrencyToast createCurrencyToast(Context activityContext, 
        String description,
        String resourceString1,
        Drawable resourceDrawable1,
        String resourceString2,
        Drawable resourceDrawable2)
    {
        // The caller must call show on the returned toast.
        final CurrencyToast currencyToast = new CurrencyToast(activityContext);
        CurrencyToastView ctView = new CurrencyToastView(activityContext);
        ctView.setTitle(description);
        ctView.setResource1(resourceString1, resourceDrawable1);
        ctView.setResource2(resourceString2, resourceDrawable2);
        
        currencyToast.setView(ctView);
        currencyToast.setDuration(Toast.LENGTH_SHORT);
        currencyToast.setGravity(Gravity.CENTER, 0, 0);
        
        return currencyToast;
    }
}
