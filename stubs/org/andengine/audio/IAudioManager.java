// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): keeps the audio entities made with it and a master volume.
package org.andengine.audio;

public interface IAudioManager<T extends IAudioEntity> {
	public float getMasterVolume();
	public void setMasterVolume(final float pMasterVolume);
	public void add(final T pAudioEntity);
	public boolean remove(final T pAudioEntity);
	public void releaseAll();
}
