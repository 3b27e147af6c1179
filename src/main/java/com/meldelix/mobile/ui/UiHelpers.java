/*
 * Static arithmetic on a count of seconds: the getX methods give running totals, and the
 * getDisplayX methods give the remainder within the next larger unit for a clock-style display.
 */
package com.meldelix.mobile.ui;

/**
 * Splits a number of seconds into days, hours, minutes and seconds for display.
 */
public class UiHelpers {
	private UiHelpers() {
	}

	/** Whole days in the given seconds. */
	public static int getDays(int seconds) {
		return seconds / 86400;
	}

	/** Whole hours in the given seconds, days included. */
	public static int getHours(int seconds) {
		return seconds / 3600;
	}

	/** Whole minutes in the given seconds, hours included. */
	public static int getMinutes(int seconds) {
		return seconds / 60;
	}

	/** Hours within the day, 0-23. */
	public static int getDisplayHours(int seconds) {
		// Example: 90061 seconds is 25 whole hours, shown here as 1; getDays gives 1,
		// getDisplayMinutes 1, getDisplaySeconds 1. Negative input gives zero or negative parts,
		// because Java division truncates toward zero and % keeps the sign.
		return (seconds / 3600) % 24;
	}

	/** Minutes within the hour, 0-59. */
	public static int getDisplayMinutes(int seconds) {
		return (seconds / 60) % 60;
	}

	/** Seconds within the minute, 0-59. */
	public static int getDisplaySeconds(int seconds) {
		return seconds % 60;
	}
}
