// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): the entities made with a manager and its master volume.
package org.andengine.audio;

import java.util.ArrayList;

public abstract class BaseAudioManager<T extends IAudioEntity> implements IAudioManager<T> {
	protected final ArrayList<T> mAudioEntities = new ArrayList<T>();
	protected float mMasterVolume = 1.0f;

	@Override
	public float getMasterVolume() { return this.mMasterVolume; }

	@Override
	public void setMasterVolume(final float pMasterVolume) {
		this.mMasterVolume = pMasterVolume;
		for(final T entity : new ArrayList<T>(this.mAudioEntities)) {
			entity.onMasterVolumeChanged(pMasterVolume);
		}
	}

	@Override
	public void add(final T pAudioEntity) { this.mAudioEntities.add(pAudioEntity); }

	@Override
	public boolean remove(final T pAudioEntity) { return this.mAudioEntities.remove(pAudioEntity); }

	public int getCount() { return this.mAudioEntities.size(); }

	@Override
	public void releaseAll() {
		for(final T entity : new ArrayList<T>(this.mAudioEntities)) {
			if(!entity.isReleased()) {
				entity.release();
			}
		}
		this.mAudioEntities.clear();
	}
}
