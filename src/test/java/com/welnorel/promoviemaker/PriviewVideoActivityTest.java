/*
 * Robolectric tests of the movie preview. open() runs ListPhotoDragDropActivityTest's steps to
 * build a real two-photo movie, then starts the preview with the intent the builder's save
 * produced. Playback is driven and checked through ShadowVideoView. Songs come from audio rows
 * inserted into the media provider, and tapping one re-encodes the movie with that audio,
 * inspected afterwards with FFmpegFrameGrabber. Confirm and cancel go through a dialog whose
 * buttons are clicked by id, and the hidden movie files from Utils are expected to go once the
 * user leaves.
 */
package com.welnorel.promoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnorel.promoviemaker.util.Utils;

import devicemedia.MediaProvider;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriviewVideoActivityTest {

	private ActivityController<PriviewVideoActivity> screen;
	private PriviewVideoActivity preview;
	private File video;
	private File music;

	@Before
	public void setUp() {
		Host.clearStorage();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Song rows point into this folder. Only the mixing test writes real files there.
		music = new File(Environment.getExternalStorageDirectory(), "Music");
	}

	/** Makes a movie of two photos with the builder, and opens the preview its save opens. */
	private void open() throws Exception {
		// A fresh instance of the builder test makes the movie with the same fixtures and steps
		// that test uses.
		ListPhotoDragDropActivityTest builder = new ListPhotoDragDropActivityTest();
		builder.setUp();
		builder.open();
		builder.pick("red", "green");
		Intent intent = builder.save();
		// The builder passes the movie's path in the "video_path" extra.
		video = new File(intent.getStringExtra("video_path"));
		screen = Robolectric.buildActivity(PriviewVideoActivity.class, intent).setup();
		preview = screen.get();
		// Empties the started-activity queue, so later checks such as assertNull(answer(...)) see
		// only what the preview itself starts.
		while (shadowOf(preview).getNextStartedActivity() != null) {
			// The screens started before this one are not its doing.
		}
	}

	private void click(int id) {
		preview.findViewById(id).performClick();
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playsPausesStopsAndSeeks() throws Exception {
		open();
		assertEquals("My Movie", ((TextView) preview.findViewById(R.id.tvVideoName)).getText());
		VideoView videoView = (VideoView) preview.findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals(Uri.fromFile(video).toString(), shadow.getVideoURIString());
		// With a 6000 ms duration the label reads 0:06, and seek progress 50 maps to 3000 ms. That
		// shows the bar's progress is a share of 100 of the duration.
		shadow.setDuration(6000);
		TextView time = (TextView) preview.findViewById(R.id.tvDuration);

		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals(video.getPath(), shadow.getVideoPath());
		assertTrue(preview.findViewById(R.id.btnPlaypause).isSelected());
		// Gives the periodic time update a chance to run before the label is read.
		idle(100);
		assertEquals("0:00 / 0:06", time.getText().toString());

		SeekBar seekBar = (SeekBar) preview.findViewById(R.id.sbVideo);
		seekBar.setProgress(50);
		// setProgress alone does not act like a finished drag, so the listener is called directly
		// to make the preview seek.
		preview.onStopTrackingTouch(seekBar);
		assertEquals(3000, videoView.getCurrentPosition());
		idle(100);
		assertEquals("0:03 / 0:06", time.getText().toString());

		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		// Resuming after a pause returns to the 3000 ms held at pause, overriding this seek to 0.
		videoView.seekTo(0);
		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals(3000, videoView.getCurrentPosition());

		click(R.id.btnStop);
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertFalse(preview.findViewById(R.id.btnPlaypause).isSelected());
		click(R.id.btnPlaypause);
		assertTrue(preview.findViewById(R.id.btnPlaypause).isSelected());
		// After a stop, play starts again from the beginning.
		assertEquals(0, videoView.getCurrentPosition());

		screen.pause().stop().destroy();
		// After destroy nothing may update the label again. The label is cleared and the looper
		// idled 200 ms to prove it stays empty.
		time.setText("");
		idle(200);
		assertEquals("", time.getText().toString());
	}

	/**
	 * Rows with is_music 0 are left out of the song list, as the Ringtone row shows.
	 */
	private static void song(String title, File path, long duration, int isMusic) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.TITLE, title);
		row.put(MediaStore.Audio.Media.DATA, path.getAbsolutePath());
		row.put(MediaStore.Audio.Media.DURATION, duration);
		row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
	}

	private ListView songs() {
		click(R.id.ivAddmusic);
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSong);
	}

	private static List<String> rows(ListView list) {
		// Runs pending main-thread work so the list has laid out, or refiltered, its rows before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvSongName)).getText()
					+ " " + ((TextView) list.getChildAt(i).findViewById(R.id.tvSongDuration))
							.getText());
		}
		return rows;
	}

	@Test
	public void songListShowsTheMusicAndFollowsTheSearch() throws Exception {
		song("Yellow", new File(music, "y.mp3"), 266000, 1);
		song("Hello", new File(music, "h.mp3"), 125000, 1);
		song("Ringtone", new File(music, "r.mp3"), 3000, 0);
		song("Blue Moon", new File(music, "b.mp3"), 3725000, 1);
		open();
		ListView list = songs();
		// Rows are sorted by title and durations are given in milliseconds. 3725000 ms is 3725 s,
		// which is 1 h 2 min 5 s, so it shows as 1:02:05; 125000 ms shows as 2:05 and 266000 ms as
		// 4:26.
		assertEquals(Arrays.asList("Blue Moon 1:02:05", "Hello 2:05", "Yellow 4:26"), rows(list));

		// The search field and clear button sit two levels above the list.
		View dialog = (View) list.getParent().getParent();
		((EditText) dialog.findViewById(R.id.edtSearch)).setText("LO");
		assertEquals(Arrays.asList("Hello 2:05", "Yellow 4:26"), rows(list));
		dialog.findViewById(R.id.ivClearSearch).performClick();
		assertEquals(3, rows(list).size());
	}

	@Test
	public void tappingASongMixesItIntoTheVideo() throws Exception {
		song("Tone", Host.wav(new File(music, "tone.wav"), 22050, 1, 8), 8000, 1);
		song("Broken", Host.file(new File(music, "broken.mp3"), 100), 8000, 1);
		open();
		long made = video.length();
		ListView list = songs();
		rows(list);
		// Sorted by title, row 0 is Broken. Mixing its unreadable file fails, so the movie keeps
		// its length and no temp.mp4 is left behind.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Dialog failed = ShadowDialog.getLatestDialog();
		Host.await(() -> !failed.isShowing());
		assertEquals(made, video.length());
		assertFalse(new File(video.getParent(), "temp.mp4").exists());

		list = songs();
		rows(list);
		// Row 1 is Tone, the readable WAV.
		list.performItemClick(list.getChildAt(1), 1, 0);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(preview.getString(R.string.add_audio_in_video),
				((TextView) progress.findViewById(R.id.tvPdTitle)).getText().toString());
		Host.await(() -> !progress.isShowing());

		assertFalse(new File(video.getParent(), "temp.mp4").exists());
		// After a successful mix the footer is hidden and playback has already started.
		assertEquals(View.GONE, preview.findViewById(R.id.llFooter).getVisibility());
		ShadowVideoView shadow = shadowOf((VideoView) preview.findViewById(R.id.videoView));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		assertFalse(preview.findViewById(R.id.btnPlaypause).isSelected());
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
		grabber.start();
		// The new soundtrack has two channels at the song's 22050 Hz sample rate.
		assertEquals(2, grabber.getAudioChannels());
		assertEquals(22050, grabber.getSampleRate());
		grabber.stop();
		// Adding audio leaves the picture size unchanged.
		assertEquals("320x470", Host.frames(video).get(0));

		// Once a song has been added, confirm goes straight to the list without asking.
		click(R.id.ivConfirm);
		assertEquals(CreatedVideoList.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
	}

	/** Answers the confirm dialog, and returns the activity then started, if any. */
	private Intent answer(int button) {
		// The confirm dialog is custom: btn_cancel backs out and btn_delete goes ahead.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(preview).getNextStartedActivity();
	}

	private String question() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_file_name))
				.getText().toString();
	}

	@Test
	public void confirmWithoutMusicAsksFirst() throws Exception {
		open();
		final File hidden = new File(Utils.hidden_video_files);
		click(R.id.ivConfirm);
		assertEquals(preview.getString(R.string.alert_create_audio_without_song), question());
		// Backing out starts nothing, leaves the preview open and keeps the hidden movie files.
		assertNull(answer(R.id.btn_cancel));
		assertFalse(preview.isFinishing());
		assertTrue(hidden.exists());

		click(R.id.ivConfirm);
		assertEquals(CreatedVideoList.class.getName(),
				answer(R.id.btn_delete).getComponent().getClassName());
		assertTrue(preview.isFinishing());
		// The hidden files are deleted off the main thread, so the test polls until they are gone.
		Host.await(() -> !hidden.exists());
	}

	@Test
	public void cancelAsksThenGoesHome() throws Exception {
		open();
		final File hidden = new File(Utils.hidden_video_files);
		click(R.id.ivCancel);
		assertEquals(preview.getString(R.string.sure_to_exit), question());
		Intent home = answer(R.id.btn_delete);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings back the existing home screen and drops the screens above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Host.await(() -> !hidden.exists());
	}
}
