package com.welnorel.promoviemaker.util;

import com.welnorel.promoviemaker.BuildConfig;

/** Debug logging that is left out of release builds. */
public class Log {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}
}
