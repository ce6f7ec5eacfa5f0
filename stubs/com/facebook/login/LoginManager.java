// Stand-in for the Facebook SDK's LoginManager: nobody is signed in here, so a log-in answers onCancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager sInstance = new LoginManager();
	private FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		// Cancels at once; the SDK opens a log-in screen first.
		if (mCallback != null) mCallback.onCancel();
	}
}
