/*
 * Renders one cell of a four-day daily bonus strip from a bonus message. The cell's position
 * within the current block of four days decides its background, check mark, day number, today or
 * tomorrow label, reward icon and amount. setupForMessage derives all of this from the message's
 * consecutive-day count and its per-position reward arrays. For animal rewards it calls
 * loadAnimalSnapshot, which requests a rendered image of the animal and sets it on the icon later,
 * once captured. The controller given to the constructor is used only for that snapshot lookup.
 */
package com.meldelix.zooville.views.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.sdk.util.Log;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.snapshot.SnapshotManager.ISnapshotCallback;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.TTFTextView;

import java.io.IOException;

import org.andengine.R;

public class DailyBonusGridCell extends FrameLayout
{
	private static final String TAG = DailyBonusGridCell.class.getSimpleName();
	
	private ZooVilleController _zooController;
	
	private ImageView _bg;
	private ImageView _checkImage;
	private ImageView _icon;
	private TTFTextView _amount;
	private TTFTextView _dayIndex;
	private TTFTextView _dayName;

	public DailyBonusGridCell(Context context, ZooVilleController cont)
	{
		super(context);

		// Inflation does not use the controller, so assigning _zooController afterwards is fine.
		initializeUI();
		_zooController = cont;
	}

	private void initializeUI()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.daily_bonus_grid_cell, this, true);

		_bg = (ImageView) findViewById(R.id.daily_bonus_grid_cell_bg);
		_checkImage = (ImageView) findViewById(R.id.daily_bonus_grid_cell_check_image);
		_icon = (ImageView) findViewById(R.id.daily_bonus_grid_cell_reward_icon_image);
		_amount = (TTFTextView) findViewById(R.id.daily_bonus_grid_cell_reward_amount_text);
		_dayIndex = (TTFTextView) findViewById(R.id.daily_bonus_grid_cell_day_index_text);
		_dayName = (TTFTextView) findViewById(R.id.daily_bonus_grid_cell_day_name_text);
	}

	/**
	 * index is the cell's position, 0 to 3, within the current block, and _bonusTypes and
	 * _bonusAmounts are read at that index. For example, with 6 consecutive days, dayIndex is 5
	 * and offset is 4. The cells are then labelled days 5 to 8, index 1 is today, index 2 is
	 * tomorrow, and indices 0 and 1 show a check.
	 */
	public void setupForMessage(ZMSimpleMessage message, int index, ZMLocalization localizer)
	{
		// This is the zero-based day count; offset is the first zero-based day of the four-day
		// block that contains it.
		int dayIndex = message._bonusConsecutiveDays - 1;
		int m = dayIndex / 4;
		int offset = m * 4;
		boolean isToday = index == dayIndex % 4;
		// The index > 0 test drops the wrap-around: when today is index 3, (dayIndex + 1) % 4 is
		// 0, so no cell in this block is marked tomorrow.
		boolean isTomorrow = index > 0 && index == (dayIndex + 1) % 4;
		// Checks every day in the block up to and including today.
		boolean hasCheck = message._bonusConsecutiveDays >= (1 + index + offset);
		_bg.setImageResource(isToday ? R.drawable.bonus_bg_on : R.drawable.bonus_bg_off);
		_checkImage.setVisibility(hasCheck ? View.VISIBLE : View.GONE);
		_dayIndex.setText(localizer.translate("Main", "DayNumber", "number", (offset + index + 1)));
		
		if(isToday)
		{
			_dayName.setText(localizer.translate("Main", "Today"));
			_dayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		else if(isTomorrow)
		{
			_dayName.setText(localizer.translate("Main", "Tomorrow"));
			_dayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		
		// Cells that are neither today nor tomorrow keep whatever label text they had, but hide
		// it.
		_dayName.setVisibility((isToday || isTomorrow) ? View.VISIBLE : View.GONE);
		
		RewardType type = RewardType.getRewardTypeByKey(message._bonusTypes[index]);
		// The mystery icon is the fallback for reward types without their own case.
		int iconResId = R.drawable.icon_dailybonus_mystery;
		switch(type)
		{
			case GOLD: iconResId = R.drawable.icon_dailybonus_coin; break;
			case LOVE: iconResId = R.drawable.icon_dailybonus_heart; break;
			case XP: iconResId = R.drawable.icon_dailybonus_xp; break;
			// A value of -1 leaves the icon untouched, so the animal snapshot bitmap set by the
			// callback is not overwritten by a resource. For ANIMAL rewards, the amount slot
			// carries the animal proto id, and the cell shows a count of 1.
			case ANIMAL: if(index != 3 || (message._bonusConsecutiveDays % 4) == 0) { iconResId = -1; loadAnimalSnapshot(message._bonusAmounts[index]); } break;
			default: break;
		}
		
		// The fourth cell hides its reward until today is the block's last day. With 7 consecutive
		// days, 7 % 4 is 3, so it shows Mystery; with 8 it is 0 and the real reward appears. This
		// branch also overrides any icon chosen above.
		if(index == 3 && ((message._bonusConsecutiveDays % 4) != 0))
		{
			iconResId = R.drawable.icon_dailybonus_mystery;
			_amount.setText(localizer.translate("Main", "Mystery"));
			_amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		else
		{
			_amount.setText(type == RewardType.ANIMAL ? "1" : Integer.toString(message._bonusAmounts[index]));	
			_amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		
		if(iconResId != -1)
		{
			_icon.setImageResource(iconResId);
		}
	}

	/**
	 * Looks up the animal's proto, asks the dialog snapshot manager for an image and, once one is
	 * captured, posts it to the icon on the UI thread, since Android views may only be changed
	 * there. Without a snapshot manager nothing is requested, and the icon keeps its previous
	 * image. Failures are logged and not rethrown.
	 */
	private void loadAnimalSnapshot(final int animalProtoId)
	{
		try
		{
			ProtoDatabase db = _zooController.getProtoDatabase();
			ProtoEntity animalProto = db.getProtoEntityById(animalProtoId);
			SnapshotManager sm = ZDialogFragment.getSnapshotManager(_zooController.getZooVilleGameActivity());
			if (sm != null)
			{
				sm.getSnapshot(animalProto, db, true, false, true, false, new ISnapshotCallback()
				{
					@Override
					public void onSnapshotCached(ZMAssetsManager pZMAssetsManager,
							String pFilename)
					{
						// do nothing
					}
	
					@Override
					public boolean onSnapshotCaptured(final Bitmap pBitmap)
					{
						_zooController.getZooVilleGameActivity().runOnUiThread(new Runnable()
						{							
							@Override
							public void run()
							{
								_icon.setImageBitmap(pBitmap);
							}
						});
						return true;
					}
	
					@Override
					public void onSnapshotCacheFailed(Throwable pThrowable) { } // ignore
	
					@Override
					public void onSnapshotCaptureFailed(Throwable pThrowable)
					{
						Log.e(TAG, "Snapshot failure", pThrowable);
					}
				});
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Snapshot failure", e);
		}
	}
}
