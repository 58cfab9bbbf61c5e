/*
 * Lets the user pick images from the device's photo store, or take a new photo, and returns the
 * chosen file paths to the calling activity. onCreate requests an interstitial ad and sets up the
 * image loader. It then starts a background scan in selectImage that fills the parallel lists
 * alAllImgs, alHeaderName and alHeaderPosition; when the scan ends, it messages the handler, which
 * dismisses the progress dialog and builds the sectioned grid in initControls. Tapped grid items,
 * and camera shots returned through onActivityResult, fly as thumbnails into a horizontal strip.
 * They share the counters index and animIndex, the start coordinates and alListOfView. Confirming
 * collects the paths of the strip items still visible.
 */
package com.welnorel.promoviemaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnorel.promoviemaker.update.ProgressWheel;
import com.welnorel.promoviemaker.util.FileUtils;
import com.welnorel.promoviemaker.util.Utility;
import com.welnorel.promoviemaker.util.Utils;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;
import dev.dworks.libs.astickyheader.ui.PinnedSectionGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("DefaultLocale") 
public class PickGalleryImgsActivity extends CacheActivity  implements OnClickListener{

	/**
	 * Full screen size in pixels, set in init: a quarter of the width sizes each strip thumbnail,
	 * and the height sets how far a flying copy travels down.
	 */
	private int displayWidth, displayHeight;
	private RelativeLayout rl_main;
	private LinearLayout llContainer;
	private HorizontalScrollView hvContainer;
	/**
	 * Strip item views in the order their fly-in animations finished. A remove button's tag is its
	 * item's position here, so entries are only added. The list is static and init replaces it on
	 * each create.
	 */
	private static ArrayList<View> alListOfView;

	/**
	 * Written by getOutputMediaFile just before the camera is launched and read back by
	 * addCameraPick when the camera result arrives.
	 */
	public static String selectedMediaBitmapPath = null;

	/** variable for inflater view */

	// index for imageview in selected_img_inflater
	private int  index = 0;
	/**
	 * Strip items added minus those removed. It picks the horizontal landing slot of the next
	 * flying copy, capped at slot 3. index, by contrast, only grows.
	 */
	private int  animIndex = 0;
	private ImageView iv;
	/**
	 * Top-left of the flying copy inside rl_main. On API 10 and below it comes from the last touch
	 * on rl_main; on newer versions it comes from the tapped grid cell's position.
	 */
	private int cordinat_x,cordinat_y;
	/**
	 * Square side of a thumbnail, set on each add. finalHeight is then reused for the vertical
	 * offset of the landing spot.
	 */
	int finalHeight, finalWidth;

	private ImageAdapter mAdapter;
	/** List of all images path */
	private ArrayList<String> alAllImgs;

	private ProgressDialog progressDialog; 
	/**
	 * Subtracted from the vertical distance a flying copy travels; starts at 0.
	 */
	int footerHeight = 0;

	/**
	 * False when SECONDARY_STORAGE is unset; selectImage then stops after scanning the primary
	 * storage root.
	 */
	boolean isExtnalAvailable = true;
	/** Interface for loading images */
	private ImageLoader imageLoader;
	private  SimpleSectionedGridAdapter simpleSectionedGridAdapter;
	/**
	 * One entry per header, built in initControls from the alHeaderPosition and alHeaderName
	 * pairs.
	 */
	private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();
	private PinnedSectionGridView grid;

	/**
	 * Read once when the class loads; null if the environment variable is absent.
	 */
	static String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");



	/**
	 * alHeaderName and alHeaderPosition run in parallel: header i names a folder whose first image
	 * sits at index alHeaderPosition[i] of alAllImgs. alExtraImgs holds images lying directly in a
	 * storage root.
	 */
	private ArrayList<String> arrayListOfItems,alHeaderName, alExtraImgs;
	private ArrayList<Integer> alHeaderPosition;
	/** String array to check whether folder is from default or external */
	private String[] defualtFolder,defualtSdcardArray,extenalDefualtFolder;

	/**
	 * imageLoader must exist before the grid is bound. BindView and Listener finish before the
	 * handler runs, because the scan's message is queued on the main thread, which is still busy
	 * inside onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid);

		loadAd();
		// Init ImageLoad
		loadImageLoader();

		init();

		BindView();

		Listener();
	}
	@SuppressLint("NewApi")
	private void init() {

		// Set width and height of  display
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// getRealSize needs API 17. Older versions fall back to the Display's own width and
		// height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			display.getRealSize(size);

			displayWidth = size.x;
			displayHeight = size.y;
		} else {
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
		}

		// Init list of view to be displayed on image
		alListOfView = new ArrayList<View>();

		// Get the default Directory of the device
		defualtFolder = Environment.getExternalStorageDirectory().getAbsolutePath().split("/");

		// The root path is split on "/". For example, "/storage/emulated/0" gives ["", "storage",
		// "emulated", "0"]; the leading empty segment comes from the leading slash.
		if (rawSecondaryStoragesStr != null) {

			extenalDefualtFolder = rawSecondaryStoragesStr.split("/");
		}else{
			isExtnalAvailable = false;
		}
		progressDialog = new ProgressDialog(this,R.style.dialog);
		// The no-title feature is requested before show() and setContentView, because a window
		// feature has to be requested before the dialog's content is set.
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
		tvPdTitle.setText(getString(R.string.fetch_images));
		tvPdMessage.setText(getString(R.string.please_wait));
		Utility.setHeaderFont(this, tvPdTitle);
		Utility.setFont(this, tvPdMessage);
		// Not cancelable, so the dialog stays up until the handler dismisses it after the scan.
		progressDialog.setCancelable(false);

		progressDialog.setProgress(0);

		// The MediaStore scan runs off the main thread. The lists it fills are read on the main
		// thread only after the handler receives message 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Passes the last root segment, used as the LIKE filter, together with the whole
				// segment array.
				selectImage(defualtFolder[defualtFolder.length-1],defualtFolder);
				handler.sendEmptyMessage(0);
			}
		}).start();


	}



	private void BindView() {


		// These views are used later by initControls, the thumbnail fly-in code and
		// createSelectedImgArray.
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		hvContainer = (HorizontalScrollView) findViewById(R.id.hvSelectedImgContainerForActGrid);
		llContainer = (LinearLayout) findViewById(R.id.llSelctedImgContainerForActGrid);
		grid = (PinnedSectionGridView) findViewById(R.id.grid);

	}

	@SuppressLint("ClickableViewAccessibility") 
	private void Listener() {
		// Returning false lets touches still reach the children. Coordinates are recorded only on
		// API 10 and below, where View.getX is not available to addViewWithAnimation.
		rl_main.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					cordinat_x=(int) event.getX();
					cordinat_y=(int) event.getY();
					Log.i("tag", "User touch at X:" + cordinat_x +" Y:" + cordinat_y);
				}
				return false;
			}
		});

		findViewById(R.id.ivConfirm).setOnClickListener(this);
		findViewById(R.id.ivTakePicFromCamera).setOnClickListener(this);

		findViewById(R.id.btnGetMore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentG = new Intent(Intent.ACTION_VIEW);
				// Opens a store search link; an ActivityNotFoundException is caught so the
				// activity keeps running.
				intentG.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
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
	 * The interstitial is shown as soon as it loads. A failed load is ignored.
	 */
	private void loadAd() {
		final InterstitialAd interstitial = new InterstitialAd(PickGalleryImgsActivity.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest1 = new AdRequest.Builder()
		.build();

		interstitial.loadAd(adRequest1);

		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// show the ad as soon as it loads
				if(interstitial != null && interstitial.isLoaded())
				{
					interstitial.show();
				} 
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

	}

	private void loadImageLoader() {

		try
		{
			// A hidden folder under the primary storage root is created and used for the unlimited
			// disk cache.
			final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();

			File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);

			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
			// EXACTLY scales decoded images to the target view size.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getBaseContext())
			.defaultDisplayImageOptions(defaultOptions)
			.diskCache(new UnlimitedDiscCache(cacheDir))
			.memoryCache(new WeakMemoryCache());
			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);

			// Both caches are cleared right after init, so each launch starts empty. Clearing the
			// disk cache deletes files, so it runs on a separate thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
				}
			}).start();
		}
		catch(Exception e){}


	}

	/**
	 * Appends to alAllImgs the path of every image containing a "/folderName/" segment, newest
	 * DATE_TAKEN first. The LIKE pattern matches the folder name at any depth. For "DCIM", both
	 * ".../0/DCIM/a.jpg" and ".../x/DCIM/b.jpg" match, and "_" or "%" in the name act as
	 * wildcards.
	 */
	public void mAddImgs(String folderName)
	{

		String[] columns = { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };

		Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				columns, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%/"+folderName+"/%" }, MediaStore.Images.Media.DATE_TAKEN+" DESC");

		// Rows are read by absolute position, in the query's date order.
		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);

			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			alAllImgs.add(imagecursor.getString(dataColumnIndex));


		}
		imagecursor.close();
	}
	/**
	 * Builds the sectioned image list for the grid. For each image under a storage root, the path
	 * segment right after the root names a folder, and each new folder adds one header and all of
	 * that folder's images. Images lying directly in the root are collected separately and
	 * appended last under one "sdcard" header. Pass 0 scans the primary root; pass 1 scans
	 * SECONDARY_STORAGE only when that variable was set.
	 */
	private File[] selectImage(String folderName,String[] place) {
		/** retrive only distinct folder name corresponding to actual path of images */

		arrayListOfItems = new ArrayList<String>();
		alHeaderName = new ArrayList<String>();
		alHeaderPosition = new ArrayList<Integer>();
		alAllImgs = new ArrayList<String>();
		alExtraImgs = new ArrayList<String>();
	

		// Folder names that already have a header, across both passes, so a folder seen again gets
		// no second header or second image load.
		ArrayList<String> alArrayList = new ArrayList<String>();

		// File for each headered folder, in header order; this list becomes the returned array.
		ArrayList<File> alListOfFile = new ArrayList<File>();
		boolean isLoopValid = true;

		// Pass 0 uses the primary root. Pass 1 swaps in the secondary root's segments, but when
		// isExtnalAvailable is false, isLoopValid (set at the end of pass 0) breaks out before
		// pass 1 queries anything.
		for(int i =0 ; i< 2; i++)
		{

			if(i == 1&&isExtnalAvailable)
			{
				folderName = extenalDefualtFolder[extenalDefualtFolder.length-1];
				place = extenalDefualtFolder;

			}
			if(!isLoopValid)
				break;

			String[] columns = { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };

			// Matches every image path containing "/<last root segment>/", e.g. "%/0/%" for
			// "/storage/emulated/0".
			Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					columns, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%/"+folderName+"/%" }, MediaStore.Images.Media.DATE_TAKEN+" DESC");

			for (int k = 0; k < imagecursor.getCount(); k++) {
				imagecursor.moveToPosition(k);
				int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// Skips the AutoChangeLW folder, where getOutputMediaFile stores camera shots, so
				// those photos never show in the grid.
				if(imagecursor.getString(dataColumnIndex).contains("AutoChangeLW"))
					continue;
				arrayListOfItems.add(imagecursor.getString(dataColumnIndex));



				// For example, "/storage/emulated/0/DCIM/Camera/a.jpg" splits into ["", "storage",
				// "emulated", "0", "DCIM", "Camera", "a.jpg"].
				String[] arryOfFolder = imagecursor.getString(dataColumnIndex).split("/");

				defualtSdcardArray = place;
				String defualtPath = null;

				// Rebuilds the root from its segments. The empty first segment yields
				// "//storage/emulated/0", which java.io.File normalizes to a single slash.
				for(int m = 0; m < defualtSdcardArray.length;m++)
				{
					if(m == 0)
						defualtPath  = "/"+defualtSdcardArray[0];
					else
						defualtPath += "/"+defualtSdcardArray[m];

				}

				// The segment at index place.length is the first one under the root: with a
				// 4-segment root, arryOfFolder[4] is "DCIM" in the example above. For an image
				// lying directly in the root, that segment is the file name itself.
				if(defualtSdcardArray.length < arryOfFolder.length)
				{
					File file = new File(defualtPath+"/"+arryOfFolder[defualtSdcardArray.length]);
					// The first image found in a folder triggers loading the whole folder through
					// mAddImgs. Later images of that folder are skipped because its name is
					// already in alArrayList.
					if(file.exists() &&!alArrayList.contains(arryOfFolder[defualtSdcardArray.length]))
					{
						// When FileUtils.isPicture accepts the segment, the image sits directly in
						// the root and is set aside for the final "sdcard" section.
						if(FileUtils.isPicture(arryOfFolder[defualtSdcardArray.length]))
						{
							alExtraImgs.add(imagecursor.getString(dataColumnIndex));
						}
						else {
							alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
							alListOfFile.add(file);
							alHeaderName.add(arryOfFolder[defualtSdcardArray.length]);
							// The header points at the next free index. For example, the first
							// folder gets 0, and if it added 12 images, the second folder's header
							// gets 12.
							alHeaderPosition.add(alAllImgs.size());
							// mAddImgs filters by folder name alone, so images in same-named
							// folders elsewhere land in this section too.
							mAddImgs(arryOfFolder[defualtSdcardArray.length]);
						}
					}
				}

			}
			imagecursor.close();
			// After pass 0 this decides whether pass 1 runs.
			isLoopValid = isExtnalAvailable;
		}
		// Root-level images come last under a single "sdcard" header, added only when at least one
		// exists. For example, with 30 folder images and 2 root images, the header sits at 30 and
		// the images at 30 and 31.
		for(int j = 0; j < alExtraImgs.size(); j++)
		{
			if(j==0)
			{
				alHeaderName.add("sdcard");
				alHeaderPosition.add(alAllImgs.size());
			}
			alAllImgs.add(alExtraImgs.get(j));
		}
		// The folder Files are returned in header order.
		File[] listOfFolder = alListOfFile.toArray(new File[alListOfFile.size()]);


		return listOfFolder;

	}
	/**
	 * Runs on the main thread once the scan is done. The PauseOnScrollListener pauses image
	 * loading while the grid scrolls or flings.
	 */
	private void initControls() {
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		grid.setOnScrollListener(listener);

		mAdapter = new ImageAdapter(PickGalleryImgsActivity.this);

		for(int i =0; i<alHeaderPosition.size();i++)
		{
			// Each section pairs a first-image index with its folder name, in scan order.
			sections.add(new SimpleSectionedGridAdapter.Section(alHeaderPosition.get(i),alHeaderName.get(i)));
		}
		// The sectioned adapter wraps ImageAdapter and adds the header cells from the sections
		// array.
		simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(this, mAdapter,
				R.layout.grid_item_header, R.id.header_layout, R.id.header);
		simpleSectionedGridAdapter.setGridView(grid);
		simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));
		grid.setAdapter(simpleSectionedGridAdapter);



		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// The id, not the grid position, indexes alAllImgs; ImageAdapter reports each
				// image's index as its id.
				addViewWithAnimation(view, (int) id);

			}
		});

	}

	@SuppressLint("InflateParams") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addViewWithAnimation(View view, int pos) {

		// On newer versions the start point is the tapped cell's position relative to its parent;
		// older versions keep the coordinates recorded by the rl_main touch listener.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			cordinat_x=(int) view.getX();
			cordinat_y=(int) view.getY();
		}
		File imgFile = new  File(alAllImgs.get(pos));
		Bitmap myBitmap = Utils.decodeFile(imgFile, 100);
		// If decoding returns null, nothing is added and the counters stay unchanged.
		if(myBitmap!=null)
		{
			final LayoutInflater in;
			in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The strip item is tagged with its absolute File; createSelectedImgArray later reads
			// the path from this tag.
			final View get_view = in.inflate(R.layout.selected_img_inflater, null);
			get_view.setTag(imgFile.getAbsoluteFile());


			iv = (ImageView) get_view.findViewById(R.id.ivSelectedImgForSelectedImgInflater);
			iv.setImageBitmap(myBitmap);
			RelativeLayout rl = (RelativeLayout) get_view.findViewById(R.id.rlSelectedContainerForSelImgInflater);
			ImageView ivRemove = (ImageView) get_view.findViewById(R.id.ivRemoveSelectedImgForSelImgInflater);
			// Index in selected_img_inflater.xml
			ivRemove.setTag(String.valueOf(index));
			// The tag holds the value of index at creation. That equals the item's position in
			// alListOfView, because both grow by one per added item and alListOfView is never
			// shrunk.
			ivRemove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					Log.d("tag", "Tag is  : "+ v.getTag().toString());
					// hide the image
					Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.gone_anim);
					// set animation listener
					animFadein.setAnimationListener(new AnimationListener() {

						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {

						}

						public void onAnimationEnd(Animation animation) {

							// The item is only hidden, not dropped from alListOfView, so the tags
							// of later items keep pointing at the right entries.
							alListOfView.get(Integer.parseInt(v.getTag().toString())).setVisibility(View.GONE);
						}
					});

					// Sweeps out container children already hidden by earlier removals. The item
					// being removed now is hidden only when its fade ends, so it is swept out on a
					// later removal; until then createSelectedImgArray skips it as GONE.
					for(int i =0 ; i < llContainer.getChildCount(); i++)
					{
						if(llContainer.getChildAt(i).getVisibility() == View.GONE)
						{
							llContainer.removeViewAt(i);
						}

					}
					alListOfView.get(Integer.parseInt(v.getTag().toString())).startAnimation(animFadein);
					// Moves the landing slot of the next flying copy one position left.
					animIndex--;
				}
			});
			// set the height and width of rl
			int heightWidth = displayWidth / 4;
			// Each strip thumbnail is a square a quarter of the screen width wide, e.g. 270 px on
			// a 1080 px screen.
			RelativeLayout.LayoutParams mRlHeightWidth = new RelativeLayout.LayoutParams(heightWidth, heightWidth);
			rl.setLayoutParams(mRlHeightWidth);

			finalHeight = heightWidth;
			finalWidth  = heightWidth;

			// Add view to animate
			View iv_view = in.inflate(R.layout.animated_img_inflater, null);
			// The flying copy has the same size and is placed at the start point through its
			// margins inside rl_main.
			final ImageView imageView = (ImageView) iv_view.findViewById(R.id.ivAnimatedImgForAnimatedImgInflater);

			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(finalWidth, finalWidth);
			vp.setMargins(cordinat_x, cordinat_y, 0, 0);
			imageView.setLayoutParams(vp);
			imageView.setImageBitmap(myBitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			rl_main.addView(iv_view);

			// For example, a 270 px side gives 2*270-30 = 510. The dp fallback applies only when
			// the side is exactly 15 px.
			finalHeight = (finalHeight *2) - 30;
			if(finalHeight == 0)
			{
				finalHeight = dpToPx(getApplicationContext(), 100);

				Log.d("tag","Convert dp to Px : "+finalHeight);
			}
			TranslateAnimation animation = null;
			// Horizontal travel is -x + side*slot, so the copy ends at x = side*slot. For example,
			// x=540, slot 1 and side 270 give -270, landing at x=270. From the fifth item on, the
			// slot stays at 3.
			if(animIndex>=4)
			{
				// Vertical travel is displayHeight - y - finalHeight - footerHeight, e.g.
				// 1920-400-510-0 = 1010 px down.
				animation = new TranslateAnimation(0,(- (cordinat_x) + finalWidth*3),0, (displayHeight-cordinat_y - finalHeight - footerHeight));
			}
			else
			{
				animation = new TranslateAnimation(0,(- (cordinat_x) + finalWidth*animIndex),0, (displayHeight-cordinat_y - finalHeight - footerHeight));
			}
			// Both counters are bumped only after the travel was computed from the old animIndex.
			animIndex++;
			index++;
		
			// The container width leaves room for every item ever added plus one slot. For
			// example, after the third add, index is 3, so w = 4*270 = 1080. Removed items do not
			// shrink it.
			final int w = (index * finalWidth) + finalWidth;

			// manage the width of container

			ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			params.width = w; 
			llContainer.setLayoutParams(params);
			llContainer.invalidate();

			// Scroll the horizontal scroller
			hvContainer.smoothScrollTo(w , 0 );

			Log.i("SCROLL", "Scroll Width "+w);

			animation.setDuration(500);
			// fillAfter keeps the copy at its landing spot until onAnimationEnd removes it.
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			imageView.startAnimation(animation);

			animation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					// Removes every child of rl_main, the flying copy included.
					rl_main.removeAllViews();
					// New items go before the container's last child, so that child always stays
					// at the end; createSelectedImgArray relies on this and skips it.
					llContainer.addView(get_view, llContainer.getChildCount()-1);
					alListOfView.add(get_view);
					hvContainer.smoothScrollTo(w , 0 );

				}
			});


		}
	}

	/**
	 * Truncates density * dp. For example, density 2.0 and 100 dp give 200 px.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		return (int)(d.density * dp);
	}	
	@Override
	@SuppressLint("NewApi") 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. Request code 2 is the one takePicture uses.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 2:
				addCameraPick();
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}


	}
	@SuppressLint("InflateParams")
	public void addCameraPick() {

		File imgFile = new  File(selectedMediaBitmapPath);
		Bitmap myBitmap = Utils.decodeFile(imgFile, 100);
		Log.d("tag", "Gridview Call");
		if(myBitmap!=null)
		{
			final LayoutInflater in;
			in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View get_view = in.inflate(R.layout.selected_img_inflater, null);
			get_view.setTag(imgFile.getAbsoluteFile());


			iv = (ImageView) get_view.findViewById(R.id.ivSelectedImgForSelectedImgInflater);
			iv.setImageBitmap(myBitmap);
			RelativeLayout rl = (RelativeLayout) get_view.findViewById(R.id.rlSelectedContainerForSelImgInflater);
			ImageView ivRemove = (ImageView) get_view.findViewById(R.id.ivRemoveSelectedImgForSelImgInflater);
			// Index in selected_img_inflater.xml
			ivRemove.setTag(String.valueOf(index));
			ivRemove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					Log.d("tag", "Tag is  : "+ v.getTag().toString());
					// hide the image
					Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.gone_anim);
					// set animation listener
					animFadein.setAnimationListener(new AnimationListener() {

						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {

						}

						public void onAnimationEnd(Animation animation) {

							alListOfView.get(Integer.parseInt(v.getTag().toString())).setVisibility(View.GONE);
						}
					});

					for(int i =0 ; i < llContainer.getChildCount(); i++)
					{
						if(llContainer.getChildAt(i).getVisibility() == View.GONE)
						{
							llContainer.removeViewAt(i);
						}

					}
					alListOfView.get(Integer.parseInt(v.getTag().toString())).startAnimation(animFadein);
					animIndex--;
				}
			});
			// set the height and width of rl
			int heightWidth = displayWidth / 4;
			RelativeLayout.LayoutParams mRlHeightWidth = new RelativeLayout.LayoutParams(heightWidth, heightWidth);
			rl.setLayoutParams(mRlHeightWidth);

			finalHeight = heightWidth;
			finalWidth  = heightWidth;

			// Add view to animate
			View iv_view = in.inflate(R.layout.animated_img_inflater, null);
			final ImageView imageView = (ImageView) iv_view.findViewById(R.id.ivAnimatedImgForAnimatedImgInflater);

			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(finalWidth, finalWidth);
			vp.setMargins(cordinat_x, cordinat_y, 0, 0);
			imageView.setLayoutParams(vp);
			imageView.setImageBitmap(myBitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			rl_main.addView(iv_view);

			// Same vertical landing offset as for grid picks.
			finalHeight = (finalHeight *2) - 30;
			if(finalHeight == 0)
			{
				finalHeight = dpToPx(getApplicationContext(), 100);

				Log.d("tag","Convert dp to Px : "+finalHeight);
			}
			TranslateAnimation animation = null;
			if(animIndex>=4)
			{
				animation = new TranslateAnimation(0,(- (cordinat_x) + finalWidth*3),0, (displayHeight-cordinat_y - finalHeight - footerHeight));
			}
			else
			{
				animation = new TranslateAnimation(0,(- (cordinat_x) + finalWidth*animIndex),0, (displayHeight-cordinat_y - finalHeight - footerHeight));
			}
			animIndex++;
			index++;
		
			final int w = (index * finalWidth) + finalWidth;

			// manage the width of container

			ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			params.width = w; 
			llContainer.setLayoutParams(params);
			llContainer.invalidate();

			// Scroll the horizontal scroller
			hvContainer.smoothScrollTo(w , 0 );

			Log.i("SCROLL", "Scroll Width "+w);

			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			imageView.startAnimation(animation);

			animation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					rl_main.removeAllViews();
					llContainer.addView(get_view, llContainer.getChildCount()-1);
					alListOfView.add(get_view);
					hvContainer.smoothScrollTo(w , 0 );

				}
			});


		}
	}

	@SuppressLint("SimpleDateFormat") 
	public  File getOutputMediaFile(Context mContext, String type) {
		File imageFileFolder;
		// SD Card is mounted
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imageFileFolder = new File(Environment
					.getExternalStorageDirectory(), "AutoChangeLW");
		} else {
			// SD Card is unmounted
			imageFileFolder = mContext.getCacheDir();
		}

		// Create a storage directory if it does not exist
		if (!imageFileFolder.exists()) {
			imageFileFolder.mkdirs();
		}
		File imageFileName;
		// Create media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
		.format(new Date());
		if(type.equalsIgnoreCase("image"))
			imageFileName = new File(imageFileFolder, timeStamp
					+ ".jpg");
		else
			imageFileName = new File(imageFileFolder, timeStamp
					+ ".mp4");
		selectedMediaBitmapPath = imageFileName.getPath();

		return imageFileName;
	}
	private void takePicture() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
				.fromFile(getOutputMediaFile(PickGalleryImgsActivity.this,
						"image")));
		// Request code 2 must match the case handled in onActivityResult.
		startActivityForResult(cameraIntent, 2);
	}
	/**
	 * Presents alAllImgs directly, one cell per path. It reports each position as the item id,
	 * which the grid's click handler uses as the index into alAllImgs.
	 */
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return alAllImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.grid_item, parent, false);
			}

			// The lookup is cached in the recycled cell's tag, so findViewById runs once per cell
			// view.
			final ImageView image = ViewHolder.get(view, R.id.image);
			imageLoader.displayImage("file://" + alAllImgs.get(position), image, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					image.setImageResource(R.drawable.empty_photo);

					super.onLoadingStarted(imageUri, view);
				}
			});

			return view;
		}
	}

	/**
	 * Caches child lookups in a SparseArray stored as the view's tag, keyed by view id. The tag of
	 * any view passed here must not be used for anything else, or the cast fails.
	 */
	public static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	private String[] createSelectedImgArray() {
		ArrayList<String> alTempPaths = new ArrayList<String>();
		// Stops before the last child, the fixed end element, and skips items hidden by removal.
		// Each tag is a File, whose toString gives its path.
		for(int i = 0;i<llContainer.getChildCount()-1;i++){
			if(llContainer.getChildAt(i).getVisibility()!=View.GONE)
			{  Log.d("dev3",llContainer.getChildAt(i).getTag().toString());
			alTempPaths.add(llContainer.getChildAt(i).getTag().toString());
			}
		}
		String[] mPathsArr = new String[alTempPaths.size()];
		mPathsArr = alTempPaths.toArray(mPathsArr);
		return mPathsArr;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Returns the visible strip paths under "pickedImagesKey" with RESULT_OK and closes the
		// activity.
		case R.id.ivConfirm:
			/** SELECTED IMAGE PATHS */
			String [] mSelectedPaths = createSelectedImgArray();
			Intent data = new Intent().putExtra("pickedImagesKey",mSelectedPaths);
			
			setResult(RESULT_OK, data);
			super.finish();
			
			break;
		case R.id.ivTakePicFromCamera:
			/** TAKE PICTURE WITH CAMERA */
			takePicture();
			break;
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Any message
	 * dismisses the dialog and binds the grid; init's scan thread sends exactly one.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
			initControls();

		};
	};
}
