/*
 * Scales a bitmap to an exact width and height through a scale Matrix with filtering on; the
 * aspect ratio is not kept.
 */
package com.quaravel.app.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class BitmapUitl {

	/**
	 * 把图片缩放到newWidth×newHeight
	 */
	public static Bitmap BitmapResize(Bitmap bitmap, float newWidth, float newHeight) {
		Matrix matrix = new Matrix();
		// Example: scaling 200×100 to 100×100 gives scale factors of x 0.5 and y 1.
		matrix.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
