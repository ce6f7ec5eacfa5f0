/*
 * Previews up to three apps of one category in the slide menu, reading names and icons from shared
 * lists by app index. The index list holds the category's positions in those lists, and rows show
 * them from the last index backwards, the same order the full list screen uses. Rows are recycled
 * through a view holder kept in each row's tag.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class SlideMenuListAdapter extends BaseAdapter {

	private final String TAG = getClass().getName();

	private Context context;
	private ArrayList<String> arrayList;
	private ArrayList<Bitmap> imageIcon;
	private ArrayList<Integer> mAppIndex;
	private LayoutInflater inflater;
	private int mLength;
	
	public SlideMenuListAdapter(Context context, ArrayList<String> array, ArrayList<Bitmap> icons, ArrayList<Integer> index, int categoryLength) {
		this.context = context;
		arrayList = array;
		mAppIndex = index;
		imageIcon = icons;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLength = mAppIndex.size();
	}
	
	@Override
	public int getCount() {
		
		// Caps the preview at three rows: five apps show three rows, two apps show two.
		return (mLength<=3?mLength:3);
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_view_slidemenu,
						null);
				holder.images = (ImageView) convertView.findViewById(R.id.image);
				holder.app_name = (TextView) convertView
						.findViewById(R.id.text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row position counts back from the end of the index list: with five indices,
			// positions 0, 1 and 2 read entries 4, 3 and 2.
			int appposition = mAppIndex.get(mLength-1-position);
			holder.images.setPadding(20, 20, 0, 20);
			holder.app_name.setText(arrayList.get(appposition));
			holder.images.setImageBitmap(imageIcon.get(appposition));
		} catch (Exception e) {
			// A failed bind is logged and the row is returned as far as it was filled.
			Log.e(TAG, "Exception" + e);
		}
		return convertView;
	}

	private static class ViewHolder {
		 TextView app_name;
		 ImageView images;
	}
}
