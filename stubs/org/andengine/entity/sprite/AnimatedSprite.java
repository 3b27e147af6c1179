// Stand-in for the AndEngine 2D engine (org.andengine.*): a tiled sprite that steps through its tiles on
// update, each frame shown for its duration (milliseconds).
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private boolean mLoop;
	private double mAnimationProgress; // milliseconds
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public boolean isAnimationRunning() { return this.mAnimationRunning; }

	/** Every tile for the same time, looping forever. */
	public AnimatedSprite animate(final long pFrameDurationEach) {
		final long[] durations = new long[this.getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		return this.animate(durations, null, true, null);
	}

	public AnimatedSprite animate(final long pFrameDurationEach, final boolean pLoop) {
		final long[] durations = new long[this.getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		return this.animate(durations, null, pLoop, null);
	}

	public AnimatedSprite animate(final long[] pFrameDurations) { return this.animate(pFrameDurations, null, true, null); }
	public AnimatedSprite animate(final long[] pFrameDurations, final boolean pLoop) { return this.animate(pFrameDurations, null, pLoop, null); }

	/** pFrames: the tile index of each frame (null = tiles 0..n-1). */
	public AnimatedSprite animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop, final IAnimationListener pAnimationListener) {
		if(pFrames != null && pFrames.length != pFrameDurations.length) {
			throw new IllegalArgumentException("pFrameDurations and pFrames must have the same length.");
		}
		this.mFrameDurations = pFrameDurations.clone();
		this.mFrames = (pFrames == null) ? null : pFrames.clone();
		this.mLoop = pLoop;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationProgress = 0;
		this.mAnimationRunning = pFrameDurations.length > 0;
		if(this.mAnimationRunning) {
			this.setCurrentTileIndex(this.tileOfFrame(0));
		}
		return this;
	}

	public void stopAnimation() { this.mAnimationRunning = false; }

	public void stopAnimation(final int pTileIndex) {
		this.mAnimationRunning = false;
		this.setCurrentTileIndex(pTileIndex);
	}

	private int tileOfFrame(final int pFrame) { return (this.mFrames == null) ? pFrame : this.mFrames[pFrame]; }

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if(!this.mAnimationRunning) {
			return;
		}
		long total = 0;
		for(final long duration : this.mFrameDurations) {
			total += duration;
		}
		this.mAnimationProgress += pSecondsElapsed * 1000.0;
		if(total <= 0) {
			return;
		}
		if(!this.mLoop && this.mAnimationProgress >= total) {
			this.mAnimationRunning = false;
			this.setCurrentTileIndex(this.tileOfFrame(this.mFrameDurations.length - 1));
			if(this.mAnimationListener != null) {
				this.mAnimationListener.onAnimationEnd(this);
			}
			return;
		}
		double position = this.mAnimationProgress % total;
		int frame = 0;
		while(frame < this.mFrameDurations.length - 1 && position >= this.mFrameDurations[frame]) {
			position -= this.mFrameDurations[frame];
			frame++;
		}
		final int tile = this.tileOfFrame(frame);
		if(tile != this.mCurrentTileIndex) {
			this.setCurrentTileIndex(tile);
		}
	}

	/**
	 * Has only an end callback, fired when a non-looping run finishes; AndEngine's listener also
	 * reports the start, frame changes and finished loops.
	 */
	public static interface IAnimationListener {
		public void onAnimationEnd(final AnimatedSprite pAnimatedSprite);
	}
}
