/*
 * Previews a freshly built video and lets the user mix a music track into it before leaving the
 * screen. onCreate reads the video path from the intent, loads every music track from the
 * MediaStore into two lists and cues the video. Playback is driven by the play/pause and stop
 * buttons, while mUpdateTimeTask polls the VideoView every 100 ms through mHandler to refresh the
 * time label and seek bar. Picking a song starts a worker thread that moves the video to temp.mp4
 * and re-records it with the song at the original path. That thread then messages handler, which
 * plays the result and sets isAudioAdded so Confirm no longer asks first.
 */
package com.welnorel.promoviemaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnorel.promoviemaker.update.ProgressWheel;
import com.welnorel.promoviemaker.update.SongAdapter;
import com.welnorel.promoviemaker.update.SongItem;
import com.welnorel.promoviemaker.util.FileUtils;
import com.welnorel.promoviemaker.util.Log;
import com.welnorel.promoviemaker.util.Utility;
import com.welnorel.promoviemaker.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

@SuppressLint("InflateParams")
public class PriviewVideoActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private VideoView videoView;
	private TextView tvVideoDuration;
	private ImageView btnPlayPause;
	/**
	 * Playback position in milliseconds, saved on pause and restored on play or resume; stop
	 * resets it to 0.
	 */
	int currentVideoPos = 0;
	/**
	 * Set only by onPause, so onResume restarts playback after a real pause and not on first
	 * start.
	 */
	private boolean isPause = false;
	/**
	 * Play/pause toggle state read by the play button branch and onResume; stop forces it back to
	 * false.
	 */
	private boolean isPlaying = false;
	String videoPath, videoName;
	private SeekBar sbVideo;
	private Handler mHandler = new Handler();
	/**
	 * Case codes for mConfirmDialog; they are final constants so they can serve as switch labels
	 * there and in its Yes listener.
	 */
	private final int CASE_CANCEL = 0;
	private final int CASE_SAVE_WITHOUT_AUDIO = 1;
	/**
	 * Becomes true only in handler after a mix finishes, deciding whether Confirm shows the
	 * save-without-audio prompt.
	 */
	private boolean isAudioAdded = false;

	/**
	 * songsArray is the list shown and is refiltered in place; searchSongArray keeps the full,
	 * unfiltered set that filtering reads from.
	 */
	private ArrayList<SongItem> songsArray;
	private ArrayList<SongItem> searchSongArray;
	SongAdapter songAdapter;
	private ProgressDialog progressDialog;
	MediaController controller;
	/**
	 * Holds the original video during a mix; handler deletes it once the new file is written.
	 */
	File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_priview_video);
		// bindView must come first for the views, and init must precede selectSong and the
		// setVideoURI below, since init creates the lists and sets videoPath.
		bindView();
		init();
		addListner();
		selectSong();
		videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
		// Seeking to 100 ms shows a frame near the start before playback begins.
		videoView.seekTo(100);
	}

	/** bind view */
	private void bindView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		// The controller intercepts key events while shown, so back is caught here to close the
		// activity before the event is passed on.
		controller = new MediaController(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// Raises the controller's bar 50 dp from the bottom edge.
		controller.setPadding(0, 0, 0, Utility.dpToPx(this, 50));
		videoView.setMediaController(controller);
		controller.show();
		btnPlayPause = (ImageView) findViewById(R.id.btnPlaypause);
		sbVideo = (SeekBar) findViewById(R.id.sbVideo);
		tvVideoDuration = (TextView) findViewById(R.id.tvDuration);
	}

	/** Intialization */
	private void init() {

		// videoPath must be present, because onCreate builds a File from it and addSongInvideo
		// writes back to it.
		videoPath = getIntent().getStringExtra("video_path");
		videoName = getIntent().getStringExtra("video_name");

		TextView tvName = (TextView) findViewById(R.id.tvVideoName);
		tvName.setText(videoName);

		songsArray = new ArrayList<SongItem>();
		searchSongArray = new ArrayList<SongItem>();
	}

	/** Load all music tracks from external storage */
	private void selectSong() {
		// Keeps only rows the MediaStore flags as music, sorted by title.
		String selection = Media.IS_MUSIC + " != 0";
		String[] projection = { Media._ID, Media.ARTIST, Media.TITLE,
				Media.DATA, Media.DISPLAY_NAME, Media.DURATION };
		String sortOrder = Media.TITLE + " ASC";
		Cursor mSongsCursor = getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, projection, selection, null,
				sortOrder);
		// Indexes follow the projection: 2 is TITLE, 3 is DATA (the file path) and 5 is DURATION;
		// each row is added to both lists as separate items.
		while (mSongsCursor.moveToNext()) {
			songsArray.add(new SongItem(mSongsCursor.getString(2),
					mSongsCursor.getString(3), mSongsCursor.getString(5)));

			searchSongArray.add(new SongItem(mSongsCursor.getString(2),
					mSongsCursor.getString(3), mSongsCursor.getString(5)));
		}

		mSongsCursor.close();
	}

	/** add click listner */
	private void addListner() {
		btnPlayPause.setOnClickListener(this);
		findViewById(R.id.btnStop).setOnClickListener(this);
		findViewById(R.id.ivAddmusic).setOnClickListener(this);
		findViewById(R.id.ivConfirm).setOnClickListener(this);
		findViewById(R.id.ivCancel).setOnClickListener(this);
		sbVideo.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.ivConfirm:
			// Without a song, the user must confirm first; once audio is added the file at
			// videoPath already holds the mixed result.
			if (!isAudioAdded) {
				mConfirmDialog(CASE_SAVE_WITHOUT_AUDIO);
			} else {
				deleteAllTempFile();
				Intent intent = new Intent(this, CreatedVideoList.class);
				// CLEAR_TOP removes activities above CreatedVideoList if it is already on the back
				// stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;

		case R.id.ivCancel:
			mConfirmDialog(CASE_CANCEL);
			break;

		case R.id.btnPlaypause:
			if (isPlaying) {
				// Position is saved before pausing so the else branch can resume from it.
				currentVideoPos = videoView.getCurrentPosition();
				videoView.pause();
				mHandler.removeCallbacks(mUpdateTimeTask);
			} else {
				// The path is reloaded on every play because stop calls stopPlayback, after which
				// the player must be set up again before it can start.
				videoView.setVideoPath(videoPath);
				videoView.seekTo(currentVideoPos);
				videoView.start();
				updateProgressBar();
			}
			// Flips the button's selected state, which its drawable can use for the play or pause
			// icon, along with isPlaying.
			btnPlayPause.setSelected(!btnPlayPause.isSelected());
			isPlaying = !isPlaying;
			break;

		case R.id.btnStop:
			videoView.pause();
			videoView.stopPlayback();
			// The next play starts from the beginning.
			currentVideoPos = 0;
			isPlaying = false;
			btnPlayPause.setSelected(false);
			break;
		case R.id.ivAddmusic:
			openSongList();
			break;
		default:
			break;
		}
	}

	/**
	 * CASE picks the message and the Yes action: CASE_CANCEL returns to MainActivity,
	 * CASE_SAVE_WITHOUT_AUDIO opens CreatedVideoList, and both delete the hidden temp files first;
	 * No only dismisses.
	 */
	private void mConfirmDialog(final int CASE) {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();
		TextView tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		TextView tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);
		TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.app_name));
		Utility.setHeaderFont(this, tvTitle);
		Utility.setFont(this, tvFileSize);
		Utility.setFont(this, tvFileName);

		switch (CASE) {
		case CASE_CANCEL:
			tvFileName.setText(getString(R.string.sure_to_exit));
			break;
		case CASE_SAVE_WITHOUT_AUDIO:
			tvFileName.setText(getString(R.string.alert_create_audio_without_song));
			break;

		default:
			break;
		}
		// The size line is left empty as no file size applies to these prompts.
		tvFileSize.setText("");

		Button btnOk = (Button) builder.findViewById(R.id.btn_delete);
		Button btnCancle = (Button) builder.findViewById(R.id.btn_cancel);
		btnOk.setText("Yes");
		btnCancle.setText("No");
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switch (CASE) {
				case CASE_CANCEL:
					deleteAllTempFile();
					Intent intent = new Intent(PriviewVideoActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
				case CASE_SAVE_WITHOUT_AUDIO:
					deleteAllTempFile();
					Intent intentList = new Intent(PriviewVideoActivity.this, CreatedVideoList.class);
					intentList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentList);
					finish();
					break;

				default:
					break;
				}
				builder.dismiss();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only after onPause, and only what was playing, reloading the path and seeking to
		// the saved position.
		if (isPause && isPlaying) {
			isPause = false;
			videoView.setVideoPath(videoPath);
			videoView.seekTo(currentVideoPos);
			videoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// Position is captured before pause so onResume can continue from the same point.
		currentVideoPos = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	private void openSongList() {

		View view = getLayoutInflater().inflate(R.layout.song_list_layout, null);
		// A null listener on Cancel just dismisses the dialog.
		final AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("Select Song").setView(view).setNegativeButton("Cancel", null).create();
		mDialog.show();

		ListView lv = (ListView) view.findViewById(R.id.lvSong);

		final EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
		final ImageView ivSearchDelete = (ImageView) view.findViewById(R.id.ivClearSearch);
		ivSearchDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which refilters with an empty string
				// and so restores every song.
				edtSearch.setText("");
				songAdapter.notifyDataSetChanged();
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while there is search text.
				if (s.toString().equals("")) {
					ivSearchDelete.setVisibility(View.INVISIBLE);
				} else {
					ivSearchDelete.setVisibility(View.VISIBLE);
				}
				filterSongsByName(s.toString());
			}
		});

		// The adapter wraps songsArray itself, so positions in onItemClick index the filtered list
		// and in-place filtering changes what it shows.
		songAdapter = new SongAdapter(PriviewVideoActivity.this, songsArray);
		lv.setAdapter(songAdapter);
		songAdapter.notifyDataSetChanged();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					// Any exception from stopping the preview is ignored so the selection still
					// goes ahead.
					videoView.stopPlayback();
				} catch (Exception e) {
				}
				String path = songsArray.get(position).getPath();
				songAdapter.notifyDataSetChanged();
				addSongInvideo(path);
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds songsArray from searchSongArray, keeping items whose name contains the filter,
	 * compared in lower case for the device locale; an empty filter keeps all, and "lo" keeps
	 * "Hello".
	 */
	public void filterSongsByName(String filter) {
		Locale current = getResources().getConfiguration().locale;
		songsArray.clear();
		for (SongItem item : searchSongArray) {
			if (item.getSongName().toLowerCase(current).contains(filter.toLowerCase(current))) {
				songsArray.add(item);
			}
		}
		songAdapter.notifyDataSetChanged();
	}

	/** 
	 * Add audio with the video 
	 * @param:audio path
	 */
	private void addSongInvideo(final String audioPath) {
		final File videoFile = new File(videoPath);
		// The temp file sits in the same directory as the video, named temp.mp4.
		tempFile = new File(videoFile.getParent(), "temp.mp4");
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show() comes before setContentView because a ProgressDialog builds its own layout when
		// first shown, which would otherwise replace the custom one.
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog);
		TextView tvPdTitle = (TextView) progressDialog.findViewById(R.id.tvPdTitle);
		TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
		ImageView ivPdIcon = (ImageView) progressDialog.findViewById(R.id.ivDialogIcon);
		ProgressWheel mProgress = (ProgressWheel) progressDialog.findViewById(R.id.progress_wheel);
		ivPdIcon.setImageResource(R.drawable.icon);
		mProgress.setBarColor(Color.WHITE);
		tvPdTitle.setText(getString(R.string.add_audio_in_video));
		tvPdMessage.setText(getString(R.string.wait_while_generate_video));
		Utility.setHeaderFont(this, tvPdTitle);
		Utility.setFont(this, tvPdMessage);
		// The dialog cannot be dismissed while the worker thread runs.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Renaming frees videoPath so the recorder writes the mixed output there while
				// frames are read from tempFile.
				videoFile.renameTo(tempFile);
				try {
					FFmpegFrameGrabber videoGrabber = new FFmpegFrameGrabber(tempFile);
					FFmpegFrameGrabber audioGrabber = new FFmpegFrameGrabber(audioPath);
					videoGrabber.start();
					audioGrabber.start();

					// Output keeps the video's width and height, with 2 audio channels.
					FrameRecorder recorder = new FFmpegFrameRecorder(videoPath, videoGrabber.getImageWidth(), videoGrabber.getImageHeight(), 2);
					recorder.setFormat("mp4");
					recorder.setVideoQuality(1);
					recorder.setFrameRate(videoGrabber.getFrameRate());
					// Frame rate comes from the video and sample rate from the song.
					recorder.setSampleRate(audioGrabber.getSampleRate());
					recorder.start();
					// timestamp stores the audio grabber's timestamp at its last restart and count
					// the number of restarts; with count 0 the product is 0, so the first
					// comparison uses the audio timestamp alone.
					long timestamp = -2;
					int count = 0;
					Frame videoFrame, audioFrame;
					boolean isFirstTime = false;
					boolean isFirstCheck = true;
					// Each pass grabs and records one frame from each source, alternating video
					// and audio.
					while (true) {
						videoFrame = videoGrabber.grabFrame();
						audioFrame = audioGrabber.grabFrame();

						recorder.record(videoFrame);
						recorder.record(audioFrame);

						if (videoFrame == null) {
							Log.d("Tag", "Video frame is null");
						}

						// On the first pass both timestamps can still be 0; if the video's is 0,
						// the end test is skipped once, since 0 > 0 fails and would end the loop
						// immediately.
						if (isFirstCheck) {
							isFirstCheck = false;
							if (videoGrabber.getTimestamp() == 0) {
								isFirstTime = true;
							}
						}
						if (isFirstTime) {
							isFirstTime = false;
							continue;
						} else if (videoGrabber.getTimestamp() > audioGrabber
								.getTimestamp()
								&& videoGrabber.getTimestamp() > count * timestamp
										+ audioGrabber.getTimestamp()) {
							// audio ran out before the video: restart it from the beginning
							if (audioFrame == null && videoFrame == null) {
								timestamp = audioGrabber.getTimestamp();
								count++;
								audioGrabber.stop();
								audioGrabber = new FFmpegFrameGrabber(audioPath);
								audioGrabber.start();
							}

						} else {
							Log.d("TimeStamp", "Video is Created........");
							break;
						}
					}

					// Stop recording and release the grabbers
					recorder.stop();
					videoGrabber.stop();
					audioGrabber.stop();
					videoGrabber.restart();
					audioGrabber.restart();
					videoGrabber.release();
					audioGrabber.release();
					recorder.release();
					// A message is posted so the UI work in handler runs on the main thread; it is
					// sent only when the mix completes without an exception.
					handler.sendEmptyMessage(0);
				} catch (FrameGrabber.Exception e) {
					e.printStackTrace();
					mixFailed(videoFile);
				} catch (Exception e) {
					e.printStackTrace();
					mixFailed(videoFile);
				}
			}
		}).start();
	}

	/** After a failed mix the video takes its name back from tempFile, and the dialog closes. */
	private void mixFailed(File videoFile) {
		if (tempFile.exists()) {
			videoFile.delete();
			tempFile.renameTo(videoFile);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d("TimeStamp", "Finish Process....");
			progressDialog.dismiss();
			findViewById(R.id.llFooter).setVisibility(View.GONE);
			tempFile.delete();
			videoView.setVideoPath(videoPath);
			videoView.start();
			updateProgressBar();
			isPlaying = true;
			btnPlayPause.setSelected(true);
			isAudioAdded = true;
		}
	};

	/**
	 * Deletion of the hidden video files runs on a background thread so navigation is not held up
	 * by disk work.
	 */
	private void deleteAllTempFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtils.deleteFile(new File(Utils.hidden_video_files));
			}
		}).start();
	}
	/**
	 * Updates the duration text and seek bar every 100 ms
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Reposts itself every 100 ms until removed with removeCallbacks on mHandler.
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			// Displaying Total Duration time
			tvVideoDuration.setText(Utils.milliSecondsToTimer(currentDuration)
					+ " / " + Utils.milliSecondsToTimer(totalDuration));

			// Updating progress bar
			int progress = getProgressPercentage(currentDuration,
					totalDuration);
			sbVideo.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Function to get Progress percentage
	 * 
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		// Both values are truncated to whole seconds first: 45,900 ms of 120,500 ms gives 45/120,
		// 37.5, returned as 37.
		Double percentage = (double) 0;

		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * 
	 * @param progress
	 *            -
	 * @param totalDuration
	 *            returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		// Inverse of getProgressPercentage in whole seconds: progress 50 of 125,400 ms gives 125
		// s, 62.5 truncated to 62, returned as 62,000 ms.
		totalDuration = totalDuration / 1000;
		int currentDuration = 0;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Updates stop while dragging so the task does not move the thumb under the user's finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is converted to milliseconds, the video seeks there, and polling restarts.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = videoView.getDuration();
		int currentPosition = progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		videoView.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// The first refresh runs after 100 ms; from then on the task keeps rescheduling itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves directly, without the confirmation dialog or deleteAllTempFile.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// signal to onActivityResult() that the user canceled the activity
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
