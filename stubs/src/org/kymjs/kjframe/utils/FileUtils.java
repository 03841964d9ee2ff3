// Small working replacement for KJFrame's FileUtils (org.kymjs.kjframe.utils), written from this project's
// callers; only the members the project calls.
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** Absolute path of the folder of that name on external storage, created if missing. */
	public static String getSavePath(String folderName) {
		File dir = new File(Environment.getExternalStorageDirectory(), folderName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
