// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): using a Sound after release (unchecked).
package org.andengine.audio.sound.exception;

public class SoundReleasedException extends SoundException {
	private static final long serialVersionUID = 1L;
	public SoundReleasedException() { super("Sound already released"); }
}
