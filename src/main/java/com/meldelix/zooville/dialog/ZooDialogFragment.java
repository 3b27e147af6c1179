/*
 * Builds a shared dialog frame from zoo_dialog_layout and lets each subclass supply its body
 * through createContentView, which onCreateView adds to base_layout after the title, close and
 * back views are bound. Whether the fragment manager's back stack has entries decides whether the
 * back button shows and which background color the container gets.
 * displayDialogAndRemoveExistingDialog swaps one dialog for another in a single back-stacked
 * transaction. On dismissal, completeFocusOperation runs before the normal DialogFragment
 * handling.
 */
package com.meldelix.zooville.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;

import org.andengine.R;

public abstract class ZooDialogFragment extends ZDialogFragment
{
	protected ViewGroup 	_container;
	protected ImageView 	_titleImageView;
	protected TextView 		_titleTextView;
	protected ImageButton 	_closeButton;
	protected ImageButton	_backButton;
	
	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle bundle)
	{
		// attachToRoot is false because the DialogFragment framework attaches the returned view
		// itself.
		final View view = layoutInflater.inflate(R.layout.zoo_dialog_layout, container, false);
		
		_container = (ViewGroup) view.findViewById(R.id.container_layout);
		_titleImageView = (ImageView) view.findViewById(R.id.zoo_dialog_title_imageview);
		_titleTextView = (TextView) view.findViewById(R.id.animals_title_textview);
		
		_closeButton = (ImageButton) view.findViewById(R.id.animals_close_button);
		_closeButton.setOnClickListener(onCloseButtonClickedListener);

		_backButton = (ImageButton) view.findViewById(R.id.animal_selection_back_button);
		_backButton.setOnClickListener(new ShieldedOnClickListener()
		{
			@Override
			public void onClickImpl(View v)
			{
				_controller.playSound("tab");
				dismiss();
			}
		});

		// A non-empty back stack means this dialog was pushed over another, for example by
		// displayDialogAndRemoveExistingDialog, so back is offered and the clear_color background
		// is used instead of cell_black_alpha.
		if (getFragmentManager().getBackStackEntryCount() > 0)
		{
			setBackButtonVisible(true);
			_container.setBackgroundColor(getResources().getColor(R.color.clear_color));
		}
		else
		{
			setBackButtonVisible(false);
			_container.setBackgroundColor(getResources().getColor(R.color.cell_black_alpha));
		}
		
		// Let inheritors instantiate their custom content and add it to the 
		// generic base dialog fragment layout.  
		final ViewGroup baseLayout = (ViewGroup) view.findViewById(R.id.base_layout);
		// The title, close and back fields are already assigned here, so subclasses may use them
		// inside createContentView.
		baseLayout.addView(createContentView(layoutInflater));
		
		return view;
	}

	/**
	 * Instantiates the custom content contained in each dialog fragment.
	 */
	protected abstract View createContentView(LayoutInflater layoutInflater);

	protected void setBackButtonVisible(boolean backButtonVisible)
	{
		_backButton.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs an attached activity and a completed onCreateView, since _titleImageView is only set
	 * there.
	 */
	protected void setTitleImage(int resourceId)
	{
		Drawable drawable = getActivity().getResources().getDrawable(resourceId);
		_titleImageView.setImageDrawable(drawable);
	}

	/**
	 * Removal and addition share one transaction on the back stack, so popping it reverses both
	 * and brings the removed dialog back. The new dialog is tagged with its simple class name, or
	 * with the empty string when newFragment is null. commitAllowingStateLoss lets this run even
	 * after the activity has saved its state.
	 */
	public void displayDialogAndRemoveExistingDialog(DialogFragment newFragment, String tagDialogToRemove)
	{	
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		// Remove the dialog
		if (tagDialogToRemove != null)
		{
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tagDialogToRemove);
			if (prev != null)
			{
				ft.remove(prev);
			}
		}

		ft.addToBackStack(null);

		// Create and show the dialog.
		ft.add(newFragment, newFragment != null? newFragment.getClass().getSimpleName() : "");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		completeFocusOperation();
		super.onDismiss(dialog);
	}
}
