package com.quanolix.moreapps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/*
 * The more-apps catalogue, under https://storage.example/apps/ :
 * - apps/catalogue.txt: UTF-8 text, one entry a line, blank lines skipped. A line without "|" starts
 *   a category (its name); a line "App Name|package" is an app of the category above it (this app's
 *   own entry included, in the category it belongs to).
 * - apps/icons/<package>.png: each app's icon.
 * Categories are stored as "Name|" in file order (row ids 1..n), each app with its category's row id,
 * and each category's count of apps. The catalogue is stored only while no category is stored; a
 * failed fetch (catalogue or any icon) stores nothing.
 */
public class DownloadAppsInfo extends Service
{
	private final String TAG = (this.getClass()).getName();
	private String mApps_url = "https://storage.example/apps/";
	/**
	 * Set in downloadCatalogue before any openUrl call; openUrl depends on it.
	 */
	private SSLContext ctx = null;
	private Thread thread;

	@Override
	public IBinder onBind(Intent arg0)
	{
		// The service is started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// What is stored is shown at once; a stored catalogue is kept and not fetched again.
			DBDailyCardsInfo.getInstance(getApplicationContext()).readDataBase();
			// Any stored category ends the service here; the fetch runs only when nothing is
			// stored.
			if(Utility.getInstance().mCateInfo.size() > 0)
			{
				stopSelf();
			}
			else if(thread == null)
			{
				// Reached only while thread is null, and it is never reset, so one service
				// instance fetches at most once.
				thread	=	new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						downloadCatalogue();
						stopSelf();
					}
				});
				thread.start();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Not restarted after being killed; the next start checks the store again.
		return START_NOT_STICKY;
	}

	private void downloadCatalogue()
	{
		ArrayList<String> lines	=	new ArrayList<>();
		// One entry per line: null for a category, the icon for an app.
		ArrayList<Bitmap> icons	=	new ArrayList<>();
		try
		{
			ctx = SSLContext.getInstance("TLS");
			// Null arguments give the platform's default keys, trust and randomness.
			ctx.init(null, null, null);

			BufferedReader br	=	new BufferedReader(new InputStreamReader(openUrl("catalogue.txt"), "UTF-8"));
			String line;
			while((line = br.readLine()) != null)
			{
				line	=	line.trim();
				if(line.length() == 0)
					continue;
				Bitmap bitmap	=	null;
				if(line.indexOf("|") != -1)
				{
					// The icon name is the text after the first "|", e.g.
					// "Notes|com.example.notes" → icons/com.example.notes.png.
					InputStream iStream	=	openUrl("icons/" + line.substring(line.indexOf("|") + 1).trim() + ".png");
					bitmap	=	BitmapFactory.decodeStream(iStream);
					iStream.close();
					// A missing or undecodable icon aborts the whole fetch, so nothing is stored.
					if(bitmap == null)
						throw new IOException("No icon for " + line);
				}
				lines.add(line);
				icons.add(bitmap);
			}
			br.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception downloadCatalogue: " + e);
			return;
		}

		DBDailyCardsInfo db	=	DBDailyCardsInfo.getInstance(getApplicationContext());
		int cateIndex	=	0;
		int noOfApps	=	0;
		// Each category's app count is written when the next category starts, or after the loop,
		// e.g. "A, a1, a2, B, b1" → A (row 1) 2 apps, B (row 2) 1 app. Apps before any category
		// get row id 0.
		for(int i = 0; i < lines.size(); i++)
		{
			// A null icon marks a category line.
			if(icons.get(i) == null)
			{
				if(cateIndex > 0)
					db.updateDataBase(noOfApps, cateIndex);
				db.addEntry(lines.get(i) + "|");
				cateIndex++;
				noOfApps	=	0;
			}
			else
			{
				db.addEntry(cateIndex + "", lines.get(i), icons.get(i));
				noOfApps++;
			}
		}
		if(cateIndex > 0)
			db.updateDataBase(noOfApps, cateIndex);
		Log.d(TAG, "Catalogue stored, categories: " + cateIndex);
		db.readDataBase();
	}

	private InputStream openUrl(String name) throws IOException
	{
		HttpsURLConnection urlConn	=	(HttpsURLConnection) new URL(mApps_url + name).openConnection();
		urlConn.setSSLSocketFactory(ctx.getSocketFactory());
		urlConn.setConnectTimeout(10*1000);
		urlConn.setReadTimeout(10*1000);
		return urlConn.getInputStream();
	}
}
