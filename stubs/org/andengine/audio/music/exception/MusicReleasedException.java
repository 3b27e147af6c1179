// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): using a Music after release (unchecked).
package org.andengine.audio.music.exception;

public class MusicReleasedException extends MusicException {
	private static final long serialVersionUID = 1L;
	public MusicReleasedException() { super("Music already released"); }
}
