package com.welnorel.promoviemaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.welnorel.promoviemaker.util.FileUtils;
import com.welnorel.promoviemaker.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;

import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameGrabber;

/** What the tests play of the device: files on its storage, and time passing. */
final class Host {

	/** Outlives each test's own temporary folders, as a device's storage outlives a screen. */
	private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"),
			"sdcard-" + ProcessHandle.current().pid());

	/**
	 * Each test starts on the same external storage, which the app's paths were taken from, without
	 * the app's videos and working folders.
	 */
	static void clearStorage() {
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		FileUtils.deleteFile(new File(Utils.project_dir));
		FileUtils.deleteFile(new File(Utils.hidden_video_files));
	}

	static File file(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	static File jpeg(File file, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** A WAV of a tone, as a song on the device. */
	static File wav(File file, int sampleRate, int channels, int seconds) throws IOException {
		int bytes = sampleRate * channels * 2 * seconds;
		ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(sampleRate)
				.putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
				.putShort((short) 16).put("data".getBytes()).putInt(bytes);
		for (int i = 0; wav.hasRemaining(); i++) {
			wav.putShort((short) (8000 * Math.sin(i / channels * 2 * Math.PI * 440 / sampleRate)));
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(wav.array());
		out.close();
		return file;
	}

	/** The colour a test photo was made in, from one of its pixels. */
	static String color(int pixel) {
		return Color.red(pixel) > 128 ? "red" : Color.green(pixel) > 128 ? "green"
				: Color.blue(pixel) > 128 ? "blue" : "black";
	}

	/** Reads an mp4 back: its frame size, then the colour of each video frame's centre. */
	static List<String> frames(File mp4) throws Exception {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(mp4);
		grabber.start();
		List<String> frames = new ArrayList<String>();
		frames.add(grabber.getImageWidth() + "x" + grabber.getImageHeight());
		for (IplImage image; (image = grabber.grab()) != null;) {
			ByteBuffer bgr = image.getByteBuffer();
			int at = image.height() / 2 * image.widthStep() + image.width() / 2 * 3;
			frames.add(color(Color.rgb(bgr.get(at + 2) & 0xFF, bgr.get(at + 1) & 0xFF,
					bgr.get(at) & 0xFF)));
		}
		grabber.stop();
		return frames;
	}

	/** Runs the main looper, and lets other threads work, until the condition holds. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}
}
