package com.zaldalia.swipecorrection.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place or flung sideways to be removed. The touches
 * are read by a DragSortController; the listeners get adapter positions without the header rows.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragSortController mFloatViewManager;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setFloatViewManager(DragSortController manager) {
		mFloatViewManager = manager;
	}

	/** Whether a list position is an adapter row, not a header or footer. */
	boolean isItem(int position) {
		// For example, 1 header, 10 rows and 1 footer give 12 positions, of which positions 1 to
		// 10 are items.
		return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
	}

	/** The last adapter row when position lies past the rows, the first when before them. */
	int clampItem(int position) {
		// With the same example, -3 becomes 1 and 15 becomes 10. With no adapter rows this returns
		// the header count.
		return Math.max(getHeaderViewsCount(), Math.min(position, getCount() - getFooterViewsCount() - 1));
	}

	void drop(int from, int to) {
		// Dropping a row on its own place reports nothing.
		if (mDropListener != null && from != to)
			mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
	}

	void remove(int which) {
		// The position is reported without the header rows, as for drop.
		if (mRemoveListener != null)
			mRemoveListener.remove(which - getHeaderViewsCount());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Rows that take touches themselves would hide them from the controller's onTouch, so it
		// sees them here too; a drag it starts keeps the touch on the list.
		if (mFloatViewManager != null && mFloatViewManager.onTouch(this, ev))
			return true;
		// Touches the controller does not claim get the normal list handling, including scrolling.
		return super.onInterceptTouchEvent(ev);
	}
}
