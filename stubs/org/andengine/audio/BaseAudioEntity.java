// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): an inert sound or music that keeps its volume, looping and playing state (plays nothing).
package org.andengine.audio;

import org.andengine.audio.exception.AudioException;

public abstract class BaseAudioEntity implements IAudioEntity {
	private final IAudioManager<? extends IAudioEntity> mAudioManager;
	protected float mLeftVolume = 1.0f;
	protected float mRightVolume = 1.0f;
	protected boolean mLooping;
	protected boolean mPlaying;
	private boolean mReleased;

	public BaseAudioEntity(final IAudioManager<? extends IAudioEntity> pAudioManager) {
		this.mAudioManager = pAudioManager;
	}

	protected IAudioManager<? extends IAudioEntity> getAudioManager() throws AudioException {
		this.assertNotReleased();
		return this.mAudioManager;
	}

	protected abstract void throwOnReleased() throws AudioException;

	protected void assertNotReleased() throws AudioException {
		if(this.mReleased) {
			this.throwOnReleased();
		}
	}

	public float getActualLeftVolume() throws AudioException { return this.mLeftVolume * this.getMasterVolume(); }
	public float getActualRightVolume() throws AudioException { return this.mRightVolume * this.getMasterVolume(); }
	protected float getMasterVolume() throws AudioException { return this.mAudioManager == null ? 1.0f : this.mAudioManager.getMasterVolume(); }

	@Override
	public float getVolume() throws AudioException { return (this.mLeftVolume + this.mRightVolume) * 0.5f; }
	@Override
	public float getLeftVolume() throws AudioException { return this.mLeftVolume; }
	@Override
	public float getRightVolume() throws AudioException { return this.mRightVolume; }

	@Override
	public final void setVolume(final float pVolume) throws AudioException {
		this.setVolume(pVolume, pVolume);
	}

	@Override
	public void setVolume(final float pLeftVolume, final float pRightVolume) throws AudioException {
		this.assertNotReleased();
		this.mLeftVolume = pLeftVolume;
		this.mRightVolume = pRightVolume;
	}

	@Override
	public void onMasterVolumeChanged(final float pMasterVolume) throws AudioException {
	}

	public boolean isLooping() { return this.mLooping; }

	@Override
	public void setLooping(final boolean pLooping) throws AudioException {
		this.assertNotReleased();
		this.mLooping = pLooping;
	}

	public boolean isPlaying() { return this.mPlaying; }

	/**
	 * play, stop, resume and pause only set mPlaying in this stub and make no sound, unlike
	 * AndEngine's Music and Sound, which play through Android's MediaPlayer and SoundPool.
	 */
	@Override
	public void play() throws AudioException { this.assertNotReleased(); this.mPlaying = true; }
	@Override
	public void stop() throws AudioException { this.assertNotReleased(); this.mPlaying = false; }
	@Override
	public void resume() throws AudioException { this.assertNotReleased(); this.mPlaying = true; }
	@Override
	public void pause() throws AudioException { this.assertNotReleased(); this.mPlaying = false; }

	@Override
	public boolean isReleased() { return this.mReleased; }

	@Override
	public void release() throws AudioException {
		this.assertNotReleased();
		this.mPlaying = false;
		this.mReleased = true;
	}
}
