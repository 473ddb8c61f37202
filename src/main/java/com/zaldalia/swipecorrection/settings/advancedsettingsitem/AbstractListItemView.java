/*
 * Base row view for an advanced settings list. Each subclass binds to one
 * SettingManager.SettingItem, reads and writes its value in the default SharedPreferences through
 * the int and boolean helpers here, and styles its text with a font shared by every row. The
 * constructors call initView. The caller must then pass the item to setSettingItem before
 * initSetting, doClick or getKey run, because all three dereference it. recycle detaches
 * background drawable callbacks through the whole view tree and empties it.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.SettingManager;

@SuppressLint("NewApi")
public abstract class AbstractListItemView extends LinearLayout{
	protected Context mContext;
	protected SettingManager.SettingItem mSettingItem;
	protected CharSequence mName;
	protected static Typeface mFont;
	protected static Typeface mFontEtc;
		
	public AbstractListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// initView runs inside the constructor, so a subclass override executes before that
		// subclass's own instance field initializers, and those initializers then overwrite
		// anything the override assigned to them.
		initView(context);
	}
	public AbstractListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public AbstractListItemView(Context context) {
		super(context);
		initView(context);
	}
	
	
	protected CharSequence getName() {
		return mName;
	}
	
	
	protected void initView(Context context) {
		mContext = context;
		setClickable(false);
		
		// The font is loaded from assets once per process into a static field and reused by all
		// later instances of every subclass.
		if(mFont == null)
		{
			mFont = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf");
		}
		if(mFontEtc == null)
		{
			mFontEtc = Typeface.DEFAULT_BOLD;
		}
	}
	
	
	protected void setPreference(String key, int value) {
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPreference call right after sees the new value.
        ed.apply();
	}
	
	protected void setPreference(String key, boolean value) {
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        ed.apply();
	}
	
	protected int getPreference(String key, int defValue) {
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mContext);
		return pref.getInt(key, defValue);
	}
	
	protected boolean getPreference(String key, boolean defValue) {
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mContext);
		return pref.getBoolean(key, defValue);
	}
	
	protected void setTextViewFont(TextView tv, Typeface tf)
	{
		tv.setTypeface(tf);
		// Every themed label also gets this grey colour, so a caller that wants another colour
		// must set it after this call.
		tv.setTextColor(0xFF707070);
	}
	
	protected void setZaldaliaFont(TextView tv)
	{
		setTextViewFont(tv, mFont);
	}
	
	public void setAllTextViewFont() {
	}
	
	public void doClick() {
	}
	
	public abstract void initSetting();
	
	
	public String getKey() {
		return mSettingItem.key;
	}
	
	public SettingManager.SettingItem getSettingItem() {
		return mSettingItem;
	}
	
	public void setSettingItem(SettingManager.SettingItem si) {
		mSettingItem = si;
	}
	
	public void recycle() {
		unbindDrawables(this);
	}
	
	private void unbindDrawables(View view) {
		if(view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				// Children are removed only after the loop, so getChildCount and the index stay
				// valid while recursing.
				for( int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViews();
			}
		}
	}
}
