package com.welnorel.promoviemaker.application;

import android.app.Application;

public class MyApplication extends Application {

	/** Cleared when a save starts encoding the photo list. */
	public static boolean islistchanged;
}
