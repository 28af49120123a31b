package com.rennenex.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片解码与缩放. _mode 0 decodes at full quality; a larger _mode (the retry after a null result)
 * samples _mode times coarser in RGB_565 to save memory. Every method returns null on failure.
 */
public class ImgUtils {

	/** 宽高比 (width / height) of an image file; 1.0 when it cannot be read. */
	public static double getImageWidthHeightRatio(String _path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return 1.0;
		return (double) opts.outWidth / opts.outHeight;
	}

	/** Decodes a file, sampled down as far as it stays at least _reqW x _reqH (0 = no limit). */
	private static Bitmap decodeFile(String _path, int _mode, int _reqW, int _reqH) {
		if (_path == null)
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(_path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0)
				return null;
			int sample = 1;
			if (_reqW > 0 && _reqH > 0) {
				while (opts.outWidth / (sample * 2) >= _reqW && opts.outHeight / (sample * 2) >= _reqH)
					sample *= 2;
			}
			if (_mode > 0) {
				sample *= _mode;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(_path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 缩放文件图片 to _w x _h. */
	public static Bitmap zoomFileOnlyHeight(String _path, int _mode, int _w, int _h) {
		Bitmap src = decodeFile(_path, _mode, _w, _h);
		if (src == null)
			return null;
		Bitmap ret = zoomBitmap(src, _w, _h);
		src.recycle();
		return ret;
	}

	/** 裁剪并缩放: cuts the centre of the image to the _w:_h aspect, then scales it to _w x _h. _cutMode 0 (the only one) is the centre cut. */
	public static Bitmap cut2zoomFileOnlyHeight(String _path, int _mode, int _w, int _h, int _cutMode) {
		if (_w <= 0 || _h <= 0)
			return null;
		Bitmap src = decodeFile(_path, _mode, _w, _h);
		if (src == null)
			return null;
		int cw = src.getWidth();
		int ch = src.getHeight();
		if ((long) cw * _h > (long) ch * _w)
			cw = Math.max(1, (int) ((long) ch * _w / _h));
		else
			ch = Math.max(1, (int) ((long) cw * _h / _w));
		Bitmap ret = null;
		try {
			Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
			ret = zoomBitmap(cut, _w, _h);
			if (cut != src)
				cut.recycle();
		} catch (OutOfMemoryError e) {
			ret = null;
		}
		src.recycle();
		return ret;
	}

	public static Drawable File2Drawable(String _path, int _mode) {
		Bitmap bmp = decodeFile(_path, _mode, 0, 0);
		return bmp == null ? null : new BitmapDrawable(bmp);
	}

	public static Bitmap Bytes2Bitmap(byte[] _bytes) {
		if (_bytes == null || _bytes.length == 0)
			return null;
		try {
			return BitmapFactory.decodeByteArray(_bytes, 0, _bytes.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 缩放图片 to _w x _h; always a new bitmap, so the caller may recycle the source. */
	public static Bitmap zoomBitmap(Bitmap _bitmap, int _w, int _h) {
		if (_bitmap == null || _w <= 0 || _h <= 0)
			return null;
		try {
			Bitmap ret = Bitmap.createScaledBitmap(_bitmap, _w, _h, true);
			if (ret == _bitmap)
				ret = _bitmap.copy(_bitmap.getConfig() != null ? _bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
			return ret;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
