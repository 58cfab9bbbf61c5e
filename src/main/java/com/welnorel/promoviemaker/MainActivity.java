/*
 * Runs the app's main menu screen. On creation it requests a full-screen interstitial ad that
 * shows itself once loaded, fills the banner ad, and wires the buttons. The buttons open a store
 * search, the photo-ordering screen, the saved-video list or the share sheet. Starting a new video
 * is allowed only when external storage has more than 15 MB free; otherwise a dialog explains why
 * nothing happened.
 */
package com.welnorel.promoviemaker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welnorel.promoviemaker.util.Utility;

import java.io.File;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainActivity extends Activity implements View.OnClickListener {

	File AudioFile;
	private TextView tvHeader;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// loadAd looks up the banner view, so it must run after setContentView on the line above.
		loadAd();
		bindView();
		addListner();
	}

	private void bindView() {
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		Utility.setHeaderFont(this, tvHeader);
	}

	private void addListner() {
		findViewById(R.id.imgGetMore).setOnClickListener(new View.OnClickListener() {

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
		findViewById(R.id.btnCreateVideo).setOnClickListener(this);
		findViewById(R.id.btnViewVideo).setOnClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
	}

	/**
	 * Load ads
	 */
	private void loadAd() {
		// The interstitial is local to each call, so every loadAd call builds and requests a new
		// one.
		final InterstitialAd interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		// Interstitial ad unit be initialized with the
		// loadAd() method.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		// Set an AdListener for the InterstitialAd.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the ad as soon as it is ready, so each loadAd call can end with a
				// full-screen ad over the current screen.
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

		});
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
	}

	/**
	 * Whether more than minBytes bytes are free: free blocks times block size.
	 */
	protected static boolean isMemorySizeAvailableAndroid(long minBytes) {
		// If anything here throws, such as an unreadable storage path, the method falls through
		// and returns false, so Create Video shows the memory-full dialog.
		try {
			long availableBytes = 0;
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long-returning StatFs getters exist only from API 18, so older devices use the
			// int getters instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBytes += stat.getAvailableBlocksLong()
						* stat.getBlockSizeLong();
			} else {
				// The cast to long happens before the multiply so the product cannot overflow int:
				// 2,000,000 blocks × 4096 bytes = 8,192,000,000, which is past the int maximum.
				availableBytes += (long) stat.getAvailableBlocks()
						* stat.getBlockSize();
			}

			// Strictly greater: exactly minBytes free bytes counts as not enough.
			return availableBytes > minBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetMore:
			Intent intentG = new Intent(Intent.ACTION_VIEW);
			intentG.setData(Uri.parse("market://search?q=pub:Amazing+Apps+lnc"));
			try {
				startActivity(intentG);
			} catch (ActivityNotFoundException e) {
				// No app on the device opens market links.
				e.printStackTrace();
			}
			// Requests another interstitial after the store intent is sent, even if no app could
			// open it.
			loadAd();
			break;
		case R.id.btnCreateVideo:

			// check sd card space (15 MB)
			if (isMemorySizeAvailableAndroid(15728640L)) {
				Intent intent = new Intent(getApplicationContext(),
						ListPhotoDragDropActivity.class);
				startActivity(intent);
			} else {
				final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
						this);
				mAlertDialog.setTitle(getString(R.string.memory_is_full));
				mAlertDialog.setMessage(getString(R.string.min_sdcard_size));
				// The OK button does nothing beyond dismissing the dialog, so the user stays on
				// the menu.
				mAlertDialog.setNeutralButton(
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {

							}
						});
				mAlertDialog.show();
			}

			break;
		case R.id.btnViewVideo:
			Intent intent = new Intent(getApplicationContext(),
					CreatedVideoList.class);
			startActivity(intent);
			break;
		case R.id.btnShare:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The shared text ends with a store listing address built from this app's package
			// name.
			shareIntent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"Get free  " + getString(R.string.app_name)
							+ " at here : https://play.google.com/store/apps/details?id="
							+ getPackageName());
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			loadAd();
			break;
		// The imgGetMore image has its own listener, so its clicks never reach this switch.
		default:
			break;
		}
	}

}
