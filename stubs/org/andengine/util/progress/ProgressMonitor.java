// Stand-in for the AndEngine 2D engine (org.andengine.util.*): progress that tells its listeners; a child monitor's 0..100 maps into its slice of the parent.
package org.andengine.util.progress;

import java.util.ArrayList;

public class ProgressMonitor implements IProgressListener {
	private final ArrayList<IProgressListener> mListeners = new ArrayList<IProgressListener>();
	private ProgressMonitor mParent;
	private int mParentRangeFrom, mParentRangeTo;
	private int mProgress;

	public ProgressMonitor() { }
	public ProgressMonitor(final IProgressListener pProgressListener) { this.addProgressListener(pProgressListener); }

	public int getProgress() { return this.mProgress; }
	public void addProgressListener(final IProgressListener pProgressListener) { if(pProgressListener != null) { this.mListeners.add(pProgressListener); } }
	public void removeProgressListener(final IProgressListener pProgressListener) { this.mListeners.remove(pProgressListener); }

	/** From now on pChild's progress p is reported here as from + (to - from) * p / 100. */
	public void registerChildProgressMonitor(final ProgressMonitor pChildProgressMonitor, final int pChildProgressMonitorRangeFrom, final int pChildProgressMonitorRangeTo) {
		pChildProgressMonitor.mParent = this;
		pChildProgressMonitor.mParentRangeFrom = pChildProgressMonitorRangeFrom;
		pChildProgressMonitor.mParentRangeTo = pChildProgressMonitorRangeTo;
	}

	/** Detaches the child; its slice counts as done (progress jumps to the slice's end). */
	public void unregisterChildProgressMonitor(final ProgressMonitor pChildProgressMonitor) {
		if(pChildProgressMonitor.mParent == this) {
			pChildProgressMonitor.mParent = null;
			this.onProgressChanged(pChildProgressMonitor.mParentRangeTo);
		}
	}

	@Override
	public void onProgressChanged(final int pProgress) {
		this.mProgress = pProgress;
		for(int i = 0; i < this.mListeners.size(); i++) { this.mListeners.get(i).onProgressChanged(pProgress); }
		final ProgressMonitor parent = this.mParent;
		if(parent != null) {
			parent.onProgressChanged(this.mParentRangeFrom + (this.mParentRangeTo - this.mParentRangeFrom) * pProgress / 100);
		}
	}
}
