// Stand-in for the Facebook SDK's ShareDialog: nothing is posted; the last photo and text shared are kept
// in lastPhoto / lastText for tests to read.
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareDialog {
	public static Bitmap lastPhoto;
	public static String lastText;

	public static void show(Activity activity, Bitmap photo, String text) {
		lastPhoto = photo;
		lastText = text;
	}
}
