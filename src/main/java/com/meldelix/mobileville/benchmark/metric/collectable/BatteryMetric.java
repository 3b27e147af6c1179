/*
 * Reads the battery broadcast on each sample and publishes charge percent, temperature and voltage
 * as integer strings. Passing a null receiver to registerReceiver registers nothing and returns
 * the last sticky ACTION_BATTERY_CHANGED intent.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMetric extends BaseCollectableMetric {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String NAME = "Battery Level";

	public static final int LEVEL = 0;
	public static final int TEMPERATURE = 1;
	public static final int VOLTAGE = 2;

	/**
	 * Built once and shared by every instance, since the filter never changes.
	 */
	private static final IntentFilter ACTION_BATTERY_CHANGED_INTENTFILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	private static final String[] KEYS = new String[] { "Battery %", "Battery Temp (0.1 C)", "Battery Voltage (mV or V)" };

	// ===========================================================
	// Fields
	// ===========================================================

	private final Context mContext;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BatteryMetric(final Context pContext) {
		super(NAME, KEYS);
		this.mContext = pContext;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void updateValues(long pMillisecondsElapsed) throws Exception {
		final Intent batteryChangedIntent = this.mContext.registerReceiver(null, ACTION_BATTERY_CHANGED_INTENTFILTER);
		
		// Missing extras default to 0. scale defaults to 100, so a missing scale leaves level
		// unchanged as a percent.
		final int temperature = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		final int voltage = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

		final int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		final int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		// Multiplies before dividing to keep integer precision. Level 45 of scale 50 gives 4500 /
		// 50 = 90, and 7 of 9 gives 700 / 9 = 77, truncated.
		final int normalizedLevel = (level * 100) / scale;
		
		this.mValues[LEVEL] = Integer.toString(normalizedLevel);
		// Stored as the raw extra, in tenths of a degree as the key says, so 285 stands for 28.5
		// C.
		this.mValues[TEMPERATURE] = Integer.toString(temperature);
		this.mValues[VOLTAGE] = Integer.toString(voltage);
	}

}
