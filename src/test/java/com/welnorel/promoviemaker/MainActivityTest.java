/*
 * Robolectric tests of the home screen. Each test clicks a view and inspects the intent the
 * activity started next, or the dialog it showed when nothing started. Free space on external
 * storage is faked through ShadowStatFs before the create-video clicks, because that button checks
 * for room before it moves on.
 */
package com.welnorel.promoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own created, started
	 * and resumed activity.
	 */
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	/**
	 * Returns null when the click started nothing. getNextStartedActivity takes the intent off the
	 * shadow's queue, so each started intent is seen once.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers 100000 total blocks, 0 free blocks and bytes / BLOCK_SIZE available blocks. The
	 * integer division rounds down, so less than one block counts as no room at all.
	 */
	private static void freeBytes(long bytes) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0,
				(int) (bytes / ShadowStatFs.BLOCK_SIZE));
	}

	@Test
	public void opensWithHeaderFontAndBanner() {
		TextView header = (TextView) activity.findViewById(R.id.tvHeader);
		assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO-BLACK.TTF"),
				header.getTypeface());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void createVideoWithRoomStartsTheBuilder() {
		// 16 MiB, one MiB above the boundary probed in the next test.
		freeBytes(16L * 1024 * 1024);
		assertEquals(ListPhotoDragDropActivity.class.getName(),
				click(R.id.btnCreateVideo).getComponent().getClassName());
	}

	@Test
	public void createVideoWithExactly15MbFreeOnlyWarns() {
		// 15728640 is 15 × 1024 × 1024. At exactly this amount nothing starts, so the activity
		// needs strictly more than 15 MiB to open the builder.
		freeBytes(15728640L);
		assertNull(click(R.id.btnCreateVideo));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.memory_is_full),
				shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.min_sdcard_size),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void viewVideoOpensTheList() {
		assertEquals(CreatedVideoList.class.getName(),
				click(R.id.btnViewVideo).getComponent().getClassName());
	}

	@Test
	public void shareSendsTheStoreLink() {
		Intent share = click(R.id.btnShare);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// Passing the text as the failure message shows the whole share text when the check fails.
		assertTrue(text, text.contains(activity.getString(R.string.app_name)));
		assertTrue(text, text.endsWith(
				"https://play.google.com/store/apps/details?id=com.welnorel.promoviemaker"));
	}

	@Test
	public void getMoreOpensTheMarketSearch() {
		// The button and the image beside it must both lead to the same search. Each click's
		// intent is read and consumed separately.
		for (int id : new int[] { R.id.btnGetMore, R.id.imgGetMore }) {
			Intent market = click(id);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://search?q=pub:Amazing+Apps+lnc", market.getDataString());
		}
	}
}
