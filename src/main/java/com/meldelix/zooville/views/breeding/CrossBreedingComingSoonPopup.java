/*
 * Shows a modal popup telling the player that cross breeding is not yet available, with a
 * localized title and body text. The constructor hands the base dialog its layout id, onCreateView
 * fills in the text, and both button callbacks close the popup.
 */
package com.meldelix.zooville.views.breeding;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.zooville.ui.components.BaseModalDialog;

import org.andengine.R;

public class CrossBreedingComingSoonPopup extends BaseModalDialog implements BaseDialogListener
{
    // Constants
    public static final String TAG = CrossBreedingComingSoonPopup.class.getSimpleName();

    public CrossBreedingComingSoonPopup()
    {
        super(3);

        setContentViewId(R.layout.cross_breeding_coming_soon_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title is set before the base class builds the view, and both strings come from the
        // "Main" localization table.
        setTitle(_controller.getLocalizationManager().translate("Main", "CrossBreeding"));

        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // set the text
        TextView tv = (TextView)contentView.findViewById(R.id.cross_breeding_coming_soon_text);
        tv.setText(_controller.getLocalizationManager().translate("Main", "ComingSoon"));

        return contentView;
    }

    @Override
    public void cancelButtonClicked(DialogFragment dialog)
    {
        // Click "cancel" button
        dismiss();
    }

    /**
     * The button index is ignored, because the only thing the popup can do is close.
     */
    @Override
    public void dialogButtonClicked(DialogFragment dialog, int index)
    {
        // Click "accept" button
        dismiss();
    }
}
