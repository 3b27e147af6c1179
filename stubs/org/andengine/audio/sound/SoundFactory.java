// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): makes inert Sounds; a missing or unreadable file throws IOException as loading would.
package org.andengine.audio.sound;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if(pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be length zero.");
		}
	}

	public static void reset() { sAssetBasePath = ""; }

	public static Sound createSoundFromFile(final SoundManager pSoundManager, final File pFile) throws IOException {
		if(pFile == null || !pFile.isFile() || !pFile.canRead()) {
			throw new FileNotFoundException(String.valueOf(pFile));
		}
		return add(pSoundManager, new Sound(pSoundManager, pFile.getAbsolutePath()));
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		// Opening the asset only proves that it exists, and nothing is loaded. AndEngine loads the
		// asset into a SoundPool, so a file that is not audio fails there but gives a Sound here.
		final InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath);
		in.close();
		return add(pSoundManager, new Sound(pSoundManager, sAssetBasePath + pAssetPath));
	}

	public static Sound createSoundFromAssetFileDescriptor(final SoundManager pSoundManager, final AssetFileDescriptor pAssetFileDescriptor) {
		return add(pSoundManager, new Sound(pSoundManager, String.valueOf(pAssetFileDescriptor)));
	}

	private static Sound add(final SoundManager pSoundManager, final Sound pSound) {
		if(pSoundManager != null) {
			pSoundManager.add(pSound);
		}
		return pSound;
	}
}
