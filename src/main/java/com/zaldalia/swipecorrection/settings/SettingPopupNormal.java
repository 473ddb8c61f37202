/*
 * Walks the user through enabling this keyboard and then choosing it, in one dimmed popup. The
 * field level is the step: 0 asks to enable the keyboard and opens the input-method settings, and
 * 1 asks to select it and opens the system picker. onResume and onWindowFocusChanged move level
 * forward or back from what TutorialUtils reports. The popup closes once the picker has been shown
 * and dismissed. The starting step comes from the required "level" int extra.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.tutorial.TutorialUtils;

public class SettingPopupNormal extends Activity {	 
	protected SettingManager mSettingManager;
	boolean pickerOn = false;
	protected Button mButton;
	private int level = 0;
    /**
     * Each tap launches the system screen for the current step and advances level first, so
     * returning to this popup is judged against the next step.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch(level){
        	case 0:
        		level++;
            	Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
            	startActivity(intent);
        		break;
        	case 1:
        		level++;
        		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        		imm.showInputMethodPicker();
        		pickerOn = true;
        		break;
        	}
        }
    };
    protected TextView mTitle;
    protected TextView mContent;

    /**
     * Levels 2 and above have no text of their own and close the popup, including when the intent
     * starts it at such a level.
     */
    private void setContent(){
    	switch(level){
    	case 0:
    		mTitle.setText(getString(R.string.enable_zaldalia));
    		mContent.setText(getString(R.string.enable_zaldalia_content));
    		break;
    	case 1:
    		mTitle.setText(getString(R.string.select_zaldalia));
    		mContent.setText(getString(R.string.select_zaldalia_content));
    		break;
    	default:
    		this.finish();
    	}
    }
    
    /**
     * Coming back from the settings at level 1 without the keyboard enabled steps back to 0, so
     * the enable prompt shows again.
     */
    protected void onResume(){
    	super.onResume();
    	if(level == 1 && !TutorialUtils.checkKeyboardEnabled()){
    		level--;
    		setContent();
    	}    	
    }
    
    public void onBackPressed(){
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    };
    
    /**
     * Trace after the tap at level 1 (level becomes 2, pickerOn set): the picker takes focus, this
     * runs with level 2 and raises it to 3. When the picker is dismissed and focus returns, the
     * level 3 branch waits 500 ms and finishes on the UI thread, and level then moves to 4. The
     * level 3 check must stay before the pickerOn increment, or the wait would be skipped.
     */
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged (hasFocus);
    	if(level == 1 && TutorialUtils.checkKeyboardEnabled()){
    		setContent();
    	}
    	if((level == 3)){
    		new Thread(){
    			public void run(){
    				try {
						Thread.sleep(500);
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Both branches finish, so the popup closes whether or not the
								// keyboard became the default.
								if(TutorialUtils.checkKeyboardSetDefault())
									SettingPopupNormal.this.finish();
								else
									SettingPopupNormal.this.finish();
							}
			    			
			    		});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		}.start();
    	}
    	if(pickerOn){
    		level++;
    	}
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // standard way of dimming!
        
	    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.75f;
	    
	    getWindow().setAttributes(lpWindow);
	    
	    
        mSettingManager = SettingManager.getManager(this);
        
        setContentView(R.layout.setting_normal_popup);

        mTitle = (TextView) findViewById(R.id.tvTitle);
        mContent = (TextView) findViewById(R.id.tvContent);
        mButton = (Button) findViewById(R.id.btnGo);
        mButton.setOnClickListener(mOnClickListener);
		mTitle.setTypeface(Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
		mContent.setTypeface(Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mContent.setTextColor(0xFF696767);
        
		mButton.setTypeface(Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));        
        // getExtras() must be non-null; the caller has to supply the "level" extra.
        level = getIntent().getExtras().getInt("level");

        setContent();
    }
	 
	@Override
 	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.dimmedArea));
		System.gc();
	}
	/**
	 * Clears background callbacks depth-first and empties each ViewGroup under the dimmed area. A
	 * null root is skipped.
	 */
	private void unbindDrawables(View view) {
	    if (view != null)
	    {
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
	    }
	}
}
