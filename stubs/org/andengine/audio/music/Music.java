// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): an inert music track (no MediaPlayer); keeps volume, looping, playing state, position and the
// completion listener. onCompletion() calls the listener as if the track had played to its end.
package org.andengine.audio.music;

import android.media.MediaPlayer;

import org.andengine.audio.BaseAudioEntity;
import org.andengine.audio.music.exception.MusicReleasedException;

public class Music extends BaseAudioEntity {
	private final String mSource;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private int mPosition;

	Music(final MusicManager pMusicManager, final String pSource) {
		super(pMusicManager);
		this.mSource = pSource;
	}

	// Where the music was loaded from (file path or asset descriptor).
	public String getSource() { return this.mSource; }

	@Override
	protected MusicManager getAudioManager() throws MusicReleasedException {
		return (MusicManager)super.getAudioManager();
	}

	@Override
	protected void throwOnReleased() throws MusicReleasedException {
		throw new MusicReleasedException();
	}

	@Override public void play() throws MusicReleasedException { super.play(); }
	@Override public void stop() throws MusicReleasedException { super.stop(); this.mPosition = 0; }
	@Override public void resume() throws MusicReleasedException { super.resume(); }
	@Override public void pause() throws MusicReleasedException { super.pause(); }
	@Override public void setLooping(final boolean pLooping) throws MusicReleasedException { super.setLooping(pLooping); }

	public void seekTo(final int pMilliseconds) throws MusicReleasedException {
		this.assertNotReleased();
		// Only stores the number. AndEngine's Music seeks its MediaPlayer, and nothing here moves
		// the position forward while the track plays.
		this.mPosition = pMilliseconds;
	}

	public int getPosition() { return this.mPosition; }

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener pOnCompletionListener) throws MusicReleasedException {
		this.assertNotReleased();
		this.mOnCompletionListener = pOnCompletionListener;
	}

	public MediaPlayer.OnCompletionListener getOnCompletionListener() { return this.mOnCompletionListener; }

	// Ends a non-looping track: it stops playing and the listener is told (with no MediaPlayer).
	public void onCompletion() {
		if(this.isReleased() || this.mLooping) {
			return;
		}
		this.mPlaying = false;
		this.mPosition = 0;
		if(this.mOnCompletionListener != null) {
			// The listener gets null as its MediaPlayer argument, whereas Android's MediaPlayer
			// passes itself to onCompletion.
			this.mOnCompletionListener.onCompletion(null);
		}
	}

	@Override
	public void release() throws MusicReleasedException {
		final MusicManager manager = this.getAudioManager();
		super.release();
		if(manager != null) {
			manager.remove(this);
		}
	}
}
