/*
 * Fills MyApplication's parallel category and quote lists from the asset named by
 * getDataBaseName_db, then sets total_record to the number of quotes read. One helper is kept per
 * process and holds only the application context, so the caller's context can be passed in.
 */
package com.db;

import android.content.Context;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the bundled quotes (assets, one "Category|quote" a line) into MyApplication.
 */
public class DataBaseHelper {
	private static final String TAG = "DataBaseHelper";
	private static DataBaseHelper instance;
	private Context mContext;

	private DataBaseHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	public void opendatabase() {
		MyApplication myApplication = MyApplication.getInstance();
		MyApplication.item_details.clear();
		myApplication.item_cats.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(myApplication.getDataBaseName_db()), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Limit 2 keeps any later "|" inside the quote; a line without "|" is skipped, so
				// both lists stay the same length.
				String[] parts = line.split("\\|", 2);
				if (parts.length == 2) {
					myApplication.item_cats.add(parts[0].trim());
					MyApplication.item_details.add(parts[1].trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "opendatabase Exception: " + e);
		}
		// Also runs after a failed read, counting the lines added before the error.
		MyApplication.total_record = MyApplication.item_details.size();
	}
}
