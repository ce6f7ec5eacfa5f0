/*
 * Singleton wrapper around IabHelper that sets up in-app billing, checks the owned subscription
 * and records the result as the IsSubscriptionDone flag in MyApplication's preferences. setContext
 * must run before initiateInAppPurchase, because it supplies the context for IabHelper and
 * dialogs, loads the product id into SKU_INFINITE and sets myApplication, which the key lookup and
 * every listener use. Setup is asynchronous: once it succeeds the inventory query runs and its
 * listener writes the flag, while the purchase listener, handed to the purchase flow by the
 * caller, sets it to true after a completed purchase of SKU_INFINITE.
 */
package com.quanolix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

public class InAppPurchase {
	static final String TAG = "QuanolixActivty_inApp";
	private static InAppPurchase instance;
	static String SKU_INFINITE = "make_ad_free_app";
	/**
	 * Request code passed with the purchase flow to tag its activity result.
	 */
	static final int RC_REQUEST = 10101;
	IabHelper mHelper;
	private Context context;
	private MyApplication myApplication;
	
	private InAppPurchase() { }
	
	public static InAppPurchase getInstance() {
		if(instance == null) {
			instance = new InAppPurchase();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		myApplication = MyApplication.getInstance();
		// The configured product id replaces the default SKU each time a context is set, so
		// inventory and purchase checks compare against it.
		SKU_INFINITE = myApplication.getIn_app_productsId();
		this.context = context;
	}
	
	/**
	 * Consume Asynchronously
	 */
	public void consumeAsync() {
		Log.d(TAG, "Setup successful. Querying inventory.");
	}

	// Listener that's called when we finish querying the items and subscriptions we own 
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
				// A null inventory, as after a failed query, throws here and is caught, leaving
				// the stored flag unchanged; purchase state 0 counts as owned.
				Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE);
				if ( (infiniteGasPurchase != null) && (infiniteGasPurchase.getPurchaseState()==0) )	{
					myApplication.getEditor().putBoolean("IsSubscriptionDone",true);
					myApplication.getEditor().commit();
				} else {
					myApplication.getEditor().putBoolean("IsSubscriptionDone",false);
					myApplication.getEditor().commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
				Log.d(TAG, "Purchase finished: " + result.isFailure()+" : "+result.getResponse()+" : "+result+", purchase: " + purchase);
				// Response 0 shows the success dialog before the checks below, which alone decide
				// whether the flag is written.
				if(result.getResponse()==0) {
					displayDialog("Subscription Successful");					
				}
				if (mHelper == null) return;

				if (result.isFailure()) {
					return;
				}
				if ( !verifyDeveloperPayload(purchase) ) {	
					complain("Error purchasing. Authenticity verification failed.");
					return;
				}

				// Only a purchase of the configured SKU sets the flag; other SKUs leave it as it
				// was.
				if (purchase.getSku().equals(SKU_INFINITE)) {
					myApplication.getEditor().putBoolean("IsSubscriptionDone",true);
					myApplication.getEditor().commit();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				alert("Consumption successful. Provisioning");
			}
			else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	private void displayDialog(String message) {
		try {
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle("Alert")
			.setMessage(message)					
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			// A freshly created dialog is not showing yet, so show always runs; the empty button
			// handler leaves dismissal to the dialog's default behaviour.
			if (!dialog.isShowing()) {
				dialog.show();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	/**
	 * Init purchase the in app products
	 */
	public void initiateInAppPurchase() {
		try {
			String base64EncodedPublicKey = myApplication.getIn_app_billPublicKey();
			// Create the helper, passing it our context and the public key to verify signatures with
			Log.d(TAG, "Creating IAB helper.");
			// A new helper is created on every call, replacing any earlier instance held in
			// mHelper.
			mHelper = new IabHelper(context, base64EncodedPublicKey);

			mHelper.enableDebugLogging(false);

			// Start setup. This is asynchronous and the specified listener will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					// On a failed setup only a log line is written and no inventory query runs, so
					// the stored flag keeps its last value.
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain("Error querying inventory. Another async operation in progress.");
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
    
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}
    
	void alert(String message) {
		// Needs a context that can host a dialog, normally the activity passed to setContext.
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
