/*
 * Streams a tune by index with a new MediaPlayer stored on the UtilityTune singleton.
 * doInBackground only builds the player and requests asynchronous preparation; the prepared
 * listener then starts playback and sets the tune's icon to stop, and the completion listener
 * resets it to play and clears playerPosition. A setup failure is reported to onPostExecute, which
 * restores the play icon. onPreExecute must run first because it supplies mUtility.
 */
package com.quanolix.tune;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

public class TuneStreaming extends AsyncTask<String, Void, Boolean> 
{
	private UtilityTune mUtility;
	private boolean initialStage = true;
	private TuneAllAdapter mTuneAllAdapter;
	/**
	 * Tune index as a string, replaced by the first parameter; listeners parse it to index
	 * mediaPlayerStatus.
	 */
	private String position = 1 + "";
	
	@Override
	protected Boolean doInBackground(String... params) 
	{

		Boolean prepared = false;

		try 
		{
			position = params[0];
			// The index is used both as folder and file name, the same layout as the local
			// download path in TuneAllAdapter.
			String path = "https://media.example/tunes/" + position + "/" + position + ".mp3";
			mUtility.mediaPlayer = new MediaPlayer();
			mUtility.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mUtility.mediaPlayer.setDataSource(path);
			mUtility.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					mp.stop();
					mp.reset();
					mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.drawable.play);
					mUtility.playerPosition = -1;
					mUtility.getMainActInstance().mTuneAllAdapter.notifyDataSetChanged();
				}
			});
			mUtility.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					// Guards against the shared player having been cleared between preparation and
					// this callback.
					if(mUtility.mediaPlayer != null)
					{
						mUtility.mediaPlayer.start();
						mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.drawable.stop);
						mUtility.getMainActInstance().mTuneAllAdapter.notifyDataSetChanged();
					}
				}
			});
			mUtility.mediaPlayer.prepareAsync();
			// True only means preparation was requested; an error during preparation is not
			// reported through this value.
			prepared = true;
		} 
		catch (Exception e) 
		{
			Log.e("MyAudioStreamingApp", "" + e);
			prepared = false;
		}
		return prepared;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) 
	{
		super.onPostExecute(aBoolean);
		initialStage = false;
		// A stream that could not be set up shows play again and leaves no tune marked playing.
		if(!aBoolean)
		{
			mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.drawable.play);
			mUtility.playerPosition = -1;
			mUtility.getMainActInstance().mTuneAllAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// Fetched on the UI thread before doInBackground runs, which reads it.
		mUtility = UtilityTune.getInstance();
		
	}
}
