// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): makes inert Music; a missing or unreadable source throws IOException as loading would.
package org.andengine.audio.music;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if(pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be length zero.");
		}
	}

	public static void reset() { sAssetBasePath = ""; }

	public static Music createMusicFromFile(final MusicManager pMusicManager, final File pFile) throws IOException {
		if(pFile == null || !pFile.isFile() || !pFile.canRead()) {
			throw new FileNotFoundException(String.valueOf(pFile));
		}
		return add(pMusicManager, new Music(pMusicManager, pFile.getAbsolutePath()));
	}

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		// Opening the asset only proves that it exists, and its contents are never decoded.
		// AndEngine prepares a MediaPlayer from the asset, so a file that is not audio fails there
		// but gives a Music here.
		final InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath);
		in.close();
		return add(pMusicManager, new Music(pMusicManager, sAssetBasePath + pAssetPath));
	}

	public static Music createMusicFromAssetFileDescriptor(final MusicManager pMusicManager, final AssetFileDescriptor pAssetFileDescriptor) throws IOException {
		if(pAssetFileDescriptor == null) {
			throw new IOException("No asset file descriptor");
		}
		return add(pMusicManager, new Music(pMusicManager, String.valueOf(pAssetFileDescriptor)));
	}

	private static Music add(final MusicManager pMusicManager, final Music pMusic) {
		if(pMusicManager != null) {
			pMusicManager.add(pMusic);
		}
		return pMusic;
	}
}
