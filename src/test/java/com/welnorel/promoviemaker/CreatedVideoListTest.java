/*
 * Checks the screen that lists finished videos, under Robolectric. Each test empties storage,
 * writes files into Utils.project_dir, then opens the list the way the main screen's View Video
 * button does. The tests cover the rows' names and sizes, thumbnails made by BitmapWorkerTask and
 * kept in the CacheActivity cache, playback in PlayVideoActivity, and the view, share and delete
 * dialog that a long press opens. The list field is set by openTwo before actions and its
 * long-press lambdas read it.
 */
package com.welnorel.promoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnorel.promoviemaker.util.BitmapWorkerTask;
import com.welnorel.promoviemaker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreatedVideoListTest {

	private File dir;

	@Before
	public void setUp() {
		// Storage is pointed and emptied before dir is built, so each test starts with the folder
		// absent.
		Host.clearStorage();
		dir = new File(Utils.project_dir);
	}

	/** Opens the list as the main screen's View Video does, and lays the grid out. */
	private CreatedVideoList open() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnViewVideo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CreatedVideoList list = Robolectric.buildActivity(CreatedVideoList.class, intent)
				.setup().get();
		// Idling the main looper lets the grid lay out its rows, so getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static GridView grid(CreatedVideoList list) {
		return (GridView) list.findViewById(R.id.gvAllVideo);
	}

	/**
	 * Reads only the rows that are laid out, each as its name text, a space, then its size text.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			names.add(((TextView) row.findViewById(R.id.tvName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvSize)).getText());
		}
		return names;
	}

	@Test
	public void listsEveryMp4WithNameAndSize() throws Exception {
		// Only .mp4 names in any letter case are listed, so notes.txt and clip.mp4.part are left
		// out while Party.MP4 stays; the expected sizes come from Formatter with the screen as
		// context.
		Host.file(new File(dir, "trip.mp4"), 2048);
		Host.file(new File(dir, "Party.MP4"), 4096);
		Host.file(new File(dir, "notes.txt"), 10);
		Host.file(new File(dir, "clip.mp4.part"), 10);
		CreatedVideoList list = open();
		List<String> names = names(grid(list));
		assertEquals(2, names.size());
		assertTrue(names.toString(),
				names.contains("trip.mp4 " + Formatter.formatFileSize(list, 2048)));
		assertTrue(names.toString(),
				names.contains("Party.MP4 " + Formatter.formatFileSize(list, 4096)));
	}

	@Test
	public void missingFolderIsCreatedAndListedEmpty() {
		// Opening the list must create the missing folder.
		assertFalse(dir.exists());
		CreatedVideoList list = open();
		assertTrue(dir.isDirectory());
		assertEquals(0, grid(list).getAdapter().getCount());
	}

	@Test
	public void thumbnailIsMadeOffTheUiThreadThenCached() throws Exception {
		String path = Host.file(new File(dir, "thumb.mp4"), 100).getAbsolutePath();
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The shadow retriever hands back this 64x48 bitmap for the frame at time 0 of this path.
		ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
		// Holds AsyncTask's background work until runAll, so the test sees the placeholder state
		// first.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		ImageView thumb = (ImageView) grid(open()).getChildAt(0).findViewById(R.id.ivThumb);
		// Before the background runs, the row shows the task's AsyncDrawable and nothing is cached
		// yet.
		assertTrue(thumb.getDrawable() instanceof BitmapWorkerTask.AsyncDrawable);
		assertNull(CacheActivity.getBitmapFromMemCache(path));
		// runAll runs doInBackground, which caches the frame under the path; idling the main
		// looper then delivers onPostExecute, which sets the bitmap because the view still shows
		// that task's drawable.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap cached = CacheActivity.getBitmapFromMemCache(path);
		assertEquals(64, cached.getWidth());
		assertSame(cached, ((BitmapDrawable) thumb.getDrawable()).getBitmap());

		// On a second open the row shows the very same cached Bitmap object at once, without the
		// executor being run again.
		ImageView again = (ImageView) grid(open()).getChildAt(0).findViewById(R.id.ivThumb);
		assertSame(cached, ((BitmapDrawable) again.getDrawable()).getBitmap());
	}

	@Test
	public void tappingAThumbnailPlaysTheVideo() throws Exception {
		String path = Host.file(new File(dir, "play.mp4"), 100).getAbsolutePath();
		CreatedVideoList list = open();
		grid(list).getChildAt(0).findViewById(R.id.ivThumb).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The tap hands the full path to the player under "video_path".
		assertEquals(path, intent.getStringExtra("video_path"));

		ActivityController<PlayVideoActivity> screen = Robolectric
				.buildActivity(PlayVideoActivity.class, intent).setup();
		PlayVideoActivity play = screen.get();
		// The header shows only the file name.
		assertEquals("play.mp4", ((TextView) play.findViewById(R.id.tvHeader)).getText());
		VideoView videoView = (VideoView) play.findViewById(R.id.videoView);
		ShadowVideoView video = shadowOf(videoView);
		assertEquals(path, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// 125400 ms is 125 whole seconds, which reads "2:05" as minutes and seconds.
		video.setDuration(125400);

		View playPause = play.findViewById(R.id.btnPlaypause);
		// Selected means playing.
		assertTrue(playPause.isSelected());
		videoView.seekTo(12000); // the player has played 12 s
		// After 100 ms of looper time the label has refreshed to position / duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView time = (TextView) play.findViewById(R.id.tvDuration);
		assertEquals("0:12 / 2:05", time.getText());
		// Pausing, seeking to 0 while paused, then resuming must put the player back at the 12 s
		// where pause left it.
		playPause.performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertFalse(playPause.isSelected());
		videoView.seekTo(0);
		playPause.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(playPause.isSelected());
		assertEquals(12000, videoView.getCurrentPosition());
		videoView.seekTo(30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("0:30 / 2:05", time.getText());

		SeekBar seekBar = (SeekBar) play.findViewById(R.id.sbVideo);
		// Moving the bar to 50 puts the player at 62000 ms, and the next refresh shows 1:02.
		seekBar.setProgress(50);
		play.onStopTrackingTouch(seekBar);
		assertEquals(62000, videoView.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("1:02 / 2:05", time.getText());

		// Stop resets the state, so the next play starts again from 0.
		play.findViewById(R.id.btnStop).performClick();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertFalse(playPause.isSelected());
		playPause.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(playPause.isSelected());
		assertEquals(0, videoView.getCurrentPosition());

		// After the screen is destroyed, the label keeps the empty text for 200 ms, so the
		// periodic refresh has stopped.
		screen.pause().stop().destroy();
		time.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("", time.getText().toString());
	}

	/**
	 * Set by openTwo; read by actions and by the long-press lambdas.
	 */
	private CreatedVideoList list;

	/** Runs each action of the dialog that the long press opens on a.mp4. */
	private void actions(Runnable longPress) throws Exception {
		File video = new File(dir, "a.mp4");
		// Each step calls longPress again to open a new dialog before choosing an entry.
		longPress.run();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlViewVideo).performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(video), view.getData());
		assertEquals("video/*", view.getType());

		longPress.run();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlShareVideo).performClick();
		// Sharing is wrapped in a chooser whose inner SEND intent carries the file's URI as the
		// stream.
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress.run();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlDeleteVideo).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("a.mp4",
				((TextView) confirm.findViewById(R.id.tv_file_name)).getText().toString());
		// The confirm dialog shows the short size of the 3000 bytes that openTwo wrote.
		assertEquals(Formatter.formatShortFileSize(list, 3000),
				((TextView) confirm.findViewById(R.id.tv_file_size)).getText().toString());
		// Cancel must keep the file and both rows.
		confirm.findViewById(R.id.btn_cancel).performClick();
		assertTrue(video.exists());
		assertEquals(2, grid(list).getAdapter().getCount());

		longPress.run();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlDeleteVideo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		assertFalse(video.exists());
		// After the delete the grid refreshes on the main looper and lists only b.mp4.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[b.mp4 " + Formatter.formatFileSize(list, 10) + "]",
				names(grid(list)).toString());
	}

	/** Lists a.mp4 and b.mp4, and returns the row of a.mp4. */
	private int openTwo() throws Exception {
		Host.file(new File(dir, "a.mp4"), 3000);
		Host.file(new File(dir, "b.mp4"), 10);
		list = open();
		// Row order is not assumed; the index of a.mp4 is read from the rows shown.
		return names(grid(list)).get(0).startsWith("a.mp4") ? 0 : 1;
	}

	@Test
	public void longPressOnAThumbnailViewsSharesAndDeletes() throws Exception {
		final int row = openTwo();
		actions(() -> {
			View thumb = grid(list).getChildAt(row).findViewById(R.id.ivThumb);
			// A real long press: down, wait past the long-press timeout, then up at the same
			// point.
			thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(
					Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
			thumb.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idle();
			// Exactly one dialog is showing and no activity was started, so the long press opened
			// the dialog and did not play the video the way a tap does.
			assertEquals(1, ShadowDialog.getShownDialogs().stream()
					.filter(Dialog::isShowing).count());
			assertNull(shadowOf(list).peekNextStartedActivity());
		});
	}

	@Test
	public void longPressOnAGridItemViewsSharesAndDeletes() throws Exception {
		final int row = openTwo();
		final GridView grid = grid(list);
		// Calls the grid's long-click listener directly, with the row as both position and id.
		actions(() -> grid.getOnItemLongClickListener().onItemLongClick(grid,
				grid.getChildAt(row), row, row));
	}
}
