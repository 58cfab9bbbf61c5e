/* Stand-in for Google Mobile Ads, which is not rebuilt here: no ad ever loads. */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
