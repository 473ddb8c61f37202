/*
 * A dimmed popup activity with one image button that shows one of two messages, chosen in onCreate
 * from the "level" string extra. Level 0 asks the user to check; its button or the back key sets
 * TutorialsActivity.fromNewSettingPopup and closes the popup. Level 1 asks the user to enable the
 * keyboard; its button opens TutorialsActivity with NoKeyboard set to "no" and then closes.
 * setContent runs at the end of onCreate and again on each onResume.
 */
package com.zaldalia.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;

public class NewSettingPopupNormal extends Activity {

	protected Button mButton;
	protected TextView mTitle,mContent;
	protected SettingManager mSettingManager;
	
	/**
	 * Only 0 and 1 are ever assigned in this class, so the default branch of setContent, which
	 * finishes the activity, is not reached from here.
	 */
	private int level = 0;//0,1
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(level==0){
				TutorialsActivity.fromNewSettingPopup = true;
				finish();
			}else{
				Intent i = new Intent(NewSettingPopupNormal.this,TutorialsActivity.class);
				i.putExtra("NoKeyboard","no");
				startActivity(i);
				finish();
			}
		}
	};	

	private void setContent(){
		switch(level){
		case 0:
			TutorialUtils.setBitmap(mButton, R.drawable.undo,5f,5f);
			mTitle.setText(getResources().getText(R.string.tutorial_please_check));
			mContent.setText("");
			mContent.setPadding(0, 200, 0, 0);
			mButton.setText("");
			break;
		case 1:
			TutorialUtils.setBitmap(mButton, R.drawable.button_go,4f,4f);
			mTitle.setText(getResources().getText(R.string.tutorial_please_enable_keyboard));
			mContent.setText("");
			mContent.setPadding(0, 200, 0, 0);
			mButton.setText("");
			break;
		default:
			finish();
		}//end switch
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setContent();
	}
	
	@Override
	public void onBackPressed() {
		// At level 1 the back key is swallowed and super is not called, so the button is the way
		// forward.
		if(level==0){
			TutorialsActivity.fromNewSettingPopup = true;
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes, and the content behind the window
		// is dimmed with a dim amount of 0.75.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);
		
		mSettingManager = SettingManager.getManager(this);
		
		setContentView(R.layout.new_setting_normal_popup);
		Typeface mfont = Typeface.createFromAsset(getResources().getAssets(),"fonts/HelveticaRoundedLTPro-Bd.otf");
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mContent = (TextView) findViewById(R.id.tvContent);
		mTitle.setTypeface(mfont);
		
		mButton = (Button) findViewById(R.id.btnGo);
		mButton.setOnClickListener(mOnClickListener);
		
		// A missing extra, or any value other than "1", keeps level 0.
		String sLevel = getIntent().getStringExtra("level");
		if(sLevel!=null){
			if(sLevel.equals("1")){
				level = 1;
			}
		}
		
		setContent();
	}//end onCreate
}
