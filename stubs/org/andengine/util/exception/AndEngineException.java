// Stand-in for the AndEngine 2D engine (org.andengine.util.*): AndEngineException.
package org.andengine.util.exception;

public class AndEngineException extends Exception {
	private static final long serialVersionUID = 1L;
	public AndEngineException() { super(); }
	public AndEngineException(final String pMessage) { super(pMessage); }
	public AndEngineException(final Throwable pThrowable) { super(pThrowable); }
	public AndEngineException(final String pMessage, final Throwable pThrowable) { super(pMessage, pThrowable); }
}
