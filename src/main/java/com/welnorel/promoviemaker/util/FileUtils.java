/*
 * Static helpers over device storage. They find a primary root from EXTERNAL_STORAGE, falling back
 * to Environment's external directory, and an optional secondary root from SECONDARY_STORAGE.
 * StatFs is used to sum total and available space across these roots. The size methods also store
 * each result in a static field, so those fields hold the last computed value. The other methods
 * classify files by lower-cased extension, format byte counts, and delete files or folders
 * recursively while adding their lengths to mDeleteFileCount.
 */
package com.welnorel.promoviemaker.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileUtils {

	/**
	 * Read once when the class loads; when it is unset, the methods fall back to mSdCard.
	 */
	static final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
	/**
	 * Not final: getStorge, getTotalSize and getAvailableSize each cut it at the first ':' and
	 * store the cut value back, so after the first call only the first listed path remains.
	 */
	static String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

	public static int VIDEO_FILE = 0;
	public static int AUDIO_FILE = 1;
	public static int IMAGE_FILE = 2;
	public static int APK_FILE = 3;
	/**
	 * Running byte total added to by deleteFile; it is static, yet constructing a FileUtils resets
	 * it to 0.
	 */
	public static long mDeleteFileCount = 0;

	public static String KEY_VIDEO_FILE = "key_video";
	public static String KEY_APK_FILE = "key_apk";
	public static String KEY_AUDIO_FILE = "key_audio";
	public static String KEY_BIG_FILE = "key_big";
	public static String KEY_CACHE_DIR = "key_cache_dir";
	public static String KEY_EMPTY_DIR = "key_empty_dir";
	public static String KEY_IMAGE_FILE = "key_image";
	public static String KEY_DOWNLOAD_FILE = "key_download";
	public static String KEY_THUMBNAIL_FILE = "key_thumbnail";

	/**
	 * Both File fields are resolved once, at class load time, from Environment.
	 */
	public static File mSdCard = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath());
	public static File mDownloadDir = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	public static long mTotalSize = 0;
	public static long mAvailableSize = 0;
	public static long mFreeSize = 0;
	public static long mUsedSize = 0;

	public FileUtils() {
		mDeleteFileCount = 0;
	}

	public static List<File> getStorge() {
		mTotalSize = 0;
		List<File> storage = new ArrayList<File>();

		// EXTERNAL_STORAGE takes precedence over mSdCard, and at most one secondary root is added,
		// so the list holds at most two entries.
		if (rawExternalStorage != null) {
			File externalDir = new File(rawExternalStorage);
			storage.add(externalDir);

		} else if (mSdCard != null) {
			storage.add(mSdCard);

		}

		if (rawSecondaryStoragesStr != null) {
			// For a colon-separated list such as "/a:/b", only "/a" is kept.
			if (rawSecondaryStoragesStr.contains(":"))
				rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0,
						rawSecondaryStoragesStr.indexOf(":"));
			File secondaryDir = new File(rawSecondaryStoragesStr);
			storage.add(secondaryDir);

		}

		return storage;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static Long getTotalSize() {
		// Resets the running total first, so repeated calls each return a fresh sum rather than a
		// growing one.
		mTotalSize = 0;

		StatFs mStatFs;

		if (rawExternalStorage != null) {
			mStatFs = new StatFs(rawExternalStorage);
			// API 18 and later use the long getters. Older releases cast each int to long before
			// multiplying, so 4,000,000 blocks of 4096 bytes gives 16,384,000,000 rather than an
			// overflowed int product.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mTotalSize += (mStatFs.getBlockCountLong() * mStatFs
						.getBlockSizeLong());
			} else {
				mTotalSize += ((long) mStatFs.getBlockCount() * (long) mStatFs
						.getBlockSize());
			}
		} else {
			if (mSdCard != null) {
				StatFs mStatFs1 = new StatFs(mSdCard.getAbsolutePath());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mTotalSize += (mStatFs1.getBlockCountLong() * mStatFs1
							.getBlockSizeLong());
				} else {
					mTotalSize += ((long) mStatFs1.getBlockCount() * (long) mStatFs1
							.getBlockSize());
				}

			}

		}

		// The secondary root's capacity is added to the primary's, so the result covers both.
		if (rawSecondaryStoragesStr != null) {
			if (!rawSecondaryStoragesStr.contains(":"))
				mStatFs = new StatFs(rawSecondaryStoragesStr);
			else {
				rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0,
						rawSecondaryStoragesStr.indexOf(":"));
				mStatFs = new StatFs(rawSecondaryStoragesStr);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mTotalSize += (mStatFs.getBlockCountLong() * mStatFs
						.getBlockSizeLong());
			} else {
				mTotalSize += ((long) mStatFs.getBlockCount() * (long) mStatFs
						.getBlockSize());
			}
		}

		return mTotalSize;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static Long getAvailableSize() {
		// Sums blocks available to the app (getAvailableBlocks), not all free blocks, and stores
		// the sum in mFreeSize.
		mFreeSize = 0;
		StatFs mStatFs;

		if (rawExternalStorage != null) {
			mStatFs = new StatFs(rawExternalStorage + "/");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mFreeSize += (mStatFs.getAvailableBlocksLong() * mStatFs
						.getBlockSizeLong());
			} else {
				mFreeSize += ((long) mStatFs.getAvailableBlocks() * (long) mStatFs
						.getBlockSize());
			}
		} else {
			if (mSdCard != null) {
				StatFs mStatFs1 = new StatFs(mSdCard.getAbsolutePath());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mFreeSize += (mStatFs1.getAvailableBlocksLong() * mStatFs1
							.getBlockSizeLong());
				} else {
					mFreeSize += ((long) mStatFs1.getAvailableBlocks() * (long) mStatFs1
							.getBlockSize());
				}
			}

		}
		if (rawSecondaryStoragesStr != null) {
			if (!rawSecondaryStoragesStr.contains(":"))
				mStatFs = new StatFs(rawSecondaryStoragesStr);
			else {
				rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0,
						rawSecondaryStoragesStr.indexOf(":"));
				mStatFs = new StatFs(rawSecondaryStoragesStr);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mFreeSize += (mStatFs.getAvailableBlocksLong() * mStatFs
						.getBlockSizeLong());
			} else {
				mFreeSize += ((long) mStatFs.getAvailableBlocks() * (long) mStatFs
						.getBlockSize());
			}
		}

		return mFreeSize;
	}

	public static Long getUsedSize() {
		// Each call re-runs both StatFs queries; the difference between those two fresh sums is
		// stored in mUsedSize and returned.
		mUsedSize = getTotalSize() - getAvailableSize();
		return mUsedSize;
	}

	@SuppressLint("DefaultLocale")
	public static String humanReadableByteCount(long bytes, boolean si) {

		// Worked example: 1536 bytes with si false gives unit 1024, exp = (int)(log 1536 / log
		// 1024) = 1, prefix "Ki" and "1.5 KiB"; with si true it gives unit 1000, prefix "k" and
		// "1.5 kB".
		int unit = si ? 1000 : 1024;
		// Values under one unit skip the log step, which also keeps exp - 1 from indexing before
		// the first prefix letter.
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		// String.format uses the default locale, so the decimal separator follows the device,
		// giving "1,5 KiB" in some locales.
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public static boolean isBigFile(File mFile) {
		// The threshold is 10 * 1024 * 1024 = 10,485,760 bytes, and a file of exactly that size
		// counts as big.
		if (mFile.length() >= (10 * 1024 * 1024))
			return true;
		return false;
	}

	public static String getFileExtention(File mFile) {
		String name = mFile.getName();
		// With no dot, lastIndexOf returns -1 and substring(0) keeps the whole name: "Clip.MP4"
		// gives "mp4" but "README" gives "readme".
		int lastIndexOf = name.lastIndexOf(".");
		String substring = name.substring(lastIndexOf + 1);
		return substring.toLowerCase();
	}

	/**
	 * Only zip and rar count, matched case-insensitively through the lower-cased extension.
	 */
	public static boolean isCompraseFile(File mFile) {
		String mExtension = getFileExtention(mFile);
		if (mExtension.toLowerCase().equals("zip")
				|| mExtension.toLowerCase().equals("rar"))
			return true;
		return false;
	}

	/**
	 * Matching is by extension alone; the file's contents are never read.
	 */
	public static boolean isVideoFile(File mFile) {
		String mExtension = getFileExtention(mFile);
		if (mExtension.toLowerCase().equals("mp4")
				|| mExtension.toLowerCase().equals("3gp")
				|| mExtension.toLowerCase().equals("3g2")
				|| mExtension.toLowerCase().equals("flv")
				|| mExtension.toLowerCase().equals("avi")
				|| mExtension.toLowerCase().equals("mpeg")
				|| mExtension.toLowerCase().equals("asf")
				|| mExtension.toLowerCase().equals("mpg")
				|| mExtension.toLowerCase().equals("mov")
				|| mExtension.toLowerCase().equals("rm")
				|| mExtension.toLowerCase().equals("swf")
				|| mExtension.toLowerCase().equals("vob")
				|| mExtension.toLowerCase().equals("mkv")
				|| mExtension.toLowerCase().equals("wmv"))
			return true;
		else
			return false;
	}

	public static boolean isAudioFile(File mFile) {
		String mExtension = getFileExtention(mFile);
		if (mExtension.toLowerCase().equals("mp3")
				|| mExtension.toLowerCase().equals("wav")
				|| mExtension.toLowerCase().equals("ogg")
				|| mExtension.toLowerCase().equals("aac")
				|| mExtension.toLowerCase().equals("wma"))
			return true;
		return false;
	}

	public static boolean isPicture(File mFile) {
		String mExtension = getFileExtention(mFile);
		if (mExtension.toLowerCase().equals("jpg")
				|| mExtension.toLowerCase().equals("bmp")
				|| mExtension.toLowerCase().equals("png")
				|| mExtension.toLowerCase().equals("jpeg"))
			return true;
		return false;
	}

	/**
	 * Wraps the path in a File and defers to the File overload.
	 */
	public static boolean isPicture(String mFile) {
		File file = new File(mFile);
		return isPicture(file);
	}

	public static boolean isApkFile(File mFile) {
		String mExtension = getFileExtention(mFile);
		if (mExtension.toLowerCase().equals("apk"))
			return true;
		return false;
	}

	/**
	 * Deletes depth first, children before their folder, because File.delete fails on a non-empty
	 * directory. Only the top-level result is returned, and null or missing files return false
	 * without touching mDeleteFileCount.
	 */
	public static boolean deleteFile(File mFile) {
		boolean idDelete = false;
		if (mFile == null) {
			return idDelete;
		} else if (mFile.exists()) {
			if (mFile.isDirectory()) {
				File[] children = mFile.listFiles();
				if (children != null && children.length > 0) {
					for (File child : children) {
						deleteFile(child);
					}
				}
				// Length is added before deletion, since File.length returns 0 once the file is
				// gone.
				mDeleteFileCount += mFile.length();
				idDelete = mFile.delete();
			} else {
				mDeleteFileCount += mFile.length();
				idDelete = mFile.delete();
			}
		}

		return idDelete;
	}
}
