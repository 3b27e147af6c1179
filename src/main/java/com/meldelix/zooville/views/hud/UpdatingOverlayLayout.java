/*
 * Overlay that shows a localized "Updating" message and consumes every touch so views beneath it
 * receive none. Each constructor inflates the same layout; the text stays as the layout defines it
 * until localize is called.
 */
package com.meldelix.zooville.views.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;

import org.andengine.R;

public class UpdatingOverlayLayout extends RelativeLayout {

	private TextView updatingText;

	public UpdatingOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeUI();
	}

	public UpdatingOverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeUI();
	}

	public UpdatingOverlayLayout(Context context) {
		super(context);
		initializeUI();
	}

	private void initializeUI() {
		LayoutInflater.from(getContext()).inflate(R.layout.updating_overlay, this, true);
		updatingText = (TextView)findViewById(R.id.updating_text);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// eat all events, don't allow anything behind this view to get them
				return true;
			}
		});
	}

	/**
	 * Sets the text from the "Updating" key of the "Main" table, and does nothing if the layout
	 * has no updating_text view.
	 */
	public void localize(ZMLocalization localizationManager) {
		if(updatingText != null){
			updatingText.setText(localizationManager.translate("Main", "Updating"));
		}
	}

}
