/*
 * Builds a slideshow video from chosen photos. The photos are kept in a working folder under
 * hidden_video_files, shown in a draggable grid, and encoded in list order into an mp4 in
 * project_dir. onCreate opens the gallery picker straight away (request 144). setupImageSamples
 * copies each returned photo into the folder under a sequential name and appends it to the static
 * list the adapter displays. save runs a background thread that deletes the idlist paths,
 * renumbers the images to match list order, and records them with FFmpegFrameRecorder. It then
 * messages the handler, which either opens the preview (what 0) or returns to MainActivity (what
 * 2), or, when the save failed, stays with the photos (what 3).
 */
package com.welnorel.promoviemaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.promoviemaker.application.MyApplication;
import com.welnorel.promoviemaker.update.DragGridAdapter;
import com.welnorel.promoviemaker.update.DragGridView;
import com.welnorel.promoviemaker.update.ProgressWheel;
import com.welnorel.promoviemaker.util.FileUtils;
import com.welnorel.promoviemaker.util.Log;
import com.welnorel.promoviemaker.util.Utility;
import com.welnorel.promoviemaker.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

@SuppressLint("HandlerLeak")
public class ListPhotoDragDropActivity extends Activity implements
		OnClickListener {
	private EditText edtVideoName;
	private DragGridView dragView;
	/**
	 * Image paths in the working folder; their order here is the frame order when saving. The list
	 * is static and replaced by init on every creation.
	 */
	private static List<String> list = null;
	/**
	 * Paths deleted from disk at the start of a save, and cleared once a save finishes.
	 */
	public static List<String> idlist = null;
	private DragGridAdapter adapter = null;
	private ImageView ivTakePicFromGallery, ivSave, ivClearText;
	public static HashMap<String, Object> hm;
	public static HashMap<String, Object> hm2;
	/**
	 * Request code for the preview screen.
	 */
	private static int REQUEST_BACK = 111;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private ProgressDialog progressDialog;
	String videoName;
	/**
	 * Keeps save from starting another encoding thread. It is set true when save starts that
	 * thread and reset by handler cases 0, 2 and 3.
	 */
	boolean isRun = false;
	private Context context;
	private File parentFile;
	/**
	 * Name of the working folder: "temp" for a new project, the video name when editing, and
	 * updated to videoName after a successful save.
	 */
	private String tempFolder = "temp";
	public static final String INTENT_VIDEO_NAME = "video_name";
	private boolean isEditingVideo = false;
	int clickid2;

	/**
	 * Created on the main thread, so messages from the worker threads are handled there. 0 means
	 * saved with images still in the folder, 1 means rebuild the adapter at screen size, 2 means
	 * the folder ended up empty, 3 means the save failed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				isRun = false;
				progressDialog.dismiss();
				Toast.makeText(ListPhotoDragDropActivity.this,
						getString(R.string.save_success), Toast.LENGTH_SHORT)
						.show();

				// Renaming the working folder to the video name lets a later edit find the images
				// under the same name as the mp4.
				parentFile.renameTo(new File(parentFile.getParent(), videoName));
				idlist.clear();
				tempFolder = videoName;
				Intent intent = new Intent(ListPhotoDragDropActivity.this,
						PriviewVideoActivity.class);
				intent.putExtra(
						"video_path",
						new File(Utils.project_dir, videoName + ".mp4")
								.getAbsolutePath());
				intent.putExtra(INTENT_VIDEO_NAME, videoName);
				// When the preview returns RESULT_CANCELED, onActivityResult reloads the images
				// from hidden_video_files/tempFolder, which now carries the video name.
				startActivityForResult(intent, REQUEST_BACK);
				break;
			case 1:

				progressDialog.dismiss();
				DisplayMetrics dm1 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm1);
				adapter = new DragGridAdapter(context, list, dm1.widthPixels,
						dm1.heightPixels);

				dragView.setAdapter(adapter);

				break;
			case 2:
				isRun = false;
				progressDialog.dismiss();
				Toast.makeText(ListPhotoDragDropActivity.this,
						getString(R.string.save_success), Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent(ListPhotoDragDropActivity.this,
						MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity instead of
				// stacking a new one on top.
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				idlist.clear();
				startActivity(intent2);
				finish();
				break;
			case 3:
				isRun = false;
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
				Toast.makeText(ListPhotoDragDropActivity.this,
						videoName + " could not be saved", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_photo_dragdrop);
		// The picker's result arrives through onActivityResult after onCreate returns, so list and
		// adapter already exist by then.
		pickImageFromGallery();
		context = this;
		bindView();
		init();
		addListner();
		// A transparent selector hides the grid's press highlight.
		dragView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dragView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ivClearText.setVisibility(View.VISIBLE);

		if (getCurrentFocus() != null) {
			// Hide the Keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void bindView() {
		edtVideoName = (EditText) findViewById(R.id.edtDocName);
		dragView = (DragGridView) findViewById(R.id.drag_grid);
		ivTakePicFromGallery = (ImageView) findViewById(R.id.ivTakePicFromGallery);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init() {

		list = new ArrayList<String>();
		idlist = new ArrayList<String>();
		hm = new HashMap<String, Object>();
		hm2 = new HashMap<String, Object>();
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		// Display.getSize needs API 13; older devices use the deprecated getters. These dimensions
		// become the recorder's frame size and the decode target.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
			mDisplayWidth = point.x;
			mDisplayHeight = point.y;
			Log.d("Display", mDisplayWidth + ":" + mDisplayHeight);
		} else {
			mDisplayWidth = display.getWidth();
			mDisplayHeight = display.getHeight();
		}
		Intent intent = getIntent();

		// Editing mode reuses the folder named after the existing video, pre-fills that name, and
		// lets save skip the duplicate-name check.
		if (intent.hasExtra(INTENT_VIDEO_NAME)) {
			tempFolder = intent.getStringExtra(INTENT_VIDEO_NAME);
			edtVideoName.setText(tempFolder);
			isEditingVideo = true;
		} else {
			File file = new File(Utils.hidden_video_files);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Finds the first free default name. If "My Movie.mp4" and "My Movie(1).mp4" both
			// exist, i goes from 1 to 2 and the field shows "My Movie(2)".
			int i = 1;
			if (new File(Utils.project_dir, "My Movie" + ".mp4").exists()) {
				while (new File(Utils.project_dir, "My Movie" + "(" + i
						+ ").mp4").exists()) {
					i++;
				}
				edtVideoName.setText("My Movie" + "(" + i + ")");
			} else {
				edtVideoName.setText("My Movie");
			}
		}
		parentFile = new File(Utils.hidden_video_files, tempFolder);
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		} else {
			// An existing folder is reloaded, so its pictures reappear in the grid, sorted by the
			// names that save gives in the grid's order.
			File[] files = parentFile.listFiles();
			Arrays.sort(files);
			for (File file : files) {
				if (FileUtils.isPicture(file)) {
					list.add(file.getAbsolutePath());
				}
			}
		}

		adapter = new DragGridAdapter(context, list, mDisplayWidth,
				mDisplayHeight);
	}

	private void pickImageFromGallery() {
		Intent intent = new Intent(this, PickGalleryImgsActivity.class);
		startActivityForResult(intent, 144);

	}

	private void addListner() {
		ivTakePicFromGallery.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivClearText.setOnClickListener(this);
		edtVideoName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().equals("")) {
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivSave:
			save();
			break;
		case R.id.ivClearText:
			edtVideoName.setText("");
			break;
		case R.id.ivTakePicFromGallery:
			pickImageFromGallery();
			break;
		default:
			break;
		}
	}

	private void save() {

		if (list.size() <= 0) {
			Toast.makeText(ListPhotoDragDropActivity.this,
					" Select Few images for create your movie !!",
					Toast.LENGTH_LONG).show();
		} else {
			videoName = edtVideoName.getText().toString();

			// The duplicate check looks for a working folder of that name, not for the mp4 itself.
			if (new File(Utils.hidden_video_files, videoName).exists()
					&& !isEditingVideo) {
				Toast.makeText(ListPhotoDragDropActivity.this,
						videoName + " already exist! Please enter differt name",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isRun) {
					isRun = true;
					progressDialog = new ProgressDialog(this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();

					progressDialog.setContentView(R.layout.progress_dialog);
					TextView tvPdTitle = (TextView) progressDialog
							.findViewById(R.id.tvPdTitle);
					TextView tvPdMessage = (TextView) progressDialog
							.findViewById(R.id.tvPdMessage);
					ImageView ivDialogIcon = (ImageView) progressDialog
							.findViewById(R.id.ivDialogIcon);
					ivDialogIcon.setImageResource(R.drawable.icon);
					ProgressWheel progressWheel = (ProgressWheel) progressDialog
							.findViewById(R.id.progress_wheel);
					progressWheel.setBarColor(Color.WHITE);
					tvPdTitle.setText(getString(R.string.please_wait));
					tvPdMessage.setText(getString(R.string.saving));
					Utility.setHeaderFont(this, tvPdTitle);
					Utility.setFont(this, tvPdMessage);
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					new Thread(new Runnable() {
						@SuppressLint("DefaultLocale")
						public void run() {
							// Removes from disk the files whose paths were collected in idlist.
							for (int i = 0; i < idlist.size(); i++) {
								File file = new File(idlist.get(i));
								if (file.exists()) {
									file.delete();
								}
							}

							File videoOutputFile = new File(Utils.project_dir,
									videoName + ".mp4");
							videoOutputFile.getParentFile().mkdirs();
							FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(
									videoOutputFile.getAbsolutePath(),
									mDisplayWidth, mDisplayHeight);
							recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
							recorder.setFormat("mp4");
							recorder.setFrameRate(1);
							recorder.setVideoQuality(1.0);
							recorder.setVideoBitrate(40000);

							long startTime = System.currentTimeMillis();

							MyApplication.islistchanged = false;
							try {

								// Renaming happens in two passes so reordering cannot overwrite
								// files. If img00000000 and img00000001 swap places, renaming the
								// first straight to img00000001.jpg would collide with the file
								// not yet moved; the ".temp" pass frees every final name first.
								for (int j = 0; j < list.size(); j++) {
									File file = new File(list.get(j));
									file.renameTo(new File(list.get(j)
											+ ".temp"));
								}
								recorder.start();

								for (int j = 0; j < list.size(); j++) {
									File file = new File(list.get(j) + ".temp");
									// The list index gives the new name, e.g. j = 12 becomes
									// img00000012.jpg, so files on disk follow the grid order.
									String rename = String.format("img%08d.jpg",
											j);
									File renameFile = new File(parentFile,
											rename);

									file.renameTo(new File(parentFile, rename));

									// cvLoadImage reads the image at the path string that
									// Utils.decodeFile returns for this file, width, height and
									// index.
									opencv_core.IplImage yourImage = opencv_highgui
											.cvLoadImage(Utils.decodeFile(
													renameFile.getAbsolutePath(),
													mDisplayWidth,
													mDisplayHeight, j));

									long time = System.currentTimeMillis();
									// Elapsed milliseconds times 1000 gives microseconds, e.g. 250
									// ms gives 250000. If that is not past the recorder's current
									// timestamp, it becomes that timestamp plus 1000, so frame
									// times only increase.
									time = 1000 * (time - startTime);

									if (time < recorder.getTimestamp()) {
										time = recorder.getTimestamp() + 1000;
									}
									recorder.setTimestamp(time);
									// Each image is written three times in a row.
									recorder.record(yourImage);
									recorder.record(yourImage);
									recorder.record(yourImage);
									opencv_core.cvReleaseImage(yourImage);
								}
								recorder.stop();
							}

							catch (Exception e) {
								try {
									// Stopping the recorder after a failure closes the output
									// file. An error from stop itself is only printed.
									recorder.stop();
								} catch (FrameRecorder.Exception e1) {
									e1.printStackTrace();
								}

								e.printStackTrace();
								// Photos still named ".temp" take the names the loop gives them, so the
								// folder and the list keep the grid order.
								for (int j = 0; j < list.size(); j++) {
									File renameFile = new File(parentFile, String.format(
											"img%08d.jpg", j));
									new File(list.get(j) + ".temp").renameTo(renameFile);
									list.set(j, renameFile.getAbsolutePath());
								}
								handler.sendEmptyMessage(3);
								return;
							}
							// What remains in the folder decides the outcome: any file leads to
							// the preview (0); an empty folder is deleted and the screen returns
							// home (2).
							String[] mfiles = parentFile.list();
							if (mfiles.length > 0) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
							} else {
								parentFile.delete();
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					}).start();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen without saving.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 144) {
				// The picker returns the chosen absolute paths under "pickedImagesKey".
				String[] imgs = data
						.getStringArrayExtra("pickedImagesKey");
				setupImageSamples(imgs);

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling with no images yet, as when the first picker is closed, ends the screen.
			// Otherwise the list is rebuilt from the folder and the project is treated as being
			// edited.
			if (list.size() <= 0) {
				finish();
			} else {
				parentFile = new File(Utils.hidden_video_files, tempFolder);
				if (parentFile.exists()) {
					list.clear();
					File[] files = parentFile.listFiles();
					Arrays.sort(files);
					for (File file : files) {
						if (FileUtils.isPicture(file)) {
							list.add(file.getAbsolutePath());
						}
					}
					adapter.notifyDataSetChanged();
					isEditingVideo = true;
				} else {
					parentFile.mkdirs();
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void setupImageSamples(final String[] imgs) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				// Numbering continues from the folder's file count. With 3 files already there,
				// new picks become img00000003.jpg onward and sort after the existing ones.
				int parentFileCount = parentFile.listFiles().length;
				for (int i = 0; i < imgs.length; i++) {
					File currntFile = new File(imgs[i]);
					String name = String.format("img%08d.jpg", i
							+ parentFileCount);
					File destinationFile = new File(parentFile, name);
					try {
						Utils.copyFile(currntFile, destinationFile);
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					// Only a copied photo is added, and on the UI thread, where the grid reads the
					// list.
					final String path = destinationFile.getAbsolutePath();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							list.add(path);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

}
