// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): an inert sound effect; keeps volume, looping, rate, playing state and a play count.
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;
import org.andengine.audio.sound.exception.SoundReleasedException;

public class Sound extends BaseAudioEntity {
	private final String mSource;
	private float mRate = 1.0f;
	private int mPlayCount;

	Sound(final SoundManager pSoundManager, final String pSource) {
		super(pSoundManager);
		this.mSource = pSource;
	}

	public String getSource() { return this.mSource; }
	public int getPlayCount() { return this.mPlayCount; }
	public float getRate() { return this.mRate; }

	public void setRate(final float pRate) throws SoundReleasedException {
		this.assertNotReleased();
		this.mRate = pRate;
	}

	@Override
	protected SoundManager getAudioManager() throws SoundReleasedException {
		return (SoundManager)super.getAudioManager();
	}

	@Override
	protected void throwOnReleased() throws SoundReleasedException {
		throw new SoundReleasedException();
	}

	/**
	 * Only counts the call and starts no stream. AndEngine's Sound plays through the SoundPool of
	 * its manager, using the volume, loop count and rate.
	 */
	@Override public void play() throws SoundReleasedException { super.play(); this.mPlayCount++; }
	@Override public void stop() throws SoundReleasedException { super.stop(); }
	@Override public void resume() throws SoundReleasedException { super.resume(); }
	@Override public void pause() throws SoundReleasedException { super.pause(); }
	@Override public void setLooping(final boolean pLooping) throws SoundReleasedException { super.setLooping(pLooping); }

	@Override
	public void release() throws SoundReleasedException {
		final SoundManager manager = this.getAudioManager();
		super.release();
		if(manager != null) {
			manager.remove(this);
		}
	}
}
