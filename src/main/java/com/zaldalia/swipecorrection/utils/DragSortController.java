package com.zaldalia.swipecorrection.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch handler of a DragSortListView. A press on a row's drag handle picks the row up; it follows
 * the finger and is dropped on the row under the finger. A quick sideways swipe on a row removes it.
 */
public class DragSortController implements View.OnTouchListener {
	/** The drag starts as soon as the drag handle is pressed. */
	public static final int ON_DOWN = 0;
	/** A row is removed by flinging it sideways. */
	public static final int FLING_REMOVE = 1;

	private DragSortListView mList;
	private int mDragHandleId;
	private boolean mRemoveEnabled;
	private boolean mSortEnabled;
	private int mDragInitMode = ON_DOWN;
	private int mRemoveMode = FLING_REMOVE;
	private int mDownPos = AdapterView.INVALID_POSITION;
	private float mDownX, mDownY;
	private View mDragView;

	public DragSortController(DragSortListView list) {
		mList = list;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragView = null;
			mDownX = x;
			mDownY = y;
			// A gap or a position outside the list gives INVALID_POSITION, which isItem rejects
			// along with headers and footers.
			mDownPos = mList.pointToPosition((int) x, (int) y);
			if (!mList.isItem(mDownPos)) {
				mDownPos = AdapterView.INVALID_POSITION;
				return false;
			}
			// Child views are indexed from the first visible row, not by list position.
			View row = mList.getChildAt(mDownPos - mList.getFirstVisiblePosition());
			View handle = row.findViewById(mDragHandleId);
			// mDownPos is kept on these early returns, so a row pressed outside its handle can
			// still be flung away.
			if (!mSortEnabled || mDragInitMode != ON_DOWN || handle == null || !handle.isShown())
				return false;
			Rect r = new Rect();
			handle.getDrawingRect(r);
			mList.offsetDescendantRectToMyCoords(handle, r);
			if (!r.contains((int) x, (int) y))
				return false;
			mDragView = row;
			// Stops parent scroll containers from taking the touch while a row is dragged.
			mList.getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragView == null)
				return false;
			// The row follows only the vertical distance from the press.
			mDragView.setTranslationY(y - mDownY);
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragView != null) {
				mDragView.setTranslationY(0);
				mDragView = null;
				// The row whose bottom is first below the finger; a divider gap counts as the row
				// under it.
				int to = mList.getFirstVisiblePosition();
				// For example, with rows ending at 100, 200 and 300 and a release at y 250, this
				// counts two rows and lands on the third.
				for (int i = 0; i < mList.getChildCount() && mList.getChildAt(i).getBottom() < y; i++)
					to++;
				// A release above or below all rows lands on the first or last adapter row.
				mList.drop(mDownPos, mList.clampItem(to));
				return true;
			}
			// A fling must cover over a quarter of the list width and be twice as wide as it is
			// tall. Its average speed must also exceed the minimum fling velocity. For example,
			// 300 px in 100 ms gives 3000 px/s.
			float dx = Math.abs(x - mDownX);
			if (mRemoveEnabled && mRemoveMode == FLING_REMOVE && mDownPos != AdapterView.INVALID_POSITION
					&& dx > mList.getWidth() / 4 && dx > 2 * Math.abs(y - mDownY)
					&& dx * 1000 > ViewConfiguration.get(mList.getContext()).getScaledMinimumFlingVelocity()
							* (ev.getEventTime() - ev.getDownTime()))
				mList.remove(mDownPos);
			// Reset so the next gesture starts clean.
			mDownPos = AdapterView.INVALID_POSITION;
			return false;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag puts the row back in place, and nothing is dropped or removed.
			if (mDragView != null)
				mDragView.setTranslationY(0);
			mDragView = null;
			mDownPos = AdapterView.INVALID_POSITION;
			return false;
		}
		return false;
	}
}
