// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): a sound or music: play state, volume and looping.
package org.andengine.audio;

import org.andengine.audio.exception.AudioException;

public interface IAudioEntity {
	public void play() throws AudioException;
	public void pause() throws AudioException;
	public void resume() throws AudioException;
	public void stop() throws AudioException;
	public float getVolume() throws AudioException;
	public void setVolume(final float pVolume) throws AudioException;
	public float getLeftVolume() throws AudioException;
	public float getRightVolume() throws AudioException;
	public void setVolume(final float pLeftVolume, final float pRightVolume) throws AudioException;
	public void onMasterVolumeChanged(final float pMasterVolume) throws AudioException;
	public void setLooping(final boolean pLooping) throws AudioException;
	public boolean isReleased();
	public void release() throws AudioException;
}
