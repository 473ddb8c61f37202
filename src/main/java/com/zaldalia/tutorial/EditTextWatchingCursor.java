/*
 * An EditText that, while OnListenCursor is true, counts every selection change and calls
 * CursorChanged once the count passes CursorLimit; CursorChanged is empty here, so an override
 * supplies the reaction.
 */
package com.zaldalia.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextWatchingCursor extends EditText{

	public EditTextWatchingCursor(Context context) {
		super(context);
	}

	public EditTextWatchingCursor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWatchingCursor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    private static final int CursorLimit = 3;
    int CountCursor = 0;
    boolean OnListenCursor = false;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if(OnListenCursor) {
            CountCursor++;
            // With CursorLimit 3, the fourth counted change and every later one fire
            // CursorChanged, because this class never resets CountCursor.
            if(CountCursor > CursorLimit) {
                CursorChanged();
            }
        }
    }

    public void CursorChanged() {
    }

}
