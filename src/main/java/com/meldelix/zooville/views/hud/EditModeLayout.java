/*
 * Shows a HUD strip with instruction text plus Done and Cancel buttons. Callers set the text,
 * visibility and enabled state, and clicks go to an EditModeLayoutListener. Each constructor
 * inflates the layout into itself and wires the click listeners through initializeUI, so the
 * setters work right after construction. A click with no listener set does nothing.
 */
package com.meldelix.zooville.views.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class EditModeLayout extends RelativeLayout {
    private static final String TAG = EditModeLayout.class.getSimpleName();

    private EditModeLayoutListener _listener;

    private TTFTextView _instructionsTextView;
    private TTFButton _doneButton;
    private TTFButton _cancelButton;

    /**
     * Set only when the view's context is a ZooVilleGameActivity; it stays null otherwise.
     */
    private ZooVilleController _controller;

    public void setEditModeListener(EditModeLayoutListener listener) {
        _listener = listener;
    }

    public EditModeLayout(Context context) {
        super(context);
        initializeUI();
    }

    public EditModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeUI();
    }

    public EditModeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeUI();
    }

    public void setDoneButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the
        // RelativeLayout.
        _doneButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCancelButtonVisible(boolean visible) {
        _cancelButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setInstructionsText(String instructionsText) {
        _instructionsTextView.setText(instructionsText);
    }

    public void setDoneButtonText(String text) {
        _doneButton.setText(text);
    }

    public void setDoneButtonEnabled(boolean enable) {
        _doneButton.setEnabled(enable);
    }
    
    public void setCancelButtonText(String text) {
        _cancelButton.setText(text);
    }

    private void initializeUI() {
        if (getContext() instanceof ZooVilleGameActivity) {
            _controller = ((ZooVilleGameActivity)getContext()).getController();
        }

        LayoutInflater li = LayoutInflater.from(getContext());
        // Attaching to this view puts the inflated children under it, which is what lets the
        // findViewById calls below find them.
        li.inflate(R.layout.edit_mode_layout, this, true);

        this.setBackgroundColor(this.getResources().getColor(R.color.test_clear_background_hud));

        _instructionsTextView = (TTFTextView)this.findViewById(R.id.edit_mode_instructions_textview);
        _doneButton = (TTFButton)this.findViewById(R.id.edit_mode_done_button);
        _cancelButton = (TTFButton)this.findViewById(R.id.edit_mode_cancel_button);

        // The listener fields are set by their initializers before any constructor body runs, so
        // they are non-null here.
        setClickListenersEnabled(true);
    }

    private OnClickListener _doneButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_listener != null) {
                _listener.doneButtonClicked();
            }
        }
    };

    private OnClickListener _cancelButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_listener != null) {
                _listener.cancelButtonClicked();
            }
        }
    };

    /**
     * Passing false detaches both listeners, so clicks then reach nobody even when a listener is
     * set.
     */
    private void setClickListenersEnabled(boolean enabled) {
        _doneButton.setOnClickListener(enabled ? _doneButtonClickListener : null);
        _cancelButton.setOnClickListener(enabled ? _cancelButtonClickListener : null);
    }
}
