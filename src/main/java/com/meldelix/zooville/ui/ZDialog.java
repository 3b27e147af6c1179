/*
 * Dialog that, each time its window gains focus, tells an owning ZooVilleGameActivity that it may
 * play sounds and asks it to show its next pending dialog. Focus losses are ignored entirely,
 * including the superclass handler. Owners of other activity types are not notified.
 */
package com.meldelix.zooville.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.meldelix.zooville.activities.ZooVilleGameActivity;

/**
 * ZDialog: Dialog that notifies the owning game activity when it gains focus.
 */
public class ZDialog extends Dialog
{
	public ZDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public ZDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);

			Activity dialogOwnerActivity = getOwnerActivity();
			if (dialogOwnerActivity instanceof ZooVilleGameActivity)
			{
				ZooVilleGameActivity zooVilleActivity = (ZooVilleGameActivity) dialogOwnerActivity;
				zooVilleActivity.setReadyToPlaySounds(true);
				zooVilleActivity.showNextPendingDialogFromFinishedActivity();
			}
		}
	}
}
