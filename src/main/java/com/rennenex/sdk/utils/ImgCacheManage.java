package com.rennenex.sdk.utils;

import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存图片缓存: decoded drawables and decoded-file paths keyed by url and pixel width, each kept
 * as an LRU list. Disk and database caches are not touched.
 */
public class ImgCacheManage {
	private static final int MAX_DRAWABLES = 40;
	private static final int MAX_FILES = 200;

	private final LruMap<Drawable> mImageCache = new LruMap<Drawable>(MAX_DRAWABLES);
	private final LruMap<String> mImageFileCache = new LruMap<String>(MAX_FILES);

	private static String makeKey(String _url, int _pxWidth) {
		return _pxWidth + "_" + _url;
	}

	public synchronized Drawable getImageCache(String _url, int _pxWidth) {
		return mImageCache.get(makeKey(_url, _pxWidth));
	}

	public synchronized void putImageCache(String _url, int _pxWidth, Drawable _drawable) {
		mImageCache.put(makeKey(_url, _pxWidth), _drawable);
	}

	/** 文件路径, or null if none is known. */
	public synchronized String getImageFileCache(String _url, int _pxWidth) {
		return mImageFileCache.get(makeKey(_url, _pxWidth));
	}

	public synchronized void putImageFileCache(String _url, int _pxWidth, String _filePath) {
		mImageFileCache.put(makeKey(_url, _pxWidth), _filePath);
	}

	public synchronized void clearImageCache() {
		mImageCache.clear();
		mImageFileCache.clear();
	}

	private static class LruMap<V> extends LinkedHashMap<String, V> {
		private static final long serialVersionUID = 1L;
		private final int mMaxSize;

		LruMap(int _maxSize) {
			super(16, 0.75f, true);
			mMaxSize = _maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, V> _eldest) {
			return size() > mMaxSize;
		}
	}
}
