package com.rennenex.sdk.cache;

import com.rennenex.sdk.utils.FileEnv;
import com.rennenex.sdk.utils.MyLoger;

import java.io.File;
import java.nio.file.Files;

/**
 * File store of cached data: base dir (FileEnv) + cache dir name + group + "/" + name. The dir
 * name changes with the user while workers read and write, so every method is synchronized.
 */
public class FileCache {
	private static final FileCache sInstance = new FileCache();
	private String mCacheDirName = "ngj/cache/temp/";

	public static FileCache getInstance() {
		return sInstance;
	}

	/** A path relative to the base dir, ending with "/", e.g. "ngj/cache/42/". */
	public synchronized void setCacheDirName(String _dirName) {
		mCacheDirName = _dirName;
	}

	private File getFile(String _group, String _name) {
		String base = FileEnv.getInstance().getPGPath(null);
		if (base == null) {
			throw new IllegalStateException("FileEnv base path not resolved");
		}
		return new File(base + mCacheDirName + _group + "/" + _name);
	}

	/** The stored bytes, or null when there is no such file or it cannot be read. */
	public synchronized byte[] getCache(String _group, String _name) {
		try {
			File file = getFile(_group, _name);
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (Exception e) {
			MyLoger.e("FileCache", "getCache " + _group + "/" + _name + " : " + e);
			return null;
		}
	}

	/** Writes the bytes and returns the file's absolute path, or null on failure. */
	public synchronized String setCache(String _group, String _name, byte[] _data) {
		try {
			File file = getFile(_group, _name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), _data);
			return file.getAbsolutePath();
		} catch (Exception e) {
			MyLoger.e("FileCache", "setCache " + _group + "/" + _name + " : " + e);
			return null;
		}
	}
}
