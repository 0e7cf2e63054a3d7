/*
 * Moves images between bytes and bitmaps. A stream can be drained into a byte array, decoded,
 * rescaled without distortion and re-encoded as JPEG. Each step is an independent static call, and
 * the class keeps no shared state.
 */
package com.valsato.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Image helpers for decoding, scaling and JPEG encoding. zoomBitmap recycles its input unless it
 * returns it, so callers must use only the returned bitmap.
 */
public class BitmapUtils {
	/***
	 * 使用工厂方法解码字节数组中的图片
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
			Log.d("BitmapUtils", "size:" + (bytes != null ? bytes.length : 0));
		// Null input gives null without decoding. Otherwise BitmapFactory also yields null when
		// the bytes are not a decodable image.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {

		byte[] buffer = new byte[1024];

		int len = -1;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try {
			// Reads in 1024-byte chunks until end of stream. The finally block closes inStream
			// even when a read throws, so callers must not reuse the stream.
			while ((len = inStream.read(buffer)) != -1) {

				outStream.write(buffer, 0, len);

			}
		} finally {
			inStream.close();
		}

		byte[] data = outStream.toByteArray();

		outStream.close();

		return data;

	}
	/*
	 * 图片不失帧等比例放大或缩小
	 */
	public static Bitmap zoomBitmap(Bitmap bitMap, int w, int h) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 计算缩放比例    
		Matrix matrix = new Matrix();    
		float scalex = (float) w / width; 
		float scaley = (float) h / height;    // 取长和宽中缩放最小的值，以防放大过度导致长或宽超出屏幕宽度或高度    
		// Applies the smaller factor to both axes so the result fits inside w by h. For example, a
		// 400x200 bitmap zoomed to 200x200 gives factors of 0.5 and 1.0, so it scales by 0.5 to
		// 200x100.
		if (scalex < scaley) {
			matrix.postScale(scalex, scalex);  //长和宽放大缩小的比例
		} else {
			matrix.postScale(scaley, scaley);
		}
		// 得到新的图片    
		Bitmap newbmp = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
		if (newbmp != bitMap) {
			bitMap.recycle();
		}
		return newbmp;
	}

	/**
	 *图片压缩
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);  // 这里设置图片压缩率
		return baos.toByteArray();
	}
}
