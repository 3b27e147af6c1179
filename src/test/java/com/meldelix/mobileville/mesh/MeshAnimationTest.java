/*
 * Builds a little-endian mesh in memory with mesh(), loads it into a MeshAnimation and drives
 * update() with elapsed seconds against MeshAnimationData objects that each hold a playback's
 * frame, looping flag and callback. One animation serves two playback states, so the frame
 * position is read from the data, not the animation.
 */
package com.meldelix.mobileville.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A mesh file the test makes: its header and frames read, frames advanced, looped and held. */
@RunWith(RobolectricTestRunner.class)
public class MeshAnimationTest {
	/** 4 vertex records, one part of 4 frames x 3 vertices, 10 fps, offset (-50, 0), size 100 x 80. */
	private static byte[] mesh() {
		// The size follows from the writes: a header of 4 shorts, 4 floats and 1 short is 26
		// bytes, 4 vertex records of 4 shorts are 32, a part header of 4 shorts is 8, and 4 frames
		// of 3 shorts are 24, 90 bytes in all; a wrong size makes a put overflow.
		ByteBuffer b = ByteBuffer.allocate(26 + 4 * 8 + 8 + 12 * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).putShort((short) 1).putShort((short) 0).putShort((short) 10);
		// The floats -50, 0, 100, 80 are what the bounds assertions read back as left, width and
		// height; the closing short 4 matches the four vertex records.
		b.putFloat(-50).putFloat(0).putFloat(100).putFloat(80).putShort((short) 4);
		int[][] v = {{0, 0}, {65535, 0}, {65535, 65535}, {0, 65535}};
		// Each record writes its pair twice; 65535 cast to short is stored as -1, the same 16
		// bits.
		for (int[] p : v) b.putShort((short) p[0]).putShort((short) p[1]).putShort((short) p[0]).putShort((short) p[1]);
		// 4 and 3 match the 4 frames and the 3 indices each frame lists.
		b.putShort((short) 4).putShort((short) 3).putShort((short) 0).putShort((short) 0);
		// Every frame indexes vertices 0, 1 and 2.
		for (int f = 0; f < 4; f++) b.putShort((short) 0).putShort((short) 1).putShort((short) 2);
		return b.array();
	}

	@Test
	public void parsesFramesAndBoundsAndAdvancesWithLooping() {
		MeshAnimation anim = new MeshAnimation(null, "test_walk.mesh", mesh(), "walk", 1f, 1f, new VertexBufferObjectManager());
		assertEquals(4, anim.getFrameCount());
		assertEquals(-50f, anim.getBoundsLeft(), 0.001f);
		assertEquals(100f, anim.getBoundsWidth(), 0.001f);
		assertEquals(80f, anim.getBoundsHeight(), 0.001f);

		final int[] finished = {0};
		MeshAnimation.MeshAnimationData looping = new MeshAnimation.MeshAnimationData(0f);
		looping.setLooping(true);
		looping.setMeshAnimationCallback(new MeshAnimation.MeshAnimationCallback() {
			public void onMeshAnimationStarted(MeshAnimation a) { }
			public void onMeshAnimationFinished(MeshAnimation a) { finished[0]++; }
		});
		anim.update(0f, looping);           // starts at frame 0 (random 0)
		// At 10 fps, 0.25 s is 2.5 frames, truncated to frame 2.
		anim.update(0.25f, looping);        // 2.5 frames at 10 fps
		assertEquals(2, looping.getFrame());
		// The total of 0.45 s is 4.5 frames; past the 4 frames it wraps to 0.5, which is frame 0.
		anim.update(0.2f, looping);         // past the end: wraps
		assertEquals(0, looping.getFrame());
		assertTrue(looping.hasLooped());
		// The total of 0.85 s passes the end a second time, yet finished[0] is still 1.
		anim.update(0.4f, looping);         // a second time round: the callback only once
		assertEquals(1, finished[0]);

		MeshAnimation.MeshAnimationData once = new MeshAnimation.MeshAnimationData(0.9f);
		once.setLooping(false);
		anim.update(0f, once);
		assertEquals(0, once.getFrame());   // a non-looping start ignores the random frame
		// 1 s is 10 frames, far past the last index 3, where a non-looping playback stops.
		anim.update(1f, once);
		assertEquals(3, once.getFrame());   // held on the last frame
		assertFalse(once.isLooping());
	}
}
