package com.welnorel.promoviemaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class Utils {

	/** The finished .mp4 files. */
	public static final String project_dir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ProMovieMaker";
	/** The working photo folders, one per video, named after it. */
	public static final String hidden_video_files = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.ProMovieMaker";

	/** "m:ss", or "h:mm:ss" from an hour on. */
	public static String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600,
					seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static void copyFile(File src, File dst) throws IOException {
		FileChannel in = new FileInputStream(src).getChannel();
		try {
			FileChannel out = new FileOutputStream(dst).getChannel();
			try {
				in.transferTo(0, in.size(), out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** The photo subsampled by a power of two toward requiredSize; null when unreadable. */
	public static Bitmap decodeFile(File f, int requiredSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		o.inSampleSize = BitmapTools.calculateInSampleSize(o, requiredSize, requiredSize);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
	}

	/**
	 * Writes the photo at path, scaled to width by height, as the JPEG frame number index beside
	 * the working folders, and returns that JPEG's path.
	 */
	public static String decodeFile(String path, int width, int height, int index) {
		Bitmap photo = decodeFile(new File(path), Math.min(width, height));
		File frame = new File(hidden_video_files, "frame" + index + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(frame);
			try {
				Bitmap.createScaledBitmap(photo, width, height, true).compress(
						Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return frame.getAbsolutePath();
	}
}
