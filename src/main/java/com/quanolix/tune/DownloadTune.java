package com.quanolix.tune;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanolix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Downloads one tune's mp3 into a local file. params[0] is the tune index, params[1] the local
 * path. A finished download unlocks the tune; a failed one leaves it locked and removes the file.
 */
public class DownloadTune extends AsyncTask<String, Void, Boolean>
{
	private String TAG = getClass().getName();
	private TuneActivity mActivity;
	private int index;

	public DownloadTune(TuneActivity mActivity)
	{
		this.mActivity = mActivity;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		// Kept in a field for onPostExecute, which otherwise has no way to know the tune.
		index = Integer.parseInt(params[0]);
		File file = new File(params[1]);
		FileOutputStream fos = null;
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			// The same address TuneStreaming streams the tune from.
			HttpsURLConnection urlConn = (HttpsURLConnection) new URL("https://media.example/tunes/" + index + "/" + index + ".mp3").openConnection();
			urlConn.setSSLSocketFactory(ctx.getSocketFactory());
			// 30 s to connect and 30 s per read.
			urlConn.setConnectTimeout(30*1000);
			urlConn.setReadTimeout(30*1000);
			InputStream iStream = urlConn.getInputStream();

			// The file is created only after the server has answered.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while((len = iStream.read(buffer)) != -1)
			{
				fos.write(buffer, 0, len);
			}
			// Closed before returning true, so the whole file is written by the time the tune
			// unlocks.
			fos.close();
			iStream.close();
			return true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception DownloadTune " + index + ": " + e);
			try
			{
				if(fos != null)
					fos.close();
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			// A partial file is removed; the tune stays locked.
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean isDownloaded)
	{
		super.onPostExecute(isDownloaded);
		UtilityTune mUtilityTune = UtilityTune.getInstance();
		try
		{
			if(isDownloaded)
			{
				// isUnLocked must already have a slot at index; otherwise the exception skips the
				// remaining updates.
				mUtilityTune.isUnLocked.set(index, true);
			}
			else
			{
				Toast.makeText(mActivity, "Tune download failed", Toast.LENGTH_SHORT).show();
				// The tune can be tapped again to retry.
				if(mActivity.mTuneAllAdapter.positionToDownloadTune == index)
					mActivity.mTuneAllAdapter.positionToDownloadTune = -1;
			}
			if(mUtilityTune.mp3Status.size() > index)
			{
				mUtilityTune.mp3Status.set(index, R.drawable.unlock);
			}
			// onPostExecute runs on the main thread, so the adapter can be refreshed here.
			mActivity.mTuneAllAdapter.notifyDataSetChange();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
