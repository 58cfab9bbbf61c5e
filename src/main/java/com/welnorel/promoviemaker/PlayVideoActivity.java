package com.welnorel.promoviemaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnorel.promoviemaker.util.Utils;

public class PlayVideoActivity extends CacheActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private VideoView videoView;
	private String videoPath;
	private int currentVideoPos;
	private SeekBar sbVideo;
	private Handler mHandler = new Handler();
	private ImageView btnPlayPause;
	private boolean isPlaying;
	MediaController controller;
	private TextView tvVideoDuration;
	private boolean isPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_video);
		bindView();
		init();
		addListner();

		// videoPath is set by init() from the "video_path" extra, so init() must run before this
		// call.
		videoView.setVideoPath(videoPath);
		videoView.seekTo(currentVideoPos);
		videoView.start();
		isPlaying = true;
		btnPlayPause.setSelected(true);
		updateProgressBar();
	}

	private void bindView() {
		videoView = (VideoView) findViewById(R.id.videoView);

		// hide() is overridden as a no-op so the controller stays on screen permanently once
		// show() is called.
		controller = new MediaController(this) {
			@Override
			public void hide() {
			}

			public boolean dispatchKeyEvent(KeyEvent event) {
				// Back closes the whole activity rather than only dismissing the controller; the
				// event is still passed on afterwards.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.dispatchKeyEvent(event);
			}

		};

		videoView.setMediaController(controller);
		controller.show();

		btnPlayPause = (ImageView) findViewById(R.id.btnPlaypause);
		sbVideo = (SeekBar) findViewById(R.id.sbVideo);
		tvVideoDuration = (TextView) findViewById(R.id.tvDuration);

	}

	private void init() {
		videoPath = getIntent().getStringExtra("video_path");
		String videoName = getIntent().getStringExtra("video_name");
		TextView tvName = (TextView) findViewById(R.id.tvHeader);
		tvName.setText(videoName);
	}

	private void addListner() {
		btnPlayPause.setOnClickListener(this);
		findViewById(R.id.btnStop).setOnClickListener(this);
		sbVideo.setOnSeekBarChangeListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentG = new Intent(Intent.ACTION_VIEW);
						intentG.setData(Uri
								.parse("market://search?q=pub:Amazing+Apps+lnc"));
						try {
							startActivity(intentG);
						} catch (ActivityNotFoundException e) {
							// No app on the device opens market links.
							e.printStackTrace();
						}
					}
				});
	}

	// this is the Runnable that handles the progress bar updating
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			// Displaying current / total duration time
			tvVideoDuration.setText(""
					+ Utils.milliSecondsToTimer(currentDuration) + " / "
					+ Utils.milliSecondsToTimer(totalDuration));

			// Updating progress bar
			int progress = (getProgressPercentage(currentDuration,
					totalDuration));
			sbVideo.setProgress(progress);

			// Run again in 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPlaypause:
			videoView.setBackgroundColor(Color.TRANSPARENT);
			if (isPlaying) {
				currentVideoPos = videoView.getCurrentPosition();
				videoView.pause();
				mHandler.removeCallbacks(mUpdateTimeTask);
			} else {
				// Resuming reloads the file from the path and seeks to the saved position instead
				// of continuing the paused player, because stop or pause may have released it.
				videoView.setVideoPath(videoPath);
				videoView.seekTo(currentVideoPos);
				videoView.start();
				updateProgressBar();
			}

			btnPlayPause.setSelected(!btnPlayPause.isSelected());
			// Flips isPlaying; onCreate begins playback with it true, so the first tap pauses.
			isPlaying = !isPlaying;
			break;

		case R.id.btnStop:
			videoView.pause();
			videoView.stopPlayback();
			// After stop the next play starts from the beginning.
			currentVideoPos = 0;
			isPlaying = false;
			btnPlayPause.setSelected(false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A video that the user paused or stopped stays so.
		if (isPause && isPlaying) {
			isPause = false;
			videoView.setVideoPath(videoPath);
			videoView.seekTo(currentVideoPos);
			videoView.start();
		}
	}

	/**
	 * When the activity pauses, the video is paused and the current video
	 * position is stored
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Flag lets onResume tell a return from background apart from the first resume after
		// onCreate, which already started playback.
		isPause = true;
		// Position is saved before pausing so onResume can reload and seek back to it.
		currentVideoPos = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Function to get Progress percentage
	 * 
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		// Works in whole seconds, so progress moves in one-second steps; for example 45500 ms of
		// 120000 ms gives 45 / 120 = 37 percent.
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
	 *            - progress in percent
	 * @param totalDuration
	 * return current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Truncates to whole seconds before scaling; for example progress 50 of 125400 ms gives 50
		// / 100 * 125 = 62, returned as 62000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	/**
	 * On Progress changing
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	/**
	 * On start progress changing
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * On stop progress changing
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stops the updater before seeking so it cannot overwrite the bar with the old position
		// mid-seek.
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
	 * Update time sub method
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
}
