// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): the sounds made by SoundFactory (no SoundPool).
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioManager;

public class SoundManager extends BaseAudioManager<Sound> {
	private final int mMaxSimultaneousStreams;

	public SoundManager() {
		this(5);
	}

	public SoundManager(final int pMaxSimultaneousStreams) {
		this.mMaxSimultaneousStreams = pMaxSimultaneousStreams;
	}

	public int getMaxSimultaneousStreams() { return this.mMaxSimultaneousStreams; }
}
