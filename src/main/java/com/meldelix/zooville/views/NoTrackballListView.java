/*
 * A ListView that differs only in trackball handling; touch, key and scrolling behaviour stay
 * those of ListView.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoTrackballListView extends ListView {

    public NoTrackballListView(Context context) {
        super(context);
    }

    public NoTrackballListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Consume all trackball events so the list ignores them.
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning true marks each event as handled without passing it to ListView.
        return true;
    }

}
