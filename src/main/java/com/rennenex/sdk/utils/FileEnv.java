package com.rennenex.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The program's base storage directory: the external files dir when storage is mounted, else the
 * app's files dir. Resolved once and cached; the path ends with a separator.
 */
public class FileEnv {
	private static final FileEnv sInstance = new FileEnv();
	private volatile String mPGPath;

	public static FileEnv getInstance() {
		return sInstance;
	}

	/** With a null context only the cached path is returned (null before the first resolve). */
	public String getPGPath(Context _context) {
		if (mPGPath == null && _context != null) {
			File dir = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dir = _context.getExternalFilesDir(null);
			}
			if (dir == null) {
				dir = _context.getFilesDir();
			}
			mPGPath = dir.getAbsolutePath() + File.separator;
		}
		return mPGPath;
	}
}
