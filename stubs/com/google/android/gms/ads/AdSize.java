// Stand-in for Google Mobile Ads' AdSize (no ad network here).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	final int mWidthDp, mHeightDp;

	public AdSize(int width, int height) {
		mWidthDp = width;
		mHeightDp = height;
	}
}
