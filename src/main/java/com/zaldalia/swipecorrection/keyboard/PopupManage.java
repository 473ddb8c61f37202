/*
 * Shows a short-lived floating text bubble above the keyboard view. ShowPopup sets the word, picks
 * a typeface and shows a non-focusable, non-touchable PopupWindow at the top center. It then
 * schedules the dismissal after the popup_duration resource, in milliseconds.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;

public class PopupManage {

    Context context;
    private View keyboardView;
    final TextView popupView;         
    final PopupWindow  floatingView;
    private Typeface mfont;
    private Typeface mKorFont;
    /**
     * Dismissal scheduled by the latest ShowPopup call; it is kept so the next call can cancel it.
     */
    private Runnable mDismiss;

    public PopupManage(final Context context, View keyboardView) {
	this.context = context;
	this.keyboardView = keyboardView;
	// use this when view is from inflater
	popupView = (TextView) View.inflate(context, R.layout.zaldalia_floating_view, null);
	floatingView = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	mKorFont = Typeface.DEFAULT;
	mfont = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/HelveticaRoundedLTPro-Bd.otf");
    }

    public void ShowPopup(String word) {

	popupView.setText(word);
	// A first character of type OTHER_LETTER, such as a Hangul syllable, gets the default
	// typeface; any other word, including an empty one, gets the asset font.
	if (word.length() != 0 && Character.getType(word.charAt(0)) == Character.OTHER_LETTER)
	    popupView.setTypeface(mKorFont);
	else
	    popupView.setTypeface(mfont);
	
	floatingView.setFocusable(false);
	floatingView.setTouchable(false);
	floatingView.setAnimationStyle(android.R.style.Animation_Toast);
	if(word.length()!=0){
		floatingView.showAtLocation(keyboardView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,-15);
	}
	// Each call drops the dismiss an earlier call scheduled, so only the latest popup's runs.
	keyboardView.removeCallbacks(mDismiss);
	keyboardView.postDelayed(mDismiss = new Runnable() {
    
	    @Override
	    public void run() {
		floatingView.dismiss();
	    }
	}, context.getResources().getInteger(R.integer.popup_duration));
	
	
    }

}
