package com.welnorel.promoviemaker.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTools {

	/**
	 * Decodes the resource subsampled by a power of two, keeping it at least reqWidth by
	 * reqHeight.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** The largest power of two that keeps both halves of the image at least the size asked. */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / inSampleSize / 2 >= reqWidth
				&& options.outHeight / inSampleSize / 2 >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
