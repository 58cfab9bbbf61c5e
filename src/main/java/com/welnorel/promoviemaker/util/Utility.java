/*
 * Applies Roboto typefaces bundled in the app's assets to text views, and converts dp to pixels
 * using the display density. Each font call loads the Typeface anew from its asset path.
 */
package com.welnorel.promoviemaker.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class Utility {

	public static final String DEV_ACC_NAME = "Sample+Developer+Studio";

	/**
	 * Sets the same font as the Context overload; Java picks this one when the argument's static
	 * type is Activity.
	 */
	public static void setFont(Activity mContext, TextView tv) {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");
		tv.setTypeface(typeFace);
	}

	public static void setHeaderFont(Context mContext, TextView tv) {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ROBOTO-BLACK.TTF");
		tv.setTypeface(typeFace);
	}

	public static void setFont(Context mContext, TextView tvFileSize) {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");
		tvFileSize.setTypeface(typeFace);
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// The cast truncates: at density 1.5, 15 dp gives 22.5 and returns 22.
		return (int) (dp * d.density);
	}

}
