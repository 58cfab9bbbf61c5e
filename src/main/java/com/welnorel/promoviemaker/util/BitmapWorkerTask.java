package com.welnorel.promoviemaker.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welnorel.promoviemaker.CacheActivity;

import java.lang.ref.WeakReference;

/**
 * Makes a video's thumbnail, its first frame, off the UI thread and caches it under the given
 * name. The result is set on the ImageView only while that view still shows this task's
 * AsyncDrawable.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;
	private final String name;
	private String path;

	public BitmapWorkerTask(ImageView imageView, String name) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.name = name;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		path = params[0];
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime(0);
			retriever.release();
		} catch (Exception e) {
			// A file the device cannot read keeps the placeholder.
			e.printStackTrace();
		}
		if (bitmap != null) {
			CacheActivity.addBitmapToMemoryCache(name, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null
				&& getBitmapWorkerTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Cancels the task bound to the view when it works on another path. Returns false when a task
	 * for this same path is already running there.
	 */
	public static boolean cancelPotentialWork(String path, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (path.equals(task.path)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawable) {
			return ((AsyncDrawable) drawable).taskReference.get();
		}
		return null;
	}

	/** The placeholder shown while its task works; it ties the view to that task. */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}
}
