// Stand-in for the AndEngine 2D engine (org.andengine.util.*): AndEngineRuntimeException.
package org.andengine.util.exception;

public class AndEngineRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public AndEngineRuntimeException() { super(); }
	public AndEngineRuntimeException(final String pMessage) { super(pMessage); }
	public AndEngineRuntimeException(final Throwable pThrowable) { super(pThrowable); }
	public AndEngineRuntimeException(final String pMessage, final Throwable pThrowable) { super(pMessage, pThrowable); }
}
