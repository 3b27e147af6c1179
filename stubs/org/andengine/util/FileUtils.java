// Stand-in for the AndEngine 2D engine (org.andengine.util.*): paths on external storage.
package org.andengine.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public final class FileUtils {
	/** The app's files folder on external storage: <external>/Android/data/<package>/files/<path>. */
	public static String getAbsolutePathOnExternalStorage(final Context pContext, final String pFilePath) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + pContext.getApplicationInfo().packageName + "/files/" + pFilePath;
	}
	public static String getAbsolutePathOnInternalStorage(final Context pContext, final String pFilePath) {
		return pContext.getFilesDir().getAbsolutePath() + "/" + pFilePath;
	}
	public static boolean isFileExistingOnExternalStorage(final Context pContext, final String pFilePath) {
		return new File(getAbsolutePathOnExternalStorage(pContext, pFilePath)).isFile();
	}
	public static boolean ensureDirectoriesExistOnExternalStorage(final Context pContext, final String pDirectory) {
		final File f = new File(getAbsolutePathOnExternalStorage(pContext, pDirectory));
		return f.isDirectory() || f.mkdirs();
	}
}
