// Stand-in for the TwoWayGridView UI library (not served by a registry): a small horizontal grid
// of two rows that shows its adapter's views column by column, scrolls sideways by drag and
// fling, and shows the overscroll indicators while dragged past an end.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

public class TwoWayGridView extends ViewGroup {

	/**
	 * The row count is fixed at two here, while the library's grid reads its row and column counts
	 * from layout attributes. Only sideways scrolling exists in this stub. The library can also
	 * scroll vertically, as set by its scroll-direction attributes.
	 */
	private static final int ROWS = 2;

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mColumnWidth;
	private int mPendingPosition = -1;
	private View mOverScrollLeft;
	private View mOverScrollRight;

	private final OverScroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mLastX;
	private float mDownX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOverScrollIndicators(View left, View right) {
		mOverScrollLeft = left;
		mOverScrollRight = right;
		showOverScroll(null);
	}

	public void stopScrolling() {
		mScroller.forceFinished(true);
		showOverScroll(null);
	}

	/**
	 * The adapter position of the top item of the first column in view.
	 */
	public int getCurrentPosition() {
		return mColumnWidth > 0 ? (getScrollX() / mColumnWidth) * ROWS : 0;
	}

	/**
	 * Scrolls so that the column holding position comes first, as far as the grid can scroll.
	 */
	public void setCurrentPosition(int position) {
		if (mColumnWidth <= 0 || mDataChanged) {
			mPendingPosition = position;
			return;
		}
		mScroller.forceFinished(true);
		scrollTo(clamp((position / ROWS) * mColumnWidth), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (mDataChanged || changed) {
			fillGrid();
		}
		int rowHeight = getHeight() / ROWS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (i / ROWS) * mColumnWidth;
			int top = (i % ROWS) * rowHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (mPendingPosition >= 0) {
			int position = mPendingPosition;
			mPendingPosition = -1;
			setCurrentPosition(position);
		} else {
			scrollTo(clamp(getScrollX()), 0);
		}
	}

	private void fillGrid() {
		mDataChanged = false;
		removeAllViewsInLayout();
		mColumnWidth = 0;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int position = 0; position < count; position++) {
			// Every adapter view is created at once with a null convertView and kept as a child.
			// Nothing is recycled as the library's adapter view does, so a large adapter makes all
			// its views at every data change.
			View child = mAdapter.getView(position, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
			child.measure(spec, spec);
			mColumnWidth = Math.max(mColumnWidth, child.getMeasuredWidth());
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private int getMaxScroll() {
		int columns = (getChildCount() + ROWS - 1) / ROWS;
		return Math.max(0, columns * mColumnWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, getMaxScroll()));
	}

	private void showOverScroll(View indicator) {
		if (mOverScrollLeft != null) {
			mOverScrollLeft.setVisibility(indicator == mOverScrollLeft ? View.VISIBLE : View.GONE);
		}
		if (mOverScrollRight != null) {
			mOverScrollRight.setVisibility(indicator == mOverScrollRight ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDragging = !mScroller.isFinished();
				mScroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mScroller.forceFinished(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				int wanted = getScrollX() + (int) (mLastX - event.getX());
				mLastX = event.getX();
				scrollTo(clamp(wanted), 0);
				showOverScroll(wanted < 0 ? mOverScrollLeft : wanted > getMaxScroll() ? mOverScrollRight : null);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) -mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mDragging = false;
				showOverScroll(null);
				mScroller.fling(getScrollX(), 0, velocity, 0, 0, getMaxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			default:
				return true;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}
}
