// Stand-in for the Android support library's android.support.v4.view.ViewPager: the adapter's pages
// around the current one, the current one shown full size; a horizontal swipe moves one page.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	private static class Item {
		int position;
		Object object;
	}

	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
	private final int mTouchSlop;
	private PagerAdapter mAdapter;
	private int mCurItem, mOffscreenLimit = 1;
	private float mDownX, mDownY;
	private boolean mDragging, mLaidOut;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			for (Item ii : mItems) mAdapter.destroyItem(this, ii.position, ii.object);
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			adapter.getCount();
			populateOrWait();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	// From code: clamped to the pages there are; reports onPageSelected only on a change.
	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() <= 0) return;
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		// Jumps straight to the page; the library scrolls there smoothly once laid out.
		populateOrWait();
		if (changed) dispatchSelected(item);
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenLimit = Math.max(1, limit);
		if (mAdapter != null) populateOrWait();
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public void clearOnPageChangeListeners() {
		mListeners.clear();
	}

	// As the real pager: before its first measure it makes no pages, that measure makes them.
	private void populateOrWait() {
		if (mLaidOut) populate();
		else requestLayout();
	}

	// Pages within the offscreen limit of the current one exist, the current one made first.
	private void populate() {
		int count = mAdapter.getCount();
		mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
		int first = mCurItem - mOffscreenLimit, last = mCurItem + mOffscreenLimit;
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item ii = mItems.get(i);
			if (ii.position < first || ii.position > last || ii.position >= count) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		if (count > 0) addItem(mCurItem);
		for (int p = Math.max(0, first); p <= Math.min(count - 1, last); p++) addItem(p);
		requestLayout();
		invalidate();
	}

	private void addItem(int position) {
		for (Item ii : mItems) if (ii.position == position) return;
		Item ii = new Item();
		ii.position = position;
		ii.object = mAdapter.instantiateItem(this, position);
		mItems.add(ii);
	}

	// notifyDataSetChanged: pages answering POSITION_NONE are made again.
	private void dataSetChanged() {
		int old = mCurItem;
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item ii = mItems.get(i);
			int pos = mAdapter.getItemPosition(ii.object);
			if (pos == PagerAdapter.POSITION_NONE) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			} else if (pos != PagerAdapter.POSITION_UNCHANGED) {
				if (ii.position == mCurItem) mCurItem = pos;
				ii.position = pos;
			}
		}
		populateOrWait();
		if (mCurItem != old) dispatchSelected(mCurItem);
	}

	private Item infoFor(View child) {
		for (Item ii : mItems) if (mAdapter.isViewFromObject(child, ii.object)) return ii;
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		if (!mLaidOut && mAdapter != null) {
			mLaidOut = true;
			populate();
		}
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
	}

	// Each page is a full width to the side of the current one, so only the current one is seen.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			Item ii = infoFor(getChildAt(i));
			// Pages are placed relative to the current one with no scroll offset; the library lays
			// them out at position times width and scrolls, so here a page change jumps with no
			// animation.
			int left = getPaddingLeft() + (ii == null ? 0 : (ii.position - mCurItem) * w);
			getChildAt(i).layout(left, getPaddingTop(), left + w, b - t - getPaddingBottom());
		}
	}

	// Pages keep their touches until a horizontal move passes the touch slop.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			startDragIfMoved(ev);
		}
		return mDragging;
	}

	// A swipe reports DRAGGING, then on release SETTLING, onPageSelected (when the page changes), IDLE.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pages do not follow the finger and no onPageScrolled comes during the drag,
			// unlike the library.
			if (!mDragging) startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				int target = mCurItem;
				// Any drag past the slop moves one page toward the release side; the library
				// chooses the page from fling velocity and distance, and can stay put.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) target += ev.getX() < mDownX ? 1 : -1;
				target = Math.max(0, Math.min(target, mAdapter.getCount() - 1));
				// Settling ends at once: IDLE follows in the same call, where the library waits
				// for its scroll animation.
				dispatchState(SCROLL_STATE_SETTLING);
				if (target != mCurItem) {
					mCurItem = target;
					populate();
					dispatchSelected(target);
				}
				for (int i = 0; i < mListeners.size(); i++) mListeners.get(i).onPageScrolled(mCurItem, 0f, 0);
				dispatchState(SCROLL_STATE_IDLE);
			}
			break;
		}
		return true;
	}

	private void startDragIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			dispatchState(SCROLL_STATE_DRAGGING);
		}
	}

	private void dispatchSelected(int position) {
		for (int i = 0; i < mListeners.size(); i++) mListeners.get(i).onPageSelected(position);
	}

	private void dispatchState(int state) {
		for (int i = 0; i < mListeners.size(); i++) mListeners.get(i).onPageScrollStateChanged(state);
	}
}
