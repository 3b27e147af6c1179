/*
 * Writes each metric value as its own record, formatted as key, separator, value, through a
 * java.util.logging Logger named by the tag at the configured level. The base class drives the
 * calls, and the setup and close steps do no real work here.
 */
package com.meldelix.mobileville.benchmark.writer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BenchmarkLogWriter extends BaseBenchmarkWriter<Logger> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private final StringBuilder mLogBuilder = new StringBuilder(200);
	private final String mTag;
	private final Level mLevel;

	// ===========================================================
	// Constructors
	// ===========================================================

    public BenchmarkLogWriter(final String pTag, final Level pLevel) {
        this.mTag = pTag;
        this.mLevel = pLevel;
    }

    // ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
    protected Logger setup() throws Exception {
        // getLogger returns the same logger for the same name, so calling it once per sample does
        // not create new loggers.
        return Logger.getLogger(this.mTag);
    }

    @Override
    protected void recordKeyValue(final Logger pLogger, final String pKey, final String pValue,
            final long pCurrentTimeMilliseconds) throws Exception {
        // The builder is reused and cleared after each record, so a sample with n values yields n
        // separate log lines such as FPS: 60.
        this.mLogBuilder.append(pKey);
        this.mLogBuilder.append(SEPARATOR);
        this.mLogBuilder.append(pValue);
        pLogger.log(this.mLevel, this.mLogBuilder.toString());
        this.mLogBuilder.setLength(0);
    }

    /**
     * Nothing to release, since a Logger needs no closing.
     */
    @Override
    protected void close(final Logger pLogger) throws Exception {
        
    }

    // ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
