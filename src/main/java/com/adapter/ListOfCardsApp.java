/*
 * Row adapter like the icon list adapter, except that each row's image comes either from an array
 * of drawable ids or, when that array is null, from a list of bitmaps at the same position. Rows
 * reuse recycled views through a ViewHolder kept in the view tag, and every bind resets padding,
 * text and image. getCount follows the string list, so whichever image source is used must hold an
 * entry for every string position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class ListOfCardsApp extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> arrayList;
	int imageIcon[];
	private Typeface tf_bold;
	ArrayList<Bitmap> arrayBitmap;
	
	/**
	 * Either iconList or bitmapIcon carries the images; passing null for iconList selects the
	 * bitmap list in getView.
	 */
	public ListOfCardsApp(Context context, ArrayList<String> list,int[] iconList,ArrayList<Bitmap> bitmapIcon) {
		this.context = context;
		arrayList = list;
		arrayBitmap=bitmapIcon;
		imageIcon=iconList;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tf_bold = Typeface.createFromAsset(context.getAssets(), "616.ttf");
		
		
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bitmap at the position rather than the row's string, so the bitmap list must
		// be non-null and long enough here even when rows are drawn from resource ids.
		return arrayBitmap.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_view_item, null);
			holder.images = (ImageView) convertView.findViewById(R.id.image);
			holder.app_name = (TextView) convertView.findViewById(R.id.text);
			holder.app_name.setTypeface(tf_bold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.images.setPadding(20,20, 0, 20);
		holder.app_name.setText(arrayList.get(position));
		// The null test on the resource array is made on each bind and is the only switch between
		// the two image sources.
		if(imageIcon==null) {
			holder.images.setImageBitmap(arrayBitmap.get(position)); 
		} else {
			holder.images.setImageResource( imageIcon[position]);  
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView app_name;
		ImageView images;
	}

}
