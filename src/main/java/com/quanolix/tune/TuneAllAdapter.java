/*
 * Fills a ListView with one row per tune icon, listed in reverse index order, and sends each row's
 * buttons to playback, download, sharing, app-tune and ringtone actions. Row content comes from
 * parallel lists on the UtilityTune singleton (icons, info strings, player status drawables,
 * unlock flags, mp3 status drawables), all indexed by tune index rather than row position. Every
 * click handler maps a row back to a tune index as totalTunes minus the ListView position of the
 * clicked view's parent, so totalTunes must be set by getView or notifyDataSetChange before any
 * click. Handlers change the shared status lists and then redraw so rows reflect them.
 */
package com.quanolix.tune;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.io.File;
import java.util.ArrayList;

public class TuneAllAdapter extends BaseAdapter
{
	private String TAG = getClass().getName();
	private ArrayList<Bitmap> arrayList;
	private LayoutInflater inflater;
	private ListView mListView;
	private TuneActivity mActivity;
	/**
	 * Highest tune index, the list size minus one; row position p shows tune totalTunes - p. With
	 * 5 icons this is 4, so row 0 shows tune 4 and row 4 shows tune 0.
	 */
	private int totalTunes;
	private DownloadTune downloadAudioFile;
	/**
	 * Tune index of the last download started from the unlock button, or -1 before any;
	 * onTuneUnlock compares a tap against it to ignore repeats.
	 */
	int positionToDownloadTune = -1;
   
	/**
	 * The given list only decides getCount and getItem; getView reads every row's data from
	 * UtilityTune's lists by tune index.
	 */
	public TuneAllAdapter(LayoutInflater inflater, ArrayList<Bitmap> arrayList, ListView mListView, TuneActivity mActivity) 
	{
		this.arrayList = arrayList;
		this.inflater = inflater;
		this.mListView = mListView;
		this.mActivity = mActivity;
		
       
	}

	@Override
	public int getCount() 
	{
		return arrayList.size();
   
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Returning false makes rows untappable as a whole, so only the buttons wired in getView
	 * react.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	/**
	 * Re-points the adapter at UtilityTune's current icon list and recomputes totalTunes before
	 * redrawing, so the row count and the reversed index stay in step with the shared list. Click
	 * handlers call this rather than the plain notifyDataSetChanged.
	 */
	public void notifyDataSetChange()
	{
		arrayList = UtilityTune.getInstance().mTuneIcon;
	   totalTunes = arrayList.size() - 1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse that holder.
		if(view == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.tunes_all_format, null);
			
			holder.playImage = (ImageView) view.findViewById(R.id.playImage);
			holder.setAppTuneImg = (ImageView) view.findViewById(R.id.setAppTuneImg);
			holder.tuneTitle = (TextView) view.findViewById(R.id.tuneTitle);
			holder.tuneAbout = (TextView) view.findViewById(R.id.tuneAbout);
			holder.tuneTime = (TextView) view.findViewById(R.id.tuneTime);
			holder.tuneUnlockImg = (ImageView) view.findViewById(R.id.tuneUnlockImg);
			holder.tuneShareImg = (ImageView)view.findViewById(R.id.tuneShareImg);
			holder.setRingtoneImg = (ImageView) view.findViewById(R.id.setRingtoneImg);
			holder.setAlarmImg = (ImageView) view.findViewById(R.id.setAlarmImg);
			holder.bottomLayoutImg = (LinearLayout) view.findViewById(R.id.bottomLayoutImg);
			holder.lineHorizontal = (ImageView) view.findViewById(R.id.lineHorizontal);
			
			view.setTag(holder);
		   // totalTunes is first set here, when the first row is inflated.
		   totalTunes = arrayList.size() - 1;
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		try
		{
			view.setId(position);
			// Rows are listed in reverse order of the tune index
			int pos = totalTunes - position;
			
			Bitmap myBtImage = UtilityTune.getInstance().mTuneIcon.get(pos);
			// When getWidthScreen reports 750 or less, the icon is scaled to 200 by 200; wider
			// screens use it at its own size.
			if(MyApplication.getInstance().getWidthScreen() <= 750)
			{
				myBtImage = UtilityTune.getInstance().mTuneIcon.get(pos);
				myBtImage = Bitmap.createScaledBitmap(myBtImage, 200, 200, true);
			}
			
			BitmapDrawable ob = new BitmapDrawable(mActivity.getResources(), myBtImage);
			holder.playImage.setBackground(ob);
			// The foreground image is the drawable resource id stored in mediaPlayerStatus for
			// this tune, such as play, loading or stop as set by the play handler and
			// TuneStreaming.
			holder.playImage.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), UtilityTune.getInstance().mediaPlayerStatus.get(pos)));
			
			// Info strings are pipe-separated, with title, description and time in fields 0, 1 and
			// 2, so "A|B|C" fills all three views. A string with fewer than three fields throws
			// here and the catch below logs it.
			String []str = UtilityTune.getInstance().mTuneInfo.get(pos).split("\\|");
			holder.tuneTitle.setText(str[0]);
			holder.tuneAbout.setText(str[1]);
			holder.tuneTime.setText(str[2]);
			
			// Each button shares one listener instance across rows; the listener finds its tune
			// from the clicked view's parent, not from this position.
			holder.playImage.setOnClickListener(onTunePlayImage);
			holder.setAppTuneImg.setOnClickListener(onSetAppTune);
			holder.tuneShareImg.setOnClickListener(onTuneShare);
			holder.tuneUnlockImg.setOnClickListener(onTuneUnlock);
			holder.setRingtoneImg.setOnClickListener(onSetRingtone);
			holder.setAlarmImg.setOnClickListener(onSetAlarm);
			
			// A locked tune shows only the unlock button, drawn with its mp3Status drawable
			// (downloading after a tap), and hides share, the bottom action bar and the divider;
			// an unlocked tune shows the reverse.
			if(!UtilityTune.getInstance().isUnLocked.get(pos))
			{
				holder.tuneUnlockImg.setVisibility(View.VISIBLE);
				holder.tuneUnlockImg.setBackgroundResource(UtilityTune.getInstance().mp3Status.get(pos));
				holder.tuneShareImg.setVisibility(View.GONE);
				holder.bottomLayoutImg.setVisibility(View.GONE);
				holder.lineHorizontal.setVisibility(View.GONE);
			}
			else
			{
				holder.tuneUnlockImg.setVisibility(View.GONE);
				holder.tuneShareImg.setVisibility(View.VISIBLE);
				holder.bottomLayoutImg.setVisibility(View.VISIBLE);
				holder.lineHorizontal.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			// Any failure while binding, such as an index past one of the shared lists, is logged
			// and the row is returned as far as it was filled.
			e.printStackTrace();
		}
   
		return view;
	}	

	/**
	 * Tapping a different tune resets the old tune's icon to play, stops the player, records the
	 * new tune and tries startMediaPlayer. If that returns false, the tune is streamed through
	 * TuneStreaming when a network is available, or the network dialog is shown and no tune is
	 * left marked playing. Tapping the current tune hands it to playAndPause instead.
	 */
	private View.OnClickListener onTunePlayImage = new View.OnClickListener() 
	{
		public void onClick(View view)
		{
			// With totalTunes 4 and the button in row 1, this gives tune 3.
			int position = totalTunes - mListView.getPositionForView((View) view.getParent());
			
			if(position != UtilityTune.getInstance().playerPosition)
			{
				// playerPosition -1 means nothing was playing, so no icon needs resetting.
				if(UtilityTune.getInstance().playerPosition != -1)
					UtilityTune.getInstance().mediaPlayerStatus.set(UtilityTune.getInstance().playerPosition, R.drawable.play);
				UtilityTune.getInstance().stopPlayer();
				UtilityTune.getInstance().playerPosition = position;
				boolean isPlayerStarted = UtilityTune.getInstance().startMediaPlayer(position);
				if(!isPlayerStarted)
				{
					if(MyApplication.getInstance().isNetworkAvailable())
					{
						// The loading icon stays until TuneStreaming's prepared listener switches
						// it to stop, or a failed setup puts play back.
						UtilityTune.getInstance().mediaPlayerStatus.set(position, R.drawable.loading);
						TuneStreaming streaming = new TuneStreaming();
						streaming.execute(position + "");	
					}
					else
					{
						MyApplication.getInstance().displayNetworkDialog(mActivity);
						UtilityTune.getInstance().playerPosition = -1;
					}
				}
				else
				{
					// The player started at once, so the icon goes straight to stop without a
					// loading state.
					UtilityTune.getInstance().mediaPlayerStatus.set(position, R.drawable.stop);
					ShowInterstitialAds.getInstance().showInterstitial();
				}
			}
			else
			{
				UtilityTune.getInstance().playAndPause(position);
			}
			notifyDataSetChange();
			Log.d(TAG, UtilityTune.getInstance().mediaPlayerStatus.size() + "");
		}
   
	};
	
	private static class ViewHolder 
	{
		ImageView playImage;
		ImageView setAppTuneImg;
		TextView tuneTitle;
		TextView tuneAbout;
		TextView tuneTime;
		ImageView tuneShareImg;
		ImageView tuneUnlockImg;
		ImageView setRingtoneImg;
		ImageView setAlarmImg;
		LinearLayout bottomLayoutImg;
		ImageView lineHorizontal;
	}
   
	/**
	 * When a network is available, starts a DownloadTune for the tapped tune, passing the index
	 * and a target path of external storage plus folderName, then index folder and index file
	 * name, then marks the tune downloading and redraws. Offline, only the network dialog is
	 * shown. An online tap shows the interstitial whether or not a download started.
	 */
	private View.OnClickListener onTuneUnlock = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			try 
			{
				if(MyApplication.getInstance().isNetworkAvailable())
				{
					int position = totalTunes - mListView.getPositionForView((View) view.getParent());
					// Blocks a second download of the same tune while it is the last one
					// requested; a repeated tap only shows a toast. A failed download clears it.
					if(position != positionToDownloadTune)
					{
						positionToDownloadTune = position;
						DownloadTune downloadAudioFile = new DownloadTune(mActivity);
						// The size check keeps a short mp3Status list from throwing before the
						// download is started.
						if(UtilityTune.getInstance().mp3Status.size() > position)
						{
							UtilityTune.getInstance().mp3Status.set(position, R.drawable.downloading);
						}
						downloadAudioFile.execute(position + "", Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + position + "/" + position + ".mp3");
						notifyDataSetChange();
					}
					else
						Toast.makeText(mActivity, "It's downloading...", Toast.LENGTH_SHORT).show();
					ShowInterstitialAds.getInstance().showInterstitial();
				}
				else
				{
					MyApplication.getInstance().displayNetworkDialog(mActivity);
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Opens the activity's dialog for this tune index with true; TunePlanAdapter calls the same
	 * dialog with false and a day slot.
	 */
	private View.OnClickListener onSetAppTune = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			int position = totalTunes - mListView.getPositionForView((View) view.getParent());
			mActivity.showDialog(position + "", true);
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	};
	
	/**
	 * Sets the tune as the device ringtone; onSetAlarm below differs only in passing the alarm
	 * type.
	 */
	private View.OnClickListener onSetRingtone = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			int position = totalTunes - mListView.getPositionForView((View) view.getParent());
			Log.d(TAG, "OnClickListener: " + position);
			mActivity.setDeviceRingeTone(position, RingtoneManager.TYPE_RINGTONE);
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	};

	private View.OnClickListener onSetAlarm = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
			int position = totalTunes - mListView.getPositionForView((View) view.getParent());
			mActivity.setDeviceRingeTone(position, RingtoneManager.TYPE_ALARM);
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	};
	
	/**
	 * Shares the saved mp3 for this tune through a chooser, only if the file exists. Android N and
	 * later get a content Uri from FileProvider with authority package name plus ".provider";
	 * older versions get a file Uri. Read permission is granted on the intent, and the
	 * interstitial shows whether or not the file was found.
	 */
	private View.OnClickListener onTuneShare = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			int position = totalTunes - mListView.getPositionForView((View) view.getParent());
			File myFile = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + position, position + ".mp3");
			if (myFile.exists()) {
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", myFile);
				} else {
					uri = Uri.fromFile(new File(myFile.getAbsolutePath()));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mActivity.startActivity(Intent.createChooser(intent, "Share audio File"));
			}
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	};
}
