/*
 * Shows every .mp4 file in the project directory as a grid and offers view, share and delete
 * actions for one video through a dialog. onCreate builds an empty path list and an adapter that
 * holds that same list, fills the list from the directory, and then attaches the adapter. A long
 * press opens the action dialog for a grid position. That position indexes allVideoList again when
 * an action runs. Delete opens a second dialog that shows the file's name and size, plus a
 * thumbnail from the inherited memory cache keyed by path. On confirm it deletes the file and
 * drops the entry from the shared list.
 */
package com.welnorel.promoviemaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.promoviemaker.update.AllVideoAdapter;
import com.welnorel.promoviemaker.util.Utility;
import com.welnorel.promoviemaker.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class CreatedVideoList extends CacheActivity implements
		OnItemLongClickListener {
	private GridView gvAllVideo;
	/**
	 * Absolute paths of the listed videos. It is the same instance passed to AllVideoAdapter, so
	 * adding or removing entries and then calling notifyDataSetChanged changes what the grid
	 * shows.
	 */
	ArrayList<String> allVideoList;
	private AllVideoAdapter allVideoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_video);
		bindView();
		init();
		addListner();

		// Must run after init, because it appends to the list that init creates.
		getAllVideo();
		gvAllVideo.setAdapter(allVideoAdapter);
		allVideoAdapter.notifyDataSetChanged();
	}

	private void bindView() {
		gvAllVideo = (GridView) findViewById(R.id.gvAllVideo);

	}

	private void init() {
		allVideoList = new ArrayList<String>();
		allVideoAdapter = new AllVideoAdapter(this, allVideoList);
	}

	private void addListner() {
		gvAllVideo.setOnItemLongClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentG = new Intent(Intent.ACTION_VIEW);
						intentG.setData(Uri
								.parse("market://search?q=pub:Example+Developer"));
						try {
							startActivity(intentG);
						} catch (ActivityNotFoundException e) {
							// No app on the device opens market links.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * On first run the directory is only created and the list stays empty. Otherwise files are
	 * added in listFiles order, which is not sorted by name or date.
	 */
	private void getAllVideo() {
		File videoFiles = new File(Utils.project_dir);
		if (!videoFiles.exists()) {
			videoFiles.mkdirs();
		} else {
			for (File file : videoFiles.listFiles()) {
				if (isVideoFile(file)) {
					allVideoList.add(file.getAbsolutePath());
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean isVideoFile(File file) {

		// The name is lower-cased first, so "Trip.MP4" matches as well as "trip.mp4".
		return file.getName().toLowerCase().endsWith(".mp4");

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		actionDialog(position);
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * The position is captured when the dialog opens and is read again when an option is clicked.
	 * Each option dismisses the dialog after acting.
	 */
	private void actionDialog(final int position) {
		final Dialog builder = new Dialog(this, R.style.dialog);
		// The title feature has to be requested before setContentView; requesting it after content
		// is added throws.
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.stickydilog);
		builder.show();
		builder.findViewById(R.id.rlDeleteVideo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mCustomDelteDialog(
								new File(allVideoList.get(position)), position);
						builder.dismiss();
					}
				});
		builder.findViewById(R.id.rlViewVideo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						File file = new File(allVideoList.get(position));
						// A file URI with a wildcard video type lets any installed player offer to
						// open it.
						intent.setDataAndType(Uri.fromFile(file), "video/*");
						startActivity(intent);
						builder.dismiss();
					}
				});
		builder.findViewById(R.id.rlShareVideo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						File file = new File(allVideoList.get(position));
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Video");
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						intent.putExtra(Intent.EXTRA_TEXT, "Enjoy the Video");
						// The chooser makes the user pick the target app on every share, under the
						// title "Email:".
						startActivity(Intent.createChooser(intent, "Email:"));
						builder.dismiss();
					}
				});
	}

	/**
	 * Fills the confirmation dialog with details of the file and wires Delete and Cancel.
	 */
	private void mCustomDelteDialog(final File mDeleteFile, final int position) {
		final Dialog builder = new Dialog(this);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();
		TextView tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		TextView tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);
		TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		tvTitle.setText("PHOTO TO VIDEO");
		Utility.setHeaderFont(this, tvTitle);
		Utility.setFont(this, tvFileSize);
		Utility.setFont(this, tvFileName);
		ImageView ivDialogIcon = (ImageView) builder.findViewById(R.id.ivDialogIcon);
		// The thumbnail is looked up by the video's absolute path. If it is not cached, the icon
		// keeps the visibility set in the layout.
		Bitmap bmThumbnail = getBitmapFromMemCache(allVideoList.get(position));
		if (bmThumbnail != null) {
			ivDialogIcon.setVisibility(View.VISIBLE);
			ivDialogIcon.setImageBitmap(bmThumbnail);
		}
		tvFileName.setText(mDeleteFile.getName());
		// Produces a short human-readable size; for example, 5242880 bytes is shown as about 5.0
		// MB.
		String fileSize = Formatter.formatShortFileSize(this,
				mDeleteFile.length());
		tvFileSize.setText(fileSize);
		Button btnOk = (Button) builder.findViewById(R.id.btn_delete);
		Button btnCancle = (Button) builder.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean isDelete = mDeleteFile.delete();
				if (isDelete) {
					Toast.makeText(CreatedVideoList.this, "Video is delete.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CreatedVideoList.this,
							"Video is not delete.", Toast.LENGTH_LONG).show();
				}
				// The entry is removed from the list and the grid whether delete() returned true
				// or false.
				allVideoList.remove(position);
				allVideoAdapter.notifyDataSetChanged();
				builder.dismiss();
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
	}
}
