// Stand-in for the AndEngine 2D engine (org.andengine.util.*): progress 0..100.
package org.andengine.util.progress;

public interface IProgressListener {
	public static final int PROGRESS_MIN = 0;
	public static final int PROGRESS_MAX = 100;
	public void onProgressChanged(final int pProgress);
}
