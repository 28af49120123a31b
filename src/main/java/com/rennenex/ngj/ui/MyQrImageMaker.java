/*
 * Encodes text as a UTF-8 QR code with ZXing's QRCodeWriter, turns each matrix module into a black
 * or white ARGB pixel and shows the bitmap in the given ImageView. Encoding errors are logged and
 * leave the view unchanged.
 */
package com.rennenex.ngj.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennenex.sdk.utils.MyLoger;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class MyQrImageMaker {
	private static final String tag = "MyQrImageMaker";

	/**
	 * 把 content 编码成 w x h 的二维码(黑码白底), 显示在 iv 上.
	 */
	public static void makeMyQrImage(ImageView iv, String content, int w, int h) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major index: pixel (x, y) sits at y*w+x, matching the stride w passed to
					// setPixels.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			iv.setImageBitmap(bitmap);
		} catch (WriterException | IllegalArgumentException e) {
			MyLoger.e(tag, "二维码生成失败: " + e);
		}
	}
}
