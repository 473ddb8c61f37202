/*
 * setSuggestions copies the words and works out each word's right edge once, and onDraw and
 * indexAt both walk that same array, so the drawn cells and the touch areas always match. A touch
 * picks the cell under ACTION_DOWN, redraws it highlighted, and reports a pick on ACTION_UP only
 * if the finger is still over that cell.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of suggestions above the keyboard. The first suggestion is the recommended one and is
 * drawn in mColorRecommended; a touched word is reported to the OnCandidatePickListener.
 */
public class CandidateView extends View {

	public interface OnCandidatePickListener {
		void onCandidatePicked(int index, String word);
	}

	public int mColorRecommended;
	public int mColorbackground;
	public int mColorOther;
	private int mColorNormal;
	private int mColorSelection;

	private List<String> mSuggestions = new ArrayList<String>();
	/**
	 * Running right edge of each word cell, in pixels from the left, one entry per suggestion;
	 * setSuggestions rebuilds it whenever the words change.
	 */
	private float[] mWordEnds = new float[0];
	/**
	 * Index of the cell being touched, or -1 when none.
	 */
	private int mSelected = -1;
	private OnCandidatePickListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mPadding;

	public CandidateView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mPadding = 12 * density;
		mPaint.setTextSize(18 * density);
		setCandidateNormalTheme();
	}

	/** Recommended word, background, separators/other text, and normal word colours. */
	public void setCandidateTheme(int recommended, int background, int other, int normal) {
		mColorRecommended = recommended;
		mColorbackground = background;
		mColorOther = other;
		mColorNormal = normal;
		invalidate();
	}

	/** Background of the touched word; 0 uses the recommended colour at a quarter alpha. */
	public void setCandidateSelectionColor(int color) {
		mColorSelection = color;
	}

	public void setCandidateNormalTheme() {
		setCandidateTheme(0xFFFF8A00, Color.WHITE, Color.GRAY, Color.BLACK);
		setCandidateSelectionColor(0);
	}

	/** Shows these words (null or empty clears the strip); index 0 is the recommended one. */
	public void setSuggestions(List<String> suggestions) {
		// The copy keeps mSuggestions the same length as mWordEnds even if the caller later
		// changes its own list.
		mSuggestions = suggestions == null ? new ArrayList<String>() : new ArrayList<String>(suggestions);
		mSelected = -1;
		mWordEnds = new float[mSuggestions.size()];
		float x = 0;
		for (int i = 0; i < mWordEnds.length; i++) {
			// Each cell is the text width plus padding on both sides. For example, with padding 12
			// and text widths 40 and 60, the ends are 64 and 148.
			x += mPaint.measureText(mSuggestions.get(i)) + 2 * mPadding;
			mWordEnds[i] = x;
		}
		invalidate();
	}

	public List<String> getSuggestions() {
		return mSuggestions;
	}

	public void setOnCandidatePickListener(OnCandidatePickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the text size plus padding above and below, and the width is whatever the
		// parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (mPaint.getTextSize() + 2 * mPadding));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mColorbackground);
		// ascent() is negative, so this baseline places the text's vertical middle at half the
		// view height.
		float x = 0, baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < mWordEnds.length; i++) {
			float end = mWordEnds[i];
			if (i == mSelected) {
				// With the default recommended colour 0xFFFF8A00, the fallback highlight is
				// 0x40FF8A00.
				mPaint.setColor(mColorSelection != 0 ? mColorSelection : (mColorRecommended & 0x00FFFFFF) | 0x40000000);
				canvas.drawRect(x, 0, end, getHeight(), mPaint);
			}
			mPaint.setColor(i == 0 ? mColorRecommended : mColorNormal);
			canvas.drawText(mSuggestions.get(i), x + mPadding, baseline, mPaint);
			mPaint.setColor(mColorOther);
			// Separator at the right edge of each cell, inset by half the padding at top and
			// bottom.
			canvas.drawLine(end, mPadding / 2, end, getHeight() - mPadding / 2, mPaint);
			x = end;
		}
	}

	private int indexAt(float x) {
		for (int i = 0; i < mWordEnds.length; i++)
			if (x < mWordEnds[i]) return i;
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = indexAt(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSelected = index;
			break;
		case MotionEvent.ACTION_UP:
			// Sliding onto another word before lifting gives a different index, so nothing is
			// picked.
			if (index >= 0 && index == mSelected && mListener != null)
				mListener.onCandidatePicked(index, mSuggestions.get(index));
			mSelected = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mSelected = -1;
			break;
		}
		// Redraws after every event so the highlight follows mSelected.
		invalidate();
		return true;
	}
}
