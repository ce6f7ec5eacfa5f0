// Stand-in for the Android support library's android.support.v4.app.FragmentPagerAdapter: one fragment a page,
// made once, its view shown as the page.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = mFragments.get(position);
		if (f == null) {
			f = getItem(position);
			f.mActivity = mFragmentManager.mActivity;
			// The view is made once and kept; the library's detach and reattach destroy it and
			// call onCreateView again.
			f.mView = f.onCreateView(LayoutInflater.from(container.getContext()), container, null);
			mFragments.put(position, f);
		}
		if (f.mView != null && f.mView.getParent() == null) container.addView(f.mView);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((Fragment) object).mView);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).mView == view;
	}
}
