package com.welnorel.promoviemaker;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
