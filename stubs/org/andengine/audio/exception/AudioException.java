// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): thrown by audio entities (unchecked).
package org.andengine.audio.exception;

import org.andengine.util.exception.AndEngineRuntimeException;

public class AudioException extends AndEngineRuntimeException {
	private static final long serialVersionUID = 1L;
	public AudioException() { super(); }
	public AudioException(final String pMessage) { super(pMessage); }
}
