// Stand-in for the AndEngine 2D engine (org.andengine.util.*): MethodNotSupportedException.
package org.andengine.util.exception;

public class MethodNotSupportedException extends AndEngineRuntimeException {
	private static final long serialVersionUID = 1L;
	public MethodNotSupportedException() { super(); }
	public MethodNotSupportedException(final String pMessage) { super(pMessage); }
	public MethodNotSupportedException(final Throwable pThrowable) { super(pThrowable); }
	public MethodNotSupportedException(final String pMessage, final Throwable pThrowable) { super(pMessage, pThrowable); }
}
