// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): thrown by Music (unchecked).
package org.andengine.audio.music.exception;

import org.andengine.audio.exception.AudioException;

public class MusicException extends AudioException {
	private static final long serialVersionUID = 1L;
	public MusicException() { super(); }
	public MusicException(final String pMessage) { super(pMessage); }
}
