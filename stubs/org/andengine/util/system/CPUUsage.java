// Stand-in for the AndEngine 2D engine (org.andengine.util.*): CPU load from /proc/stat between two update() calls.
package org.andengine.util.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.andengine.util.StreamUtils;

public class CPUUsage {
	private long mLastIdle = -1, mLastTotal = -1;
	private float mUsage;

	/** Usage 0..1 over the time since the previous update(); 0 until two updates have been made or if /proc/stat can't be read. */
	public float getUsage() { return this.mUsage; }

	public void update() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"), 1024);
			final String line = reader.readLine();
			if(line == null || !line.startsWith("cpu")) { return; }
			final String[] parts = line.trim().split("\\s+");
			long total = 0;
			for(int i = 1; i < parts.length; i++) { total += Long.parseLong(parts[i]); }
			final long idle = (parts.length > 4) ? Long.parseLong(parts[4]) : 0;
			if(this.mLastTotal >= 0 && total > this.mLastTotal) {
				final long dTotal = total - this.mLastTotal;
				this.mUsage = (float) (dTotal - (idle - this.mLastIdle)) / dTotal;
			}
			this.mLastTotal = total;
			this.mLastIdle = idle;
		} catch (final IOException | RuntimeException e) {
			/* no usage available */
		} finally {
			StreamUtils.close(reader);
		}
	}
}
