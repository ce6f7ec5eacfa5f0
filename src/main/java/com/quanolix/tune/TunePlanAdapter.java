/*
 * Lists one row per weekday, each holding the tune index chosen for that day, and shows that
 * tune's half-size icon, title and time from the UtilityTune singleton. Rows map to days by
 * position, MON in row 0 through SUN in row 6. Tapping a row's select button opens the activity's
 * dialog with the row position and false.
 */
package com.quanolix.tune;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.util.ArrayList;

public class TunePlanAdapter extends BaseAdapter
{
	private String TAG = getClass().getName();
	private ArrayList<Integer> arrayList;
	private LayoutInflater inflater;
	private ListView mListView;
	private TuneActivity mActivity;
	/**
	 * Seven labels indexed by row position, so the list of tune indexes is expected to hold at
	 * most seven entries.
	 */
	private ArrayList<String> arrayWeekDays = new ArrayList<>();
   
	public TunePlanAdapter(LayoutInflater inflater,	ArrayList<Integer> arrayList, ListView mListView, TuneActivity mActivity) 
	{
		this.arrayList = arrayList;
		this.inflater = inflater;
		this.mListView = mListView;
		this.mActivity = mActivity;
		arrayWeekDays.add("MON");
		arrayWeekDays.add("TUE");
		arrayWeekDays.add("WED");
		arrayWeekDays.add("THU");
		arrayWeekDays.add("FRI");
		arrayWeekDays.add("SAT");
		arrayWeekDays.add("SUN");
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

	@Override
	public boolean isEnabled(int position) 
	{
		return false;
	}
	
	/**
	 * Replaces the list of tune indexes with the one given and redraws.
	 */
	public void notifyDataSetChanged(ArrayList<Integer> arrayList)
	{
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if(view == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.tune_planner_format, null);
			
			holder.tuneSelect = (ImageView) view.findViewById(R.id.tuneSelect);
			holder.dayTitle = (TextView) view.findViewById(R.id.dayTitle);
			holder.tuneTitle = (TextView) view.findViewById(R.id.tuneTitle);
			holder.playImage = (ImageView) view.findViewById(R.id.playImage);
			holder.tuneTime = (TextView) view.findViewById(R.id.tuneTime);
			
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		view.setId(position);
		// Each entry is a tune index into UtilityTune's lists, or -1 for a day with no tune.
		int index = arrayList.get(position);
		
		// A day whose index is -1 or past the end of the icon or info list hides its row instead
		// of failing; for example index 9 with 5 icons gives GONE.
		if(UtilityTune.getInstance().mTuneIcon.size() > index && UtilityTune.getInstance().mTuneInfo.size() > index && index != -1)
		{
			Bitmap bmp = UtilityTune.getInstance().mTuneIcon.get(index);
			// Halves both sides, so a 400 by 400 icon is shown at 200 by 200.
			bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
			
			holder.playImage.setImageBitmap(bmp);
			
			// Only the title and time fields of the pipe-separated info are shown here.
			String []str = UtilityTune.getInstance().mTuneInfo.get(index).split("\\|");
			holder.tuneTitle.setText(str[0]);
			holder.tuneTime.setText(str[2]);
			holder.dayTitle.setText(arrayWeekDays.get(position));
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
		// The listener is set on hidden rows too.
		holder.tuneSelect.setOnClickListener(mOnTitleClickListener);
		return view;
	}
   
	private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			// The position is used as is, not reversed as in TuneAllAdapter, because it is the day
			// slot rather than a tune index.
			int position = mListView.getPositionForView((View) view.getParent());
			mActivity.showDialog(position + "", false);
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	};
	
	private static class ViewHolder 
	{
		ImageView tuneSelect;
		TextView  dayTitle;
		TextView tuneTitle;
		TextView tuneTime;
		ImageView playImage;
	}
}
