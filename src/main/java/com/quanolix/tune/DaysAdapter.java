package com.quanolix.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

/**
 * Rows of the tune planner dialog. From All Tunes: the seven days, each with a tick; a ticked day
 * holds the tune id in arrayTempPlan, an unticked one -1 (left as it is). From the planner: the
 * stored tunes as "name|tuneIndex"; each row view's id is its tune index.
 */
public class DaysAdapter extends BaseAdapter
{
	public ArrayList<Integer> arrayTempPlan = new ArrayList<Integer>();
	private LayoutInflater inflater;
	private ArrayList<String> arrayList;
	private boolean isAllTuneScreen;
	private int id;

	public DaysAdapter(LayoutInflater inflater, ListView mListView, ArrayList<String> arrayList, boolean isAllTuneScreen, ArrayList<Integer> arrayTunePlanner, int id)
	{
		this.inflater = inflater;
		this.arrayList = arrayList;
		this.isAllTuneScreen = isAllTuneScreen;
		this.id = id;
		// Always seven slots, one per weekday; from All Tunes the row position indexes them, so
		// arrayList must hold the seven days.
		for (int i = 0; i < 7; i++)
		{
			arrayTempPlan.add(-1);
		}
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
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;

		if(view == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.tune_days_format, null);

			holder.dayName = (TextView) view.findViewById(R.id.dayName);
			holder.daySelect = (CheckBox) view.findViewById(R.id.daySelect);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Only the part before "|" is shown; the tune index after it is read in planner mode only.
		String []str = arrayList.get(position).split("\\|");
		holder.dayName.setText(str[0]);
		if(isAllTuneScreen)
		{
			// The tag carries the row position, since a recycled checkbox serves different rows.
			holder.daySelect.setTag(position);
			// Set on every bind, because a recycled row keeps the tick of the row it showed
			// before.
			holder.daySelect.setChecked(arrayTempPlan.get(position) != -1);
			holder.daySelect.setOnClickListener(onDaySelect);
		}
		else
		{
			holder.daySelect.setVisibility(View.GONE);
			// TuneActivity reads the picked tune's index from the row view's id.
			view.setId(Integer.parseInt(str[1]));
		}
		return view;
	}

	private View.OnClickListener onDaySelect = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			int day = (Integer) view.getTag();
			// Ticking stores this dialog's tune id for the day; unticking restores -1.
			arrayTempPlan.set(day, ((CheckBox) view).isChecked() ? id : -1);
		}
	};

	private static class ViewHolder
	{
		TextView dayName;
		CheckBox daySelect;
	}
}
