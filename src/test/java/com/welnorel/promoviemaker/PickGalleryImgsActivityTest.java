/*
 * Robolectric tests of the photo picker as the movie builder opens it. setUp registers the SQLite
 * media provider, writes five coloured JPEGs under external storage with their rows and taking
 * dates, then replays the builder's startActivityForResult intent into the picker. Tests wait for
 * the background load with loaded(). They then find the k-th photo cell with tap(), skipping
 * headers and blanks, and advance the main looper so the fly and fade animations finish. Finally
 * they read the strip of selected thumbnails back as path tags. The grid is checked as three
 * columns, the row width the expected cell lists and the row arithmetic rely on.
 */
package com.welnorel.promoviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import devicemedia.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickGalleryImgsActivityTest {

	private File root;
	private File holidayOld, holidayNew, pet, top;
	private PickGalleryImgsActivity picker;
	private GridView grid;
	/**
	 * The container of selected thumbnails. Its last child is not a thumbnail, so strip() leaves
	 * it out.
	 */
	private ViewGroup strip;

	/** Writes a photo and adds its row, as the media scanner would. */
	private File photo(String path, int color, long dateTaken) throws Exception {
		// Each photo has one solid colour, so a grid cell can later be identified by a single
		// pixel.
		File file = Host.jpeg(new File(root, path), color, 40, 30);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The taking date orders photos inside a folder. Here h2 (3000) is newer than h1 (1000).
		row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** Opens the picker as the movie builder does, on a library of five photos. */
	@Before
	public void setUp() throws Exception {
		Host.clearStorage();
		root = Environment.getExternalStorageDirectory();
		// Must be registered before photo() inserts rows, since the inserts go through this
		// provider under authority "media".
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		holidayOld = photo("Holiday/h1.jpg", Color.RED, 1000);
		holidayNew = photo("Holiday/h2.jpg", Color.GREEN, 3000);
		pet = photo("Pets/p1.jpg", Color.BLUE, 2000);
		top = photo("top.jpg", Color.BLACK, 4000);
		// The picker is expected to leave this folder out: white never appears in the grid test's
		// expected cells.
		photo("AutoChangeLW/cam.jpg", Color.WHITE, 5000);

		Activity builder = Robolectric.setupActivity(ListPhotoDragDropActivity.class);
		// Reusing the builder's own request gives the picker exactly the extras the builder sends.
		Intent intent = shadowOf(builder).getNextStartedActivityForResult().intent;
		picker = Robolectric.buildActivity(PickGalleryImgsActivity.class, intent).setup().get();
		grid = (GridView) picker.findViewById(R.id.grid);
		strip = (ViewGroup) picker.findViewById(R.id.llSelctedImgContainerForActGrid);
	}

	private void loaded() throws Exception {
		// The adapter is set and cells laid out only once the background load has finished, so
		// this polls until both are true.
		Host.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
	}

	@Test
	public void showsEachFolderNewestFirstThenTheRootPhotos() throws Exception {
		// The progress dialog is captured while the load is still running. It must be hidden once
		// the grid is filled.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(picker.getString(R.string.fetch_images),
				((TextView) progress.findViewById(R.id.tvPdTitle)).getText().toString());
		loaded();
		assertFalse(progress.isShowing());

		ListAdapter adapter = grid.getAdapter();
		List<String> cells = new ArrayList<String>();
		// Enabled cells are photos, INVISIBLE ones are row blanks, and the rest are section
		// headers.
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			if (adapter.isEnabled(i)) {
				final ImageView image = (ImageView) cell.findViewById(R.id.image);
				Host.await(() -> pixel(image) != 0xFFBDBDBD); // empty_photo until loaded
				cells.add(Host.color(pixel(image)));
			} else if (cell.getVisibility() == View.INVISIBLE) {
				cells.add(""); // a blank that keeps a row of photos at their height
			} else {
				cells.add(((TextView) cell.findViewById(R.id.header)).getText().toString());
			}
		}
		// With three columns, the "Holiday" header fills a row with two blanks. Then come green
		// (taken 3000) before red (taken 1000), and one blank to close the row. "Pets" follows the
		// same pattern with blue. The root photos come last under "sdcard".
		assertEquals(Arrays.asList("Holiday", "", "", "green", "red", "", "Pets", "", "",
				"blue", "", "", "sdcard", "", "", "black"), cells);
	}

	@Test
	public void rowsDoNotOverlap() throws Exception {
		loaded();
		for (int i = 0; i < grid.getChildCount(); i++) {
			for (int j = 0; j < grid.getChildCount(); j++) {
				// A child index maps to an adapter position by adding the first visible position.
				int a = grid.getFirstVisiblePosition() + i;
				int b = grid.getFirstVisiblePosition() + j;
				// Dividing by 3 gives the row. For every photo a and any cell b on a later row, b
				// must start at or below a's bottom.
				if (grid.getAdapter().isEnabled(a) && b / 3 > a / 3) {
					assertTrue(a + " over " + b,
							grid.getChildAt(j).getTop() >= grid.getChildAt(i).getBottom());
				}
			}
		}
	}

	private static int pixel(ImageView image) {
		// Reads pixel (1,1) of the cell's bitmap. The cell must hold a BitmapDrawable by then.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** Taps the k-th photo of the grid and lets its copy fly to the strip. */
	private void tap(int k) throws Exception {
		ListAdapter adapter = grid.getAdapter();
		int position = -1;
		// Both counters start at -1. Each pass moves one position forward and counts it if it is a
		// photo, stopping when the count reaches k. With the grid above, k = 0 stops at position 3
		// (green), 1 at 4 (red), 2 at 9 (blue) and 3 at 15 (black).
		for (int photos = -1; photos < k;) {
			if (adapter.isEnabled(++position)) {
				photos++;
			}
		}
		grid.setSelection(position);
		// Scrolling only queues a layout, so the looper runs 50 ms before the cell is looked up
		// among the children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell, position, adapter.getItemId(position));
	}

	private void fly() {
		// 600 ms carries the main looper past the flight. After that the flying copy has left
		// rl_main and the thumbnail is in the strip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The paths the strip's thumbnails stand for, hidden ones included, in strip order. */
	private List<String> strip() {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount() - 1; i++) {
			// The tag holds the photo's path. " gone" marks a thumbnail that was removed but is
			// still a child of the strip.
			paths.add(strip.getChildAt(i).getTag() + (strip.getChildAt(i).getVisibility()
					== View.GONE ? " gone" : ""));
		}
		return paths;
	}

	@Test
	public void tapFliesAPhotoToTheStripAndRemoveFadesItOut() throws Exception {
		loaded();
		ViewGroup flying = (ViewGroup) picker.findViewById(R.id.rl_main);
		tap(0);
		// While the copy is in the air, the strip is still empty.
		assertEquals(1, flying.getChildCount());
		assertEquals(Arrays.asList(), strip());
		fly();
		assertEquals(0, flying.getChildCount());
		assertEquals(Arrays.asList(holidayNew.getPath()), strip());

		strip.getChildAt(0).findViewById(R.id.ivRemoveSelectedImgForSelImgInflater)
				.performClick();
		// The removed thumbnail is still visible right after the click. Only after its 400 ms
		// fade-out is it GONE, and it stays a child.
		assertEquals(Arrays.asList(holidayNew.getPath()), strip());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Arrays.asList(holidayNew.getPath() + " gone"), strip());
	}

	@Test
	public void confirmReturnsTheStripInItsOrder() throws Exception {
		loaded();
		tap(3);
		fly();
		tap(1);
		fly();
		tap(2);
		fly();
		// At this point the strip holds black, red and blue, so child 1 is holidayOld.
		strip.getChildAt(1).findViewById(R.id.ivRemoveSelectedImgForSelImgInflater)
				.performClick();
		// Lets the removal's fade finish before confirming.
		fly();

		picker.findViewById(R.id.ivConfirm).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result follows strip order, not grid order, and leaves out the thumbnail that faded
		// out.
		assertArrayEquals(new String[] { top.getPath(), pet.getPath() },
				shadowOf(picker).getResultIntent().getStringArrayExtra("pickedImagesKey"));
	}

	@Test
	public void cameraPhotoJoinsTheStrip() throws Exception {
		loaded();
		picker.findViewById(R.id.ivTakePicFromCamera).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picker names the file the camera should write. A later test step puts the photo
		// there itself.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(output.getPath());
		assertTrue(shot.getName(), shot.getName().endsWith(".jpg"));

		Host.jpeg(shot, Color.YELLOW, 60, 40);
		// The result intent is empty, so the picker must take the photo from the output path it
		// chose.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
		fly();
		assertEquals(Arrays.asList(shot.getPath()), strip());
	}
}
