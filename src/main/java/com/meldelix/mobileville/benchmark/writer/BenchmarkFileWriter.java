/*
 * Writes benchmark samples as comma-separated rows to a file, creating the file and its parent
 * directories when missing. The first recordMetrics call on an instance truncates the file and
 * writes a header row: Time plus each enabled metric's keys. Every later call appends. Each row is
 * the timestamp followed by one comma-prefixed value per key, and the footer ends the row with a
 * newline.
 */
package com.meldelix.mobileville.benchmark.writer;

import android.content.Context;

import com.meldelix.mobileville.benchmark.BenchmarkResultSet;
import com.meldelix.mobileville.benchmark.metric.IMetric;

import java.io.File;
import java.io.FileWriter;

import org.andengine.util.FileUtils;
import org.andengine.util.StreamUtils;

public class BenchmarkFileWriter extends BaseBenchmarkWriter<FileWriter> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean mFirstWrite = true;
	private final File mFile;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BenchmarkFileWriter(final File pFile) {
		this.mFile = pFile;
	}

	public BenchmarkFileWriter(final Context pContext, final String pFilePath) {
		// Turns the relative path into an absolute path on external storage through the library
		// helper.
		this(new File(FileUtils.getAbsolutePathOnExternalStorage(pContext, pFilePath)));
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected FileWriter setup() throws Exception {
		if(!this.mFile.exists()) {
			final File parent = this.mFile.getParentFile();
			if(!parent.exists()) {
				parent.mkdirs();
			}
			this.mFile.createNewFile();
		}
		// Append mode is off only for this instance's first write, so an existing file is
		// overwritten once and then grows row by row.
		return new FileWriter(this.mFile, !this.mFirstWrite);
	}

	@Override
	protected void recordHeader(final FileWriter pFileWriter, final BenchmarkResultSet pBenchmarkResultSet, final long pCurrentTimeMillis) throws Exception {
		// The header is emitted once per instance and follows the result set's metric order,
		// skipping disabled metrics; e.g. one enabled metric with keys A and B gives Time,A,B.
		if(this.mFirstWrite) {
			this.mFirstWrite = false;
			pFileWriter.write("Time");
			for(int i = 0; i < pBenchmarkResultSet.getMerticCount(); i++) {
                IMetric metric = pBenchmarkResultSet.getMetric(i);
                if(metric.isEnabled() == false) {
                    continue;
                }
				final int count = metric.getValueCount();
				for(int j = 0; j < count; j++) {
					pFileWriter.write(',');
					pFileWriter.write(metric.getKey(j));
				}
			}
			pFileWriter.write(NEWLINE.charAt(0));
		}
		// Every row, including the first one after the header, starts with the sample time; e.g.
		// time 1000 and values 60 and 12 produce 1000,60,12.
		pFileWriter.write(Long.toString(pCurrentTimeMillis));
	}

	@Override
	protected void recordKeyValue(final FileWriter pFileWriter, final String pKey, final String pValue, final long pCurrentTimeMillis) throws Exception {
		// Only the value is written, since the key already names the header column.
		pFileWriter.write(',');
		pFileWriter.write(pValue);
	}

	@Override
	protected void recordFooter(final FileWriter pFileWriter, final long pCurrentTimeMillis) throws Exception {
		pFileWriter.write(NEWLINE.charAt(0));
	}

	@Override
	protected void close(final FileWriter pFileWriter) throws Exception {
		StreamUtils.close(pFileWriter);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
