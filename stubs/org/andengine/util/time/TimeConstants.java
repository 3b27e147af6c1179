// Stand-in for the AndEngine 2D engine (org.andengine.util.*): time unit constants.
package org.andengine.util.time;

public interface TimeConstants {
	public static final int MONTHS_PER_YEAR = 12;
	public static final int DAYS_PER_WEEK = 7;
	public static final int HOURS_PER_DAY = 24;
	public static final int MINUTES_PER_HOUR = 60;
	public static final int SECONDS_PER_MINUTE = 60;
	public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
	public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * HOURS_PER_DAY;
	public static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int MICROSECONDS_PER_SECOND = 1000 * 1000;
	public static final long NANOSECONDS_PER_SECOND = 1000L * 1000 * 1000;
	public static final long MICROSECONDS_PER_MILLISECOND = 1000;
	public static final long NANOSECONDS_PER_MICROSECOND = 1000;
	public static final long NANOSECONDS_PER_MILLISECOND = 1000L * 1000;
	public static final float SECONDS_PER_NANOSECOND = 1f / NANOSECONDS_PER_SECOND;
	public static final float SECONDS_PER_MILLISECOND = 1f / MILLISECONDS_PER_SECOND;
}
