package com.quanolix.moreapps;

import android.graphics.Bitmap;

/**
 * One row of MoreAppsActivity: an app's name and icon.
 */
public class MoreAppsView {
	private String appName;
	private Bitmap bitmapImg;

	/**
	 * Both values are set once here and only read afterwards.
	 */
	public MoreAppsView(String appName, Bitmap bitmapImg) {
		this.appName = appName;
		this.bitmapImg = bitmapImg;
	}

	public String getAppName() {
		return appName;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}
}
