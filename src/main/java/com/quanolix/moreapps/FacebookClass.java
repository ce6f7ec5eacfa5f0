/*
 * Shares an image resource with a text through ShareDialog once LoginManager answers a
 * publish-permission log-in. The callback is registered on this object's callbackManager, so the
 * hosting activity must pass its onActivityResult to that manager for either branch to run.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/**
 * Shares a quote page on Facebook: its image with the quote text, after the log-in.
 */
public class FacebookClass {
	private static final String TAG = "FacebookClass";
	public CallbackManager callbackManager;
	private Activity mActivity;
	private Context mContext;

	public FacebookClass(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
		callbackManager = CallbackManager.Factory.create();
	}

	public void facebooklogin(final String text, int imageResId) {
		try {
			// Decoded once, before the log-in, so both callback branches show the same bitmap.
			final Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), imageResId);
			// Each call registers a new callback that captures this call's text and image.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					ShareDialog.show(mActivity, image, text);
				}

				// Not signed in: the share dialog asks for the account itself.
				@Override
				public void onCancel() {
					ShareDialog.show(mActivity, image, text);
				}
			});
			LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
		} catch (Exception e) {
			Log.e(TAG, "facebooklogin Exception: " + e);
		}
	}
}
