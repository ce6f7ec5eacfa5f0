/*
 * One listener is kept per process, created on the first registerListener and reused afterwards;
 * each later registration only swaps the screen it reports to. UnRegisterListener stops the
 * telephony callbacks and drops the screen, so the next registerListener must start listening
 * again. Only DailyActivity and MyFavoriteActivity are ever signalled.
 */
package com.quanolix;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * A ringing or answered call stops the registered quote screen's music (its handler's message 3).
 */
public class HandlePhoneCall {
	private static final String TAG = "HandlePhoneCall";
	private static final HandlePhoneCall ourInstance = new HandlePhoneCall();
	private PhoneStateListener mPhoneStateListener;
	private Activity mActivity;

	private HandlePhoneCall() {
	}

	public static HandlePhoneCall getInstance() {
		return ourInstance;
	}

	public void registerListener(Context context, Activity activity) {
		try {
			mActivity = activity;
			// Reused so that listen and LISTEN_NONE are passed the same object, which is how
			// TelephonyManager knows which listener to stop.
			if (mPhoneStateListener == null) {
				mPhoneStateListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						// The idle state at the end of a call is ignored, so music is not
						// restarted from here.
						if (state == TelephonyManager.CALL_STATE_RINGING
								|| state == TelephonyManager.CALL_STATE_OFFHOOK) {
							if (mActivity instanceof DailyActivity) {
								((DailyActivity) mActivity).mHandler.sendEmptyMessage(3);
							} else if (mActivity instanceof MyFavoriteActivity) {
								((MyFavoriteActivity) mActivity).mHandler.sendEmptyMessage(3);
							}
						}
					}
				};
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e(TAG, "registerListener Exception: " + e);
		}
	}

	public void UnRegisterListener(Context context) {
		try {
			if (mPhoneStateListener != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			// Cleared even when no listener exists, so a late callback finds neither screen type
			// and sends nothing.
			mActivity = null;
		} catch (Exception e) {
			Log.e(TAG, "UnRegisterListener Exception: " + e);
		}
	}
}
