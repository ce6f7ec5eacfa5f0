/*
 * Binds MoreAppsView items to rows showing an app name and icon. Items are kept in a local list as
 * well as in the ArrayAdapter base, and getCount, getItem and getView read only the local list, so
 * items must be added through add to appear. Rows are recycled through a view holder kept in each
 * row's tag.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends ArrayAdapter<MoreAppsView> {
	private List<MoreAppsView> cardList = new ArrayList<MoreAppsView>();

	public MoreAppsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public void add(MoreAppsView object) {
		cardList.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public MoreAppsView getItem(int index) {
		return cardList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CardViewHolder viewHolder;
		// A new row is inflated and its two child views looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_more_apps, parent, false);
			viewHolder = new CardViewHolder();
			viewHolder.line1 = (TextView) row.findViewById(R.id.app_name);
			viewHolder.appIcon = (ImageView) row.findViewById(R.id.appIcon);
			row.setTag(viewHolder);
		} else {
			viewHolder = (CardViewHolder) row.getTag();
		}
		MoreAppsView card = getItem(position);
		viewHolder.line1.setText(card.getAppName());
		viewHolder.appIcon.setImageBitmap(card.getBitmapImg());

		return row;
	}

	static class CardViewHolder {
		TextView line1;
		ImageView appIcon;
	}
}
