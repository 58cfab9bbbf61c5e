/*
 * Checks the screen that builds a video from photos. Opened from the main screen's Create Video,
 * it asks PickGalleryImgsActivity for photos at once with request code 144. Tests stand in for the
 * picker with receiveResult, returning JPEGs filled with one named colour each, so Host.frames can
 * read a saved mp4 back as a list of colours. Picked photos are copied into the temp working
 * folder as numbered img files and shown in the drag grid. Saving writes the mp4 into project_dir,
 * moves the photos into a folder named after the movie, and opens the preview for a result.
 * Host.await waits for results that arrive after the click returns.
 */
package com.welnorel.promoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welnorel.promoviemaker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoDragDropActivityTest {

	private File photos;
	private File temp;
	private ListPhotoDragDropActivity builder;
	private GridView grid;
	private Intent picker;

	@Before
	public void setUp() {
		Host.clearStorage();
		// Source photos live in DCIM; temp is the working folder that copies go into.
		photos = new File(Environment.getExternalStorageDirectory(), "DCIM");
		temp = new File(Utils.hidden_video_files, "temp");
	}

	/** Opens the builder as the main screen's Create Video does; it asks the picker at once. */
	void open() {
		// StatFs for external storage reports 100000 total, free and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000,
				100000);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnCreateVideo).performClick();
		builder = Robolectric.buildActivity(ListPhotoDragDropActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		grid = (GridView) builder.findViewById(R.id.drag_grid);
		IntentForResult pick = shadowOf(builder).getNextStartedActivityForResult();
		// 144 is the request code the picker result must come back under.
		assertEquals(144, pick.requestCode);
		assertEquals(PickGalleryImgsActivity.class.getName(),
				pick.intent.getComponent().getClassName());
		picker = pick.intent;
		// Drains the queue, so a test's later getNextStartedActivityForResult sees only what the
		// screen starts afterwards.
		while (shadowOf(builder).getNextStartedActivityForResult() != null) {
			// The main screen's start of this screen is no result to wait for.
		}
	}

	/** Plays the picker returning these photos, made in these colours. */
	void pick(String... colors) throws Exception {
		String[] paths = new String[colors.length];
		for (int i = 0; i < colors.length; i++) {
			// For example, "red" gives DCIM/red.jpg, 64x48 and all red; Color.parseColor reads
			// these names.
			paths[i] = Host.jpeg(new File(photos, colors[i] + ".jpg"), Color.parseColor(colors[i]),
					64, 48).getPath();
		}
		// Waits for both the adapter count and the laid-out rows to reach the old count plus the
		// new picks.
		final int count = grid.getAdapter().getCount() + colors.length;
		// The picker returns its paths as a string array under "pickedImagesKey".
		shadowOf(builder).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("pickedImagesKey", paths));
		Host.await(() -> grid.getAdapter().getCount() == count && grid.getChildCount() == count);
	}

	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(new File((String) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private String name() {
		return ((EditText) builder.findViewById(R.id.edtDocName)).getText().toString();
	}

	/** Saves, and waits for the preview that a finished save opens. */
	Intent save() throws Exception {
		builder.findViewById(R.id.ivSave).performClick();
		// Peek only waits for the preview; the get that follows takes it off the queue.
		Host.await(() -> shadowOf(builder).peekNextStartedActivityForResult() != null);
		return shadowOf(builder).getNextStartedActivityForResult().intent;
	}

	@Test
	public void copiesEachPickNumberingOnAndNamesTheMovie() throws Exception {
		open();
		assertEquals("My Movie", name());
		pick("red", "green");
		builder.findViewById(R.id.ivTakePicFromGallery).performClick();
		picker = shadowOf(builder).getNextStartedActivityForResult().intent;
		pick("blue");
		// Numbering carries on across picks: the second pick's blue becomes img00000002, not
		// img00000000, always with eight digits.
		assertEquals(Arrays.asList("img00000000.jpg", "img00000001.jpg", "img00000002.jpg"),
				shown());
		assertEquals(Arrays.asList("img00000000.jpg", "img00000001.jpg", "img00000002.jpg"),
				Arrays.asList(temp.list()).stream().sorted().toList());
		// The copy has the same length as its source.
		assertEquals(new File(photos, "blue.jpg").length(),
				new File(temp, "img00000002.jpg").length());
	}

	@Test
	public void defaultNameTakesTheFirstFreeNumberAndClearEmptiesIt() throws Exception {
		// With "My Movie" and "My Movie(1)" taken, the default is "My Movie(2)".
		Host.file(new File(Utils.project_dir, "My Movie.mp4"), 1);
		Host.file(new File(Utils.project_dir, "My Movie(1).mp4"), 1);
		open();
		assertEquals("My Movie(2)", name());
		builder.findViewById(R.id.ivClearText).performClick();
		assertEquals("", name());
	}

	@Test
	public void cancellingTheFirstPickerOrBackClosesWithoutSaving() throws Exception {
		open();
		// Cancelling the first picker finishes the screen.
		shadowOf(builder).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(builder.isFinishing());

		open();
		pick("red");
		// Back with a photo picked finishes without writing any mp4.
		builder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertTrue(builder.isFinishing());
		assertFalse(new File(Utils.project_dir, "My Movie.mp4").exists());
	}

	/**
	 * Touches the cell's centre in grid coordinates, at the current uptime.
	 */
	private static MotionEvent touch(int action, View cell) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
	}

	@Test
	public void longPressAndDragMovesAPhotoAndTheVideoFollows() throws Exception {
		open();
		pick("red", "green", "blue");
		// A long press on the third cell and one move onto the first call move(2, 0): [0, 1, 2]
		// loses 2 to give [0, 1], then 2 is put back at 0, giving [2, 0, 1].
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid.getChildAt(2)));
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid.getChildAt(0)));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid.getChildAt(0)));
		assertEquals(Arrays.asList("img00000002.jpg", "img00000000.jpg", "img00000001.jpg"),
				shown());

		Intent preview = save();
		List<String> frames = Host.frames(new File(preview.getStringExtra("video_path")));
		// Each photo gives three frames; subList skips the frame-size entry.
		assertEquals(Arrays.asList("blue", "blue", "blue", "red", "red", "red", "green",
				"green", "green"), frames.subList(1, frames.size()));

		// After the preview comes back cancelled, the grid again lists the files in name order.
		shadowOf(builder).receiveResult(preview, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("img00000000.jpg", "img00000001.jpg", "img00000002.jpg"),
				shown());
	}

	@Test
	public void deleteTakesAPhotoOutAndItsFileGoesOnSave() throws Exception {
		open();
		pick("red", "green");
		// Deleting removes the photo from the grid, but its file stays until the save.
		grid.getChildAt(0).findViewById(R.id.listphoto_delete).performClick();
		assertEquals(Arrays.asList("img00000001.jpg"), shown());
		File deleted = new File(temp, "img00000000.jpg");
		assertTrue(deleted.exists());

		List<String> frames = Host.frames(new File(save().getStringExtra("video_path")));
		// Only the green photo reaches the video, and the movie's folder holds a single photo
		// numbered from zero.
		assertEquals(Arrays.asList("green", "green", "green"), frames.subList(1, frames.size()));
		assertEquals(Arrays.asList("img00000000.jpg"),
				Arrays.asList(new File(Utils.hidden_video_files, "My Movie").list()));
	}

	@Test
	public void saveWritesTheMp4InGridOrderAndOpensThePreview() throws Exception {
		open();
		pick("red", "green");
		Intent preview = save();
		// The progress dialog carried the saving message and is closed once the save is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(builder.getString(R.string.saving),
				((TextView) progress.findViewById(R.id.tvPdMessage)).getText().toString());
		assertFalse(progress.isShowing());
		assertEquals(builder.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

		assertEquals(PriviewVideoActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("My Movie", preview.getStringExtra("video_name"));
		File mp4 = new File(Utils.project_dir, "My Movie.mp4");
		assertEquals(mp4.getAbsolutePath(), preview.getStringExtra("video_path"));
		// The frames are 320x470, three per photo, in grid order.
		assertEquals(Arrays.asList("320x470", "red", "red", "red", "green", "green", "green"),
				Host.frames(mp4));
		// The temp folder is gone, and its photos now sit in the folder named after the movie.
		assertFalse(temp.exists());
		assertEquals(Arrays.asList("img00000000.jpg", "img00000001.jpg"), Arrays.asList(
				new File(Utils.hidden_video_files, "My Movie").list()).stream().sorted().toList());
	}

	@Test
	public void aSaveThatFailsSaysSoAndKeepsThePhotos() throws Exception {
		open();
		pick("red", "green", "blue");
		// A 280-character name, "Summer " 40 times, is expected to make the save fail.
		String tooLong = "Summer ".repeat(40);
		((EditText) builder.findViewById(R.id.edtDocName)).setText(tooLong);
		builder.findViewById(R.id.ivSave).performClick();
		// Waits for the progress dialog to close.
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(tooLong + " could not be saved", ShadowToast.getTextOfLatestToast());
		// A failed save opens no preview and leaves temp and the grid as they were.
		assertNull(shadowOf(builder).getNextStartedActivityForResult());
		List<String> photos = Arrays.asList("img00000000.jpg", "img00000001.jpg", "img00000002.jpg");
		assertEquals(photos, Arrays.asList(temp.list()).stream().sorted().toList());
		assertEquals(photos, shown());
	}

	@Test
	public void saveNeedsPhotosAndANameNotTaken() throws Exception {
		open();
		builder.findViewById(R.id.ivSave).performClick();
		// Saving with no photos only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Select Few images"));

		pick("red");
		// The name counts as taken because its working folder exists, even with no mp4 of that
		// name.
		new File(Utils.hidden_video_files, "Taken").mkdirs();
		((EditText) builder.findViewById(R.id.edtDocName)).setText("Taken");
		builder.findViewById(R.id.ivSave).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Taken already exist!"));
		// No progress dialog opened at all, and no mp4 was written.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(Utils.project_dir, "Taken.mp4").exists());
	}
}
