/*
 * Runs a background service that walks tune indexes from the shared UtilityTune counter. For each
 * index it fetches a PNG icon, from a local copy under external storage if one exists and
 * otherwise over HTTPS, then fetches the text description, and appends both to UtilityTune's
 * parallel lists. One worker thread, built in onCreate and started by onStartCommand, loops until
 * an image comes back null, onDestroy clears the thread field, or an error clears
 * isDownloadingTunes. Listeners hear of progress by broadcast: every tenth tune stored, and with
 * the refresh flag set when the run ends. Both download methods share the TLS context and the
 * timeout counter.
 */
package com.quanolix.tune;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quanolix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTuneInfo extends Service
{
	private final String TAG = (this.getClass()).getName();
	private String mTune_url = "https://storage.example/tunes/";
	private UtilityTune mUtilityTune;	
	/**
	 * Loop flag for the worker; fatal errors in either download method clear it, ending the loop
	 * after the current pass.
	 */
	private boolean isDownloadingTunes = true;	
	/**
	 * Built lazily with the platform default trust managers and shared by both downloads; reset to
	 * null on unexpected exceptions so the next call rebuilds it.
	 */
	private SSLContext ctx = null;
	private Thread thread;		
	private Toast toast;
	private Handler mHandler;	
	/**
	 * Timeouts seen since the worker started, shared by image and text downloads; a retry happens
	 * only while the count is below 3, so the limit covers the whole run rather than one index.
	 */
	private int countTimeoutException;

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			mUtilityTune	=	UtilityTune.getInstance();
			// The thread is only built here and is started in onStartCommand, so mHandler below is
			// set before the worker runs.
			startDownLoadThread();
			mHandler		=	new Handler(Looper.getMainLooper());					
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		try
		{		
			// A Thread can be started only once; once an earlier run has ended, start throws
			// IllegalThreadStateException, which the catch below logs.
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();  
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and builds a fresh thread.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "DownloadAppInfo onDestroy called");
		// The worker checks this field after each pass and stops once it is null.
		thread	=	null;
		super.onDestroy();
	}

	private void startDownLoadThread()
	{
		thread	=	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					isDownloadingTunes		=	true;
					countTimeoutException	=	0;

					while(isDownloadingTunes)
					{	
						// The shared counter is both the index fetched and, after success, the
						// next index; at 7 the worker loads 7/7.png, then 7/7.txt, then moves to
						// 8.
						Bitmap bitmap = downloadImage(mUtilityTune.indexTuneCount);
						if(bitmap != null)
						{
							httpConnection(bitmap,mUtilityTune.indexTuneCount+"");

							Log.d(TAG,"Tune isDownloadingTune: "+mUtilityTune.indexTuneCount);
							mUtilityTune.indexTuneCount++;
							// One-second pause between tunes.
							sleep(1000);
						}
						else
						{
							// A null image ends the run, whether the list is exhausted or a
							// download failed: listeners get the refresh flag and the service
							// stops itself.
							sendBroadCast(true);
							isDownloadingTunes	=	false;	
							Log.d(TAG,"Stop Self is called");
							stopSelf();
						}
						if(thread == null)
						{
							isDownloadingTunes	=	false;
						}
					} 
				}
				catch(Exception e)
				{
					ctx	=	null;
					e.printStackTrace();
				}
			}
		});
	}
	
	private void sleep(long t)
	{
		try
		{
			Thread.sleep(t);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace(); 
		}
	}
	
	private Bitmap downloadImage(int idx)
	{
		URL url 					= 	null;
		InputStream iStream 		= 	null;
		Bitmap bitmap				=	null;
		HttpsURLConnection urlConn 	=	null;
		String strUrl				=	"";

		try
		{	
			if(ctx == null)
			{
					try
					{
						// Default trust managers of the platform
						ctx = SSLContext.getInstance("TLS");
						ctx.init(null, null, null);
					}
					catch(NoSuchAlgorithmException e)
					{
						isDownloadingTunes	=	false;
						e.printStackTrace();
					}
					catch (KeyManagementException e)
					{
						isDownloadingTunes	=	false;
						e.printStackTrace();
					}
			}

			// Local copy first: with idx 4 the file is <external storage><folderName>/4/4.png, and
			// decoding it skips the network.
			File file		=	new File(Environment.getExternalStorageDirectory()+mUtilityTune.folderName+"/"+idx, idx +".png");
			if(file.exists())
			{
				FileInputStream in	=	new FileInputStream(file);
				bitmap 		= 	BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			strUrl		=	mTune_url+idx+"/"+idx+".png";

			Log.d(TAG,"DailyTune URL_TuneImg : "+strUrl);

			url 		= 	new URL(strUrl);

			urlConn =	(HttpsURLConnection) url.openConnection();
			urlConn.setSSLSocketFactory(ctx.getSocketFactory());
			urlConn.setConnectTimeout(30*1000);
			urlConn.setReadTimeout(30*1000);	

			urlConn.connect();

			iStream		=	urlConn.getInputStream();

			byte[] iStreambyte = getBytes(iStream);
			iStream.close();

			Log.d(TAG, "iStream byte: "+iStreambyte.length);
			// decodeByteArray returns null for bytes it cannot decode, which the worker treats
			// like the end of the list.
			bitmap = BitmapFactory.decodeByteArray(iStreambyte, 0, iStreambyte.length);
			return bitmap;
		}
		catch(SocketTimeoutException e)
		{
			// SocketTimeoutException is an IOException, so it must be caught before the
			// IOException clause; the same index is retried by recursion.
			Log.d(TAG,"SocketTimeoutException image downloading: "+strUrl);
			countTimeoutException++;
			if(countTimeoutException < 3)
			{
				bitmap = downloadImage(idx);
				return bitmap;
			}
		}
		catch(MalformedURLException e)
		{
			isDownloadingTunes	=	false;
			Log.e(TAG,"MalformedURLException downloadImage:"+e);
			e.printStackTrace();
		}
		catch(IOException e)
		{
			isDownloadingTunes	=	false;
			Log.e(TAG,"IOException downloadImage:"+e);
			e.printStackTrace();
		}
		catch(OutOfMemoryError e)
		{
			isDownloadingTunes	=	false;
			Log.e(TAG,"OutOfMemoryError downloadImage:"+e);
			e.printStackTrace();
		}
		catch(Exception e)
		{
			isDownloadingTunes	=	false;
			Log.e(TAG,"Exception downloadImage:"+e);
			ctx	=	null;
			e.printStackTrace();
		}
		catch(Throwable ex)
		{
			// Errors other than OutOfMemoryError arrive here and are retried like timeouts, on the
			// same counter.
			Log.d(TAG,"Throwable downloadImage:"+ex);
			ex.printStackTrace();
			countTimeoutException++;
			if(countTimeoutException < 3)
			{
				bitmap = downloadImage(idx);
				return bitmap;
			}
		}
		return null;
	}

	private byte[] getBytes(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		
		int len = 0;
		// Copies in 1024-byte chunks until read returns -1, so the buffer grows to hold the whole
		// body.
		while((len = inputStream.read(buffer, 0, buffer.length)) != -1)
		{
			byteBuffer.write(buffer, 0, len);
		}

		byteBuffer.flush();
		return byteBuffer.toByteArray();
	}

	private void httpConnection(Bitmap bitmap,String idx)
	{
		String responseString		= 	"";
		if(ctx == null)
		{
				try
				{
					// Default trust managers of the platform
					ctx = SSLContext.getInstance("TLS");
					ctx.init(null, null, null);
				}
				catch(NoSuchAlgorithmException e)
				{
					isDownloadingTunes	=	false;
					e.printStackTrace();
				}
				catch (KeyManagementException e)
				{
					isDownloadingTunes	=	false;
					e.printStackTrace();
				}
		}

		try
		{
			// True means this index's text is already stored locally, so only the network branch
			// appends to mTuneInfo, mTuneIcon and isUnLocked.
			boolean isFileExist = mUtilityTune.readTxtFile(idx,bitmap);

			if(isFileExist == false)
			{
				URL url 					= 	new URL(mTune_url+idx+"/"+idx+".txt");
				HttpsURLConnection urlConn 	= 	(HttpsURLConnection) url.openConnection();
				urlConn.setSSLSocketFactory(ctx.getSocketFactory());
				urlConn.setConnectTimeout(10*1000);
				urlConn.setReadTimeout(10*1000);
				urlConn.connect();

				InputStream is 				= 	urlConn.getInputStream();
				StringBuilder sb 			= 	new StringBuilder();

				int ch;
				while((ch = is.read()) != -1)
				{
					// Each byte becomes one char, so the text is read as single-byte characters.
					sb.append((char) ch);
				}
				responseString 				= 	sb.toString();
				is.close();

				mUtilityTune.mTuneInfo.add(responseString.trim());
				mUtilityTune.mTuneIcon.add(bitmap);

				File file		=	new File(Environment.getExternalStorageDirectory()+mUtilityTune.folderName+"/"+idx, idx +".mp3");

				mUtilityTune.isUnLocked.add(false);
				if(file.exists())
				{
					// Indexes the list by parseInt(idx), so list positions must match tune
					// indexes: idx 3 must be the fourth entry.
					mUtilityTune.isUnLocked.set(Integer.parseInt(idx),true);
				}
				mUtilityTune.save(bitmap,idx, responseString.trim());
			}
			else
			{
				// responseString is still empty on this path.
				mUtilityTune.save(bitmap,idx, responseString.trim());				
			}
			mUtilityTune.mediaPlayerStatus.add(R.drawable.play);
			mUtilityTune.mp3Status.add(R.drawable.unlock);

			// The counter is not yet incremented here, so the flag is true for indexes 0, 10, 20
			// and so on.
			sendBroadCast((mUtilityTune.indexTuneCount%10) == 0);

			Log.e(TAG, responseString);

		}
		catch(SocketTimeoutException se)
		{
			Log.d(TAG,"TimeoutException AppData downloading: "+idx);
			countTimeoutException++;
			if(countTimeoutException < 3)
			{
				// The loop passes the counter's current value, so this retries the same tune.
				httpConnection(bitmap,mUtilityTune.indexTuneCount+"");
			}
		}
		catch(MalformedURLException e)
		{
			isDownloadingTunes	=	false;
			e.printStackTrace();
		}
		catch(IOException e)
		{
			isDownloadingTunes	=	false;
			e.printStackTrace();
		}
		catch(Exception e)
		{
			isDownloadingTunes	=	false;
			ctx			=	null;
			e.printStackTrace();
		}
	}

	private void sendBroadCast(boolean isRefreshPlanner)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("isRefreshPlanner", isRefreshPlanner);
		broadcastIntent.setAction("com.tune.quanolix.intent.action.PROCESS_RESPONSE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}
	
	public void showToastMSG(final String msg)
	{
		// Toasts must be shown on the main thread, so the work is posted to the main-looper
		// handler.
		mHandler.post(new Runnable()
		{
		    @Override
		    public void run()
		    {
		        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 500);
		        toast.show(); 
		    }
		});
	}
}
