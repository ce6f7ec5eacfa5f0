// Stand-in for the Android support library's android.support.design.widget.TabLayout: one tab per pager page
// (the adapter's page title); a tapped tab switches the pager, a page change selects its tab.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
	private final LinearLayout mStrip;
	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private ColorStateList mTextColors;

	public class Tab {
		final FrameLayout mView = new FrameLayout(getContext());
		private final ViewPager mPager;
		private final int mPosition;

		Tab(CharSequence text, ViewPager pager, int position) {
			mPager = pager;
			mPosition = position;
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select();
				}
			});
			TextView tv = new TextView(getContext());
			tv.setText(text);
			setCustomView(tv);
		}

		public Tab setCustomView(View view) {
			mView.removeAllViews();
			view.setSelected(mView.isSelected());
			mView.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			applyTextColors();
			return this;
		}

		public void select() {
			mPager.setCurrentItem(mPosition);
		}

		public boolean isSelected() {
			return mView.isSelected();
		}

		void applyTextColors() {
			if (mTextColors != null && mView.getChildAt(0) instanceof TextView)
				((TextView) mView.getChildAt(0)).setTextColor(mTextColors);
		}
	}

	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mStrip = new LinearLayout(context);
		addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// The selected tab's text takes selectedColor (through the views' selected state).
	public void setTabTextColors(int normalColor, int selectedColor) {
		mTextColors = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
				new int[] {selectedColor, normalColor});
		for (Tab tab : mTabs) tab.applyTextColors();
	}

	/**
	 * autoRefresh is ignored: the tabs are built once from the adapter and do not follow its later
	 * changes, unlike the library, which rebuilds them on a data change when autoRefresh is true.
	 */
	public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
		mStrip.removeAllViews();
		mTabs.clear();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Tab tab = new Tab(adapter.getPageTitle(i), viewPager, i);
			mTabs.add(tab);
			mStrip.addView(tab.mView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Each call adds another listener and leaves earlier ones on the pager; the library
		// removes the listener it added before.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		selectTab(viewPager.getCurrentItem());
	}

	public Tab getTabAt(int index) {
		return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.size(); i++) mTabs.get(i).mView.setSelected(i == position);
	}
}
