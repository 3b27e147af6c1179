// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): thrown by Sound (unchecked).
package org.andengine.audio.sound.exception;

import org.andengine.audio.exception.AudioException;

public class SoundException extends AudioException {
	private static final long serialVersionUID = 1L;
	public SoundException() { super(); }
	public SoundException(final String pMessage) { super(pMessage); }
}
