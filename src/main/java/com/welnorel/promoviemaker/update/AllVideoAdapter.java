/*
 * Backs a list or grid of video files given as path strings. Each row shows the file's name and
 * its size. It also shows a thumbnail, taken from CacheActivity's memory cache or, when the cache
 * has none, loaded by a BitmapWorkerTask behind a placeholder icon. Tapping a thumbnail opens
 * PlayVideoActivity. Long-pressing it opens an action dialog to delete, view or share the file.
 * Delete goes through a confirmation dialog, which removes the path from the shared list and
 * refreshes the adapter.
 */
package com.welnorel.promoviemaker.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.promoviemaker.CacheActivity;
import com.welnorel.promoviemaker.PlayVideoActivity;
import com.welnorel.promoviemaker.R;
import com.welnorel.promoviemaker.util.BitmapTools;
import com.welnorel.promoviemaker.util.BitmapWorkerTask;
import com.welnorel.promoviemaker.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class AllVideoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Assigned by reference, so the delete dialog's removals change the caller's list too. Every
	 * position lookup in the listeners indexes into the list's current contents.
	 */
	private ArrayList<String> allVideoList;
	private LayoutInflater mInflater;

	public AllVideoAdapter(Context mContext, ArrayList<String> allVideoList) {
		this.mContext = mContext;
		this.allVideoList = allVideoList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Reads the live list, so a removal made by the delete dialog shows in the count at once.
		return allVideoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return allVideoList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so after a delete the ids of all later rows shift
		// down by one.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		// Rows are recycled: a new row is inflated and its views looked up once, then the
		// ViewHolder kept in the tag lets later calls skip findViewById.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.raw_video_list, null);
			mHolder.ivVideoThumb = (ImageView) convertView
					.findViewById(R.id.ivThumb);
			mHolder.tvVideoName = (TextView) convertView
					.findViewById(R.id.tvName);
			mHolder.tvVideoSize = (TextView) convertView
					.findViewById(R.id.tvSize);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		File videoFile = new File(allVideoList.get(position));

		mHolder.tvVideoName.setText(videoFile.getName());
		// formatFileSize formats the byte count for the context's locale; File.length gives 0 for
		// a missing file, so a file deleted elsewhere shows a zero size.
		mHolder.tvVideoSize.setText(Formatter.formatFileSize(mContext,
				videoFile.length()));

		// A cache hit is drawn at once; on a miss the path serves both as the decode source and as
		// the name handed to the worker task.
		if (CacheActivity.getBitmapFromMemCache(allVideoList.get(position)) != null) {
			loadCachedBitmap(mHolder.ivVideoThumb, allVideoList.get(position));
		} else {
			loadBitmap(allVideoList.get(position), mHolder.ivVideoThumb,
					allVideoList.get(position));
		}

		mHolder.ivVideoThumb
				.setTag(videoFile.getName().substring(0,
						videoFile.getName().lastIndexOf(".")));

		mHolder.ivVideoThumb.setOnClickListener(onClickListner);
		// The click and long-click listeners read this Integer tag to find the touched entry, so
		// it is set on every bind as recycled views move to new positions.
		mHolder.ivVideoThumb.setTag(position);
		mHolder.ivVideoThumb.setOnLongClickListener(longClickListner);

		return convertView;
	}

	public void loadBitmap(String path, ImageView imageView, String name) {
		// The result of cancelPotentialWork decides whether to start a new load; only then is a
		// task made and a placeholder drawable tied to it, so the view refers to its latest task.
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, name);
			// The icon is decoded to fit 200 by 240 and shown through the AsyncDrawable until the
			// task delivers the thumbnail.
			Bitmap ic = BitmapTools.decodeBitmapFromResource(
					mContext.getResources(), R.drawable.icon, 200, 240);
			final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
					mContext.getResources(), ic, task);

			imageView.setImageDrawable(asyncDrawable);
			// Started only after the placeholder is set, so the view already points at this task
			// when it runs.
			task.execute(path);
		}
	}

	public void loadCachedBitmap(ImageView imageView, String path) {
		// Reads the cache again rather than reusing getView's lookup, so the view gets whatever
		// the cache holds at this moment.
		Bitmap bm = CacheActivity.getBitmapFromMemCache(path);
		imageView.setImageBitmap(bm);
	}

	OnClickListener onClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {

			final Integer position = (Integer) v.getTag();
			File videoFile = new File(allVideoList.get(position));

			Intent mIntent = new Intent(mContext, PlayVideoActivity.class);
			mIntent.putExtra("video_path", allVideoList.get(position));
			mIntent.putExtra("video_name", videoFile.getName());
			mContext.startActivity(mIntent);
		}
	};
	OnLongClickListener longClickListner = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			final Integer poistion = (Integer) v.getTag();

			actionDialog(poistion);

			// Consumed, so the grid's own long-press handler does not open a second dialog.
			return true;
		}
	};

	private class ViewHolder {
		ImageView ivVideoThumb;
		TextView tvVideoName, tvVideoSize;
	}

	/**
	 * Shows a title-less dialog with delete, view and share rows; each row acts on the entry at
	 * the given position and then dismisses the dialog.
	 */
	private void actionDialog(final int position) {
		final Dialog builder = new Dialog(mContext, R.style.dialog);
		// requestFeature has to be called before setContentView, so the title is removed first.
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.stickydilog);
		builder.show();

		View rlDeleteVideo = builder
				.findViewById(R.id.rlDeleteVideo);

		rlDeleteVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mCustomDelteDialog(new File(allVideoList.get(position)),
						position);
				// Dismissed after the confirmation dialog has been built, so only the confirmation
				// stays open.
				builder.dismiss();
			}
		});

		View rlViewVideo = builder
				.findViewById(R.id.rlViewVideo);
		rlViewVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				File file = new File(allVideoList.get(position));
				// Hands the file, as a file URI, to whichever app handles ACTION_VIEW for a video
				// type.
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				mContext.startActivity(intent);
				builder.dismiss();
			}
		});

		View rlShareVideo = builder
				.findViewById(R.id.rlShareVideo);
		rlShareVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(Intent.ACTION_SEND);

				File file = new File(allVideoList.get(position));

				intent.setType("video/*");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Enjoy the Video");
				// Wraps the send intent in a chooser with the given title, so the user picks the
				// receiving app.
				mContext.startActivity(Intent.createChooser(intent, "Email:"));
				builder.dismiss();
			}

		});

	}

	/**
	 * Shows the file's name and short size, plus its thumbnail if the cache holds one; with no
	 * cached thumbnail, the icon keeps the visibility the layout gives it.
	 */
	private void mCustomDelteDialog(final File mDeleteFile, final int position) {

		final Dialog builder = new Dialog(mContext);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();

		TextView tvFileSize, tvFileName, tvTitle;

		tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);

		tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		tvTitle.setText(mContext.getString(R.string.app_name));

		Utility.setHeaderFont(mContext, tvTitle);
		Utility.setFont(mContext, tvFileSize);
		Utility.setFont(mContext, tvFileName);

		ImageView ivDialogIcon = (ImageView) builder
				.findViewById(R.id.ivDialogIcon);
		
		Bitmap bmThumbnail = CacheActivity.getBitmapFromMemCache(allVideoList.get(position));
		
		if(bmThumbnail != null){
			ivDialogIcon.setVisibility(View.VISIBLE);
			ivDialogIcon.setImageBitmap(bmThumbnail);
		}
		
		tvFileName.setText(mDeleteFile.getName());
		tvFileSize.setText(Formatter.formatShortFileSize(mContext,
				mDeleteFile.length()));

		Button btnOk = (Button) builder.findViewById(R.id.btn_delete);
		Button btnCancle = (Button) builder.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The entry is removed and the adapter refreshed whether or not File.delete
				// succeeds; only the toast tells the two cases apart.
				boolean isDelete = mDeleteFile.delete();
				
				if (isDelete) {
					Toast.makeText(mContext, "Video is delete.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "Video is not delete.",
							Toast.LENGTH_LONG).show();
				}
				
				// Removing by int index shifts later entries down, which getView's per-bind
				// position tags account for.
				allVideoList.remove(position);
				notifyDataSetChanged();
				builder.dismiss();
			}
		});

		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

	}

}
