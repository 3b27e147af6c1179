// Stand-in for the AndEngine 2D engine (org.andengine.util.*): things that release resources once.
package org.andengine.util;

import org.andengine.util.exception.AndEngineRuntimeException;

public interface IDisposable {
	public boolean isDisposed();
	public void dispose() throws AlreadyDisposedException;

	public static class AlreadyDisposedException extends AndEngineRuntimeException {
		private static final long serialVersionUID = 1L;
		public AlreadyDisposedException() { super(); }
		public AlreadyDisposedException(final String pMessage) { super(pMessage); }
		public AlreadyDisposedException(final Throwable pThrowable) { super(pThrowable); }
		public AlreadyDisposedException(final String pMessage, final Throwable pThrowable) { super(pMessage, pThrowable); }
	}
}
