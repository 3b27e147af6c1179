// Stand-in for the AndEngine 2D engine (org.andengine.util.*): named splits of elapsed time, logged by dump().
package org.andengine.util.debug;

import java.util.ArrayList;

import org.andengine.util.debug.Debug.DebugLevel;

public class DebugTimer {
	private final String mLabel;
	private final DebugLevel mDebugLevel;
	private final ArrayList<String> mSplitLabels = new ArrayList<String>();
	private final ArrayList<Long> mSplitTimes = new ArrayList<Long>();
	private final long mStartTime;

	public DebugTimer(final String pLabel) { this(pLabel, DebugLevel.DEBUG); }
	public DebugTimer(final String pLabel, final DebugLevel pDebugLevel) {
		this.mLabel = pLabel;
		this.mDebugLevel = pDebugLevel;
		this.mStartTime = System.currentTimeMillis();
	}

	public void split(final String pLabel) {
		this.mSplitLabels.add(pLabel);
		this.mSplitTimes.add(System.currentTimeMillis());
	}

	public void dump() { this.dump(false); }
	public void dump(final boolean pClear) {
		final StringBuilder sb = new StringBuilder(this.mLabel).append(" --- BEGIN ---");
		long last = this.mStartTime;
		for(int i = 0; i < this.mSplitLabels.size(); i++) {
			final long t = this.mSplitTimes.get(i);
			sb.append("\n").append(this.mLabel).append(" split ").append(this.mSplitLabels.get(i)).append(": ").append(t - last).append("ms");
			last = t;
		}
		sb.append("\n").append(this.mLabel).append(" --- END --- Total: ").append(last - this.mStartTime).append("ms");
		switch(this.mDebugLevel) {
			case NONE: break;
			case ERROR: Debug.e(sb.toString()); break;
			case WARNING: Debug.w(sb.toString()); break;
			case INFO: Debug.i(sb.toString()); break;
			case DEBUG: Debug.d(sb.toString()); break;
			default: Debug.v(sb.toString()); break;
		}
		if(pClear) { this.mSplitLabels.clear(); this.mSplitTimes.clear(); }
	}
}
