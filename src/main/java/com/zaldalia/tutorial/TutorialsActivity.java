/*
 * Walks the user through a chain of tutorial screens inside one activity. The setup screens cover
 * enabling and selecting the app's input method, optionally downloading a native language pack and
 * choosing a keyboard layout, then a welcome screen; typing exercises follow and advance when the
 * edited text matches a target sentence. onCreate picks the first screen from the intent extras
 * and the current input-method state. startTutorial then re-inflates the setup or function layout
 * and wires buttons that call startTutorial again for the next step. State shared across steps
 * includes mTutorial, the step counter, the static nativeLanguage (also read by the keyboard-type
 * fragment) and default shared preferences; a background task downloads the language pack and
 * mHandler receives the server reply about tutorial coins.
 */
package com.zaldalia.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.ZaldaliaRecommendation;
import com.zaldalia.swipecorrection.settings.LabsActivity;
import com.zaldalia.swipecorrection.settings.OnlyOkBtnPopup;
import com.zaldalia.swipecorrection.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialsActivity extends FragmentActivity {
	private TextView tvStepNumber;
	private	TextView tvTitle, tvDescription;
	private TextView tvGoToZaldaliaLab;
	private TextView tvImage;
	private Button btnRecommendBuddy;
	private Button btnCircleGo;
	private Button btnRectangleGo;
	private Button btnDone;
	private LinearLayout pager_layout;
	private ViewPager mViewPager;
	private LinearLayout upper_layout;
	private LinearLayout middle_layout;
	private RelativeLayout relativeLayout;
	private LinearLayout keyboardBottom_layout;
	private EditText mTextInput;
	private ProgressBar mProgressBar;
	/**
	 * Built anew by initSetupTutorial on every setup step, because one AsyncTask instance can
	 * execute only once; it is cancelled on back press and in onDestroy.
	 */
	private DownloadNativeLanguagePack downloadTask;
	
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPref;
    private DBAdapter dbadapter;
    
    private final int VISIBLE = View.VISIBLE;
    private final int INVISIBLE = View.INVISIBLE;
    private final int GONE = View.GONE;
    /**
     * Base description size in sp; after setTextSize converts it to pixels, the result is rescaled
     * by width/360/density like the other texts.
     */
    private final float TXTSIZE = 14.5F;
    private Typeface mfont;
    
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    final int ACTION_INPUT_METHOD_SETTINGS = 1;
    final int STOP_TUTORIAL_EVENT = 2;
    
    /**
     * Static so the static fragment class can read and set curType on it; resolved in onCreate
     * from the device language and null when that language has no map entry, which most callers
     * check first.
     */
    public static SettingManager.Language nativeLanguage;
    /**
     * Consumed by onResume: when it is true at resume time it is reset to false and the activity
     * closes.
     */
    public static boolean fromNewSettingPopup = false;
    
    /**
     * True when the NoKeyboard extra is "no"; the activity then closes as soon as the keyboard is
     * enabled and default, skipping the remaining screens.
     */
    boolean onlySettingUpKeyboard = false;
    /**
     * Set when the input-method picker is opened from the select step; onWindowFocusChanged turns
     * it into a pending reminder toast.
     */
    boolean tutorialSecondStart = false;
    
    /**
     * Tap counter for onclicklistenerz; title taps add 7, description taps subtract 6.
     */
    int developing=0;
    private TextView tvUpperText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
    // Must run before any setContentView, which only happens later inside the init methods called
    // by startTutorial.
    requestWindowFeature(Window.FEATURE_NO_TITLE); 
    mPref = PreferenceManager.getDefaultSharedPreferences(this);
    mEditor = mPref.edit();
    
	dbadapter = DBAdapter.getInstance(this);
	
	// Real screen values replace the 1080 and 3.0 field defaults before any text size or padding
	// is scaled.
	mWidth = getResources().getDisplayMetrics().widthPixels;
	mDensity = getResources().getDisplayMetrics().density;

	mfont = Typeface.createFromAsset(getResources().getAssets(),
    		"fonts/HelveticaRoundedLTPro-Bd.otf");

	nativeLanguage = SettingManager.mLanguageMap.get(TutorialUtils.getDeviceLanguage());
	
	// Only the exact value "no" switches to keyboard-setup-only mode; a missing extra leaves the
	// full tour.
	String skey = getIntent().getStringExtra("NoKeyboard");
	if (skey != null && skey.equals("no")) onlySettingUpKeyboard = true;
    
    // Read later by actionAfterZaldaliaIsSelected to decide which screen follows keyboard setup.
    calledBy = getIntent().getStringExtra("calledBy");
    
    /**
     * If the ListItemHelp extra names a function that has a Tutorial, simply start that function's Tutorial.
     */
    SettingManager.Function function = SettingManager.mFunctionMap.get(getIntent().getStringExtra("ListItemHelp"));
    // A help request naming a function takes priority; otherwise the first unmet condition picks
    // the screen: not enabled leads to ENABLE_ZALDALIA, enabled but not default leads to
    // SELECT_ZALDALIA, and both met continues as if setup had just finished.
    if (function != null) {
    	if (function.tutorial != null){
    		startTutorial(function.tutorial);
    		
    		//if current function is off, give user popup to "suggest turning function ON".
    		boolean isFunctionOn = mPref.getBoolean(function.getKey(), function.enabled);
    		if (!isFunctionOn) {
    			// The popup starts on top of the tutorial that was just shown, so the user sees
    			// the suggestion first and the tutorial after closing it.
    			Intent intent = new Intent(this, NewSettingPopupNormal.class);
    			startActivity(intent);
    		}
    	} else {
    		// A function without a tutorial gets a toast and the activity closes immediately.
    		TutorialUtils.comingSoonToast();
    		finish();
    	}
    } else if (!TutorialUtils.checkKeyboardEnabled()){
    	startTutorial(Tutorial.ENABLE_ZALDALIA);
    }
    else if(!TutorialUtils.checkKeyboardSetDefault()) {
		startTutorial(Tutorial.SELECT_ZALDALIA);
    } else {
		actionAfterZaldaliaIsSelected();
    }
    }

	/**
	 * Entered from onCreate, the select button and onWindowFocusChanged once the keyboard is
	 * enabled and default. For InitialState it chains: a missing native pack leads to the download
	 * step, else more than one layout leads to the layout choice, else welcome. A calledBy value
	 * matching no branch starts nothing.
	 */
	private void actionAfterZaldaliaIsSelected() {
		if(onlySettingUpKeyboard){ 
    		finish();	
    	}else if(calledBy.equals("InitialState")){
			if (nativeLanguage != null && !nativeLanguage.isAvailable(this)) startTutorial(Tutorial.DOWNLOAD_NATIVE_LANGUAGE); 
	    	else if (nativeLanguage != null && nativeLanguage.keyboardTypes.length > 1) startTutorial(Tutorial.SELECT_KEYBOARD_TYPE);
	    	else startTutorial(Tutorial.WELCOME);
	    } else if (calledBy.equals("CorrectionButton")){
	    	startTutorial(Tutorial.SWIPE_CORRECTION);
	    } else if (calledBy.equals("ZaldaliaHomeMenu")){
	    	startTutorial(Tutorial.WELCOME);
	    }
	}
    
	/**
	 * Inflates the setup layout and restyles every view, so each setup step starts from fresh view
	 * objects; the fields below are rebound to the new views on each call.
	 */
	private void initSetupTutorial() {
		setContentView(R.layout.zaldalia_tutorial_first);
		
		tvStepNumber = (TextView) findViewById(R.id.number_tv);
        TutorialUtils.setBitmap(tvStepNumber, R.drawable.button_blankround,6,6);
	    tvStepNumber.setTypeface(mfont);
	    tvStepNumber.setVisibility(VISIBLE);
        
	    tvTitle = (TextView) findViewById(R.id.title_tv);
	    // Scales the layout's pixel size by width/360/density; a 1080-pixel screen at density 3
	    // gives factor 1, and a 1440-pixel screen at density 3 gives about 1.33.
	    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize()*mWidth/360/mDensity);
	    setViewPadding(tvTitle);
	    tvTitle.setTypeface(mfont);
	    tvTitle.setVisibility(VISIBLE);
	    tvTitle.setGravity(Gravity.TOP | Gravity.LEFT);
	    
	    upper_layout = (LinearLayout)findViewById(R.id.upper_layout);
	    upper_layout.setVisibility(VISIBLE);

	    tvImage = (TextView) findViewById(R.id.image_tv);
	    tvImage.setBackgroundResource(R.drawable.btn_checkbox_white);
	    setViewPadding(tvImage);
	    ViewGroup.LayoutParams params = tvImage.getLayoutParams();
	    // The icon is a square one twelfth of the device width, for example 90 by 90 pixels on a
	    // 1080-pixel screen.
	    params.width = TutorialUtils.getDeviceWidth()/12;
	    params.height = TutorialUtils.getDeviceWidth()/12;
	    tvImage.requestLayout();
	    tvImage.setVisibility(VISIBLE);
	    
	    tvUpperText = (TextView) findViewById(R.id.upperText_tv);
	    tvUpperText.setVisibility(GONE);
	
	    middle_layout = (LinearLayout)findViewById(R.id.content_layout);
	    middle_layout.setVisibility(VISIBLE);
	    
	    tvDescription = (TextView) findViewById(R.id.content_tv);
	    tvDescription.setTypeface(mfont);
	    tvDescription.setTextSize(TXTSIZE);
	    tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDescription.getTextSize()*mWidth/360/mDensity);
	    setViewPadding(tvDescription);
	    tvDescription.setVisibility(VISIBLE);
	    tvDescription.setGravity(Gravity.LEFT); 
	    
	    // A new task per setup step lets the download step call execute once on an unused
	    // instance.
	    downloadTask = new DownloadNativeLanguagePack(this);
	    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	    mProgressBar.setVisibility(GONE);
	    
        pager_layout = (LinearLayout) findViewById(R.id.pager_layout);
        pager_layout.setVisibility(GONE);
        
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    
	    btnRecommendBuddy = (Button) findViewById(R.id.recommend_btn);
	    TutorialUtils.setBitmap(btnRecommendBuddy, R.drawable.code, 3, 3);
	    // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
	    btnRecommendBuddy.setVisibility(INVISIBLE);
	    btnRecommendBuddy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TutorialsActivity.this, ZaldaliaRecommendation.class);
				startActivity(intent);
			}
	    });
	    
	    btnCircleGo = (Button) findViewById(R.id.go_btn);
	    TutorialUtils.setBitmap(btnCircleGo, R.drawable.button_go, 4, 4);
	    btnCircleGo.setTypeface(mfont);
	    btnCircleGo.setVisibility(VISIBLE);
	}
	
	private void initFunctionTutorial() {
		// When the native language is enabled, its current device-language layout becomes the
		// active one; otherwise the existing value is written back, or EN_QWERTY when none is
		// stored, so the key always holds a value afterwards.
		if (nativeLanguage != null && (Boolean) SettingManager.getPrefValue(nativeLanguage.getEnabledKey(), Boolean.valueOf(nativeLanguage.enabled))) {
			SettingManager.setPrefValue("prefKey_curLanguageKeyboardType", Utils.getDeviceLanguage().curType.name());
		} else {
			SettingManager.setPrefValue("prefKey_curLanguageKeyboardType", (String) SettingManager.getPrefValue("prefKey_curLanguageKeyboardType", SettingManager.KeyboardType.EN_QWERTY.name()));
        }
		// Swaps the whole content view, so every view field used by function steps is looked up
		// again below.
		setContentView(R.layout.zaldalia_tutorials);
    	
        btnDone = (Button) findViewById(R.id.done_btn);
        TutorialUtils.setBitmap(btnDone, R.drawable.button_done, 5, 5);
        btnDone.setTypeface(mfont);
    	btnDone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		    	//if tutorial is not passed, get coins
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    	// "0" is the default for a missing googleID, so only users with a stored ID and a
		    	// tutorial flag still at 0 see the coin popup before closing.
		    	if (!mPrefs.getString("googleID", "0").equals("0")){
			    	if (mPrefs.getInt("tutorial", 0)==0){
			    		Intent i = new Intent(TutorialsActivity.this,OnlyOkBtnPopup.class);
			        	i.putExtra("text",new String[]{getString(R.string.tutorial_event),getString(R.string.tutorial_coins2)});
			        	// The popup's result, whatever it is, ends in finish() through
			        	// onActivityResult.
			        	startActivityForResult(i,STOP_TUTORIAL_EVENT);

		        	} else finish();
		    	} else finish();
			}
		});

        tvTitle = (TextView) findViewById(R.id.guideTitletext_tv);
        tvTitle.setTypeface(mfont);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize()*mWidth/360/mDensity);
		setViewPadding(tvTitle);
	    
		tvDescription = (TextView) findViewById(R.id.guidetext_tv);
		tvImage = (TextView) findViewById(R.id.image_tv);
		middle_layout = (LinearLayout) findViewById(R.id.content_layout);
		tvDescription.setTypeface(mfont);
		tvDescription.setTextSize(TXTSIZE);
		tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDescription.getTextSize()*mWidth/360/mDensity);
		setViewPadding(tvDescription);
		
	    relativeLayout = (RelativeLayout) findViewById(R.id.goLab_rl);
	    
	    tvGoToZaldaliaLab = (TextView) findViewById(R.id.goZaldaliaLab_tv);
	    tvGoToZaldaliaLab.setTypeface(mfont);
	    tvGoToZaldaliaLab.setTextSize(TXTSIZE);
	    tvGoToZaldaliaLab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvGoToZaldaliaLab.getTextSize()*mWidth/360/mDensity);
	    setViewPadding(tvGoToZaldaliaLab);

	    btnRectangleGo = (Button) findViewById(R.id.labGo_btn);
	    btnRectangleGo.setTypeface(mfont);
	    // The lab button is a quarter of the device width wide.
	    btnRectangleGo.setWidth(TutorialUtils.getDeviceWidth()/4);
	    btnRectangleGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TutorialsActivity.this, LabsActivity.class);
				startActivity(intent);
				// The tutorial closes behind the labs screen, so back does not return to it.
				finish();
			}
	    });
        
        mTextInput = (EditText) findViewById(R.id.typingText_et);
        mTextInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextInput.getTextSize()*mWidth/360/mDensity);
        setViewPadding(mTextInput);
        mTextInput.requestFocus();
	    
	    // The soft keyboard is requested 200 ms after requestFocus instead of at once, using the
	    // EditText's own message queue.
	    mTextInput.postDelayed(new Runnable() {
		 
		     @Override
		     public void run() {
		    	 InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	 keyboard.showSoftInput(mTextInput, 0);            
		         }
	    }, 200);

	    keyboardBottom_layout = (LinearLayout) findViewById(R.id.keyboardBottom_layout);
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyboardBottom_layout.getLayoutParams();
	    // The bottom spacer is given the keyboard's height, so the layout reserves that area at
	    // the bottom of the screen.
	    lp.height = TutorialUtils.getKeyboardHeight(true) ;
	    keyboardBottom_layout.invalidate();
	    keyboardBottom_layout.requestLayout();
	    
	    // The lab row stays hidden until SWIPE_CORRECTION_DONE makes it visible.
	    relativeLayout.setVisibility(GONE);
        
        
	}
	
    /**
     * Shows one tutorial screen by rebuilding its layout and wiring the buttons that lead to the
     * next one. mTutorial is set first because the text watcher and onWindowFocusChanged read it
     * to know the current screen.
     */
    private void startTutorial(Tutorial tutorial) {
    	mTutorial = tutorial;
    	switch (tutorial.category) {
		case SETUP_TUTORIAL:
			initSetupTutorial();
			// -1 marks a missing string in the enum, and the layout's own text is then left as it
			// is.
			if (tutorial.title > -1) tvTitle.setText(getString(tutorial.title));
			if (tutorial.description > -1) tvDescription.setText(getString(tutorial.description));
			switch (tutorial) {
			case ENABLE_ZALDALIA:
				step = 1;
				tvStepNumber.setText("1");
				tvImage.setBackgroundResource(R.drawable.btn_checkbox_white);
				btnCircleGo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The enabled state is checked again on each click, so a user who enabled
						// the keyboard elsewhere skips straight to selection.
						if(!TutorialUtils.checkKeyboardEnabled()) {
				            // Open the input method settings
							Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
							// Returning from system settings is handled in onActivityResult, which
							// rechecks the enabled state.
							startActivityForResult(intent, ACTION_INPUT_METHOD_SETTINGS);
						} else {
							startTutorial(Tutorial.SELECT_ZALDALIA);
							TutorialUtils.makeYellowToast(getString(Tutorial.ENABLE_ZALDALIA.toast), 0, 100, 500);
						}
					}
				});
				break;
			case SELECT_ZALDALIA:
				step = 2;
				tvStepNumber.setText("2");
	    		tvImage.setBackgroundResource(R.drawable.button_white);
	    		btnCircleGo.setOnClickListener(new View.OnClickListener() {
					// The flag belongs to this listener instance; the success toast shows only
					// when the keyboard was already default on the very first click.
					boolean isFirstClick = true;
					public void onClick(View v) {
						if(TutorialUtils.checkKeyboardSetDefault()) {
							actionAfterZaldaliaIsSelected();
							if (isFirstClick) TutorialUtils.makeYellowToast(getString(Tutorial.SELECT_ZALDALIA.toast), 0, 100, 500);
						} else {
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.showInputMethodPicker();
	    					tutorialSecondStart = true; // 최초 셋팅이 완료 되었을 때 창이 다시 실행되었음을 알려주기 위함.
	    					isFirstClick = false;
						}
					}
				});
	    		// Every fade call in this class passes false, so views fade in.
	    		fadeAnimation(tvStepNumber,false);
	    		fadeAnimation(tvTitle,false);
	    		fadeAnimation(upper_layout,false);
	    		fadeAnimation(middle_layout,false);
				
				break;
			case DOWNLOAD_NATIVE_LANGUAGE:
				// The step number is relative: after SELECT_ZALDALIA (step 2) the download shows
				// 3, but when onCreate skipped setup the field is still 0 and it shows 1.
				step++;
				tvStepNumber.setText(String.valueOf(step));
	    		upper_layout.setVisibility(GONE);
	    		mProgressBar.setVisibility(VISIBLE);
	    		btnCircleGo.setVisibility(INVISIBLE);
				btnCircleGo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// nativeLanguage is non-null here because the download step is only chosen
						// after a null check.
						if (nativeLanguage.keyboardTypes.length > 1) {
							startTutorial(Tutorial.SELECT_KEYBOARD_TYPE);							
						} else {
							startTutorial(Tutorial.WELCOME);
						}
					}
				});
	    		fadeAnimation(tvTitle,false);
	    		fadeAnimation(middle_layout,false);

	    		// The same file name, the language code plus ".lang", is appended both to the
	    		// server URL and to the local database path.
	    		String langPackName = nativeLanguage.code+".lang";
	    		/**
				 * Start downloading the language pack.
				 * Input parameters: (URL to download, file path to store)
				 */
	    		downloadTask.execute(dbadapter.getLanguagePackURL() + langPackName, dbadapter.getDBPath() + langPackName);
	    		
	        	// Written before the download result is known, so the flag is false even if the
	        	// download later fails.
	        	mEditor.putBoolean("prefKey_popup_nativeLanguage_unavailable", false);
	    		mEditor.commit();
				break;
			case SELECT_KEYBOARD_TYPE:
				// Shows 4 after a download step that showed 3, or 3 when coming straight from
				// selection.
				step++;
				tvStepNumber.setText(String.valueOf(step));
	    		upper_layout.setVisibility(GONE);
	    		middle_layout.setVisibility(GONE);
	    		pager_layout.setVisibility(VISIBLE);
	    		btnCircleGo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setKeyboardLanguage();
						startTutorial(Tutorial.WELCOME);
					}
				});
	    		// The adapter and its single fragment are created only once per activity instance.
	    		if (mAppSectionsPagerAdapter == null) {
	    			mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
	    			mViewPager.setAdapter(mAppSectionsPagerAdapter);
	    			mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	    				@Override
	    				public void onPageSelected(int position) {
	    				}
	    			});
	    		}
	    		fadeAnimation(tvStepNumber,false);
	    		fadeAnimation(tvTitle,false);
	    		fadeAnimation(mViewPager,false);
				break;
			case WELCOME:
				// Signed-in users whose tutorial flag is still 0 get an event popup over the
				// welcome screen.
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    	if (!mPrefs.getString("googleID", "0").equals("0")){
			    	if (mPrefs.getInt("tutorial", 0)==0){
			    		Intent i = new Intent(TutorialsActivity.this,OnlyOkBtnPopup.class);
			        	i.putExtra("text",new String[]{getString(R.string.tutorial_event),getString(R.string.tutorial_event2)});
			        	startActivity(i);

		        	}
		    	}
	    		
	    		tvStepNumber.setVisibility(INVISIBLE);
	    		tvTitle.setGravity(Gravity.CENTER);
	    		upper_layout.setVisibility(GONE);
        		tvDescription.setVisibility(VISIBLE);
        		tvDescription.setGravity(TextView.TEXT_ALIGNMENT_GRAVITY | Gravity.CENTER_HORIZONTAL); 
        		tvDescription.setTextSize(20);
        		tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDescription.getTextSize()*mWidth/360/mDensity);
        		tvDescription.setTypeface(mfont);
        		// These raw values are rescaled by setViewPadding; on a 1080-pixel density-3
        		// screen they become left 10, top 16, right 11 and bottom 0.
        		tvDescription.setPadding(10, 50, 35, 0);
        		setViewPadding(tvDescription);
        		pager_layout.setVisibility(GONE);
	    		TutorialUtils.setBitmap(btnCircleGo,R.drawable.button_next, 4, 4);
	    		btnCircleGo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						 startTutorial(Tutorial.SWIPE_CORRECTION);
					}
				});
				
	    		fadeAnimation(tvTitle,false);
	    		fadeAnimation(middle_layout,false);
	    		// The hidden tap listener is attached only on the welcome screen.
	    		forDeveloper();
				break;
			default:
				break;
			}
			break;
		case FUNCTION_TUTORIAL:
			initFunctionTutorial();
			if (tutorial.title > -1) tvTitle.setText(getString(tutorial.title));
			if (tutorial.description > -1) tvDescription.setText(getString(tutorial.description));
			switch (tutorial) {
			case SWIPE_CORRECTION:
	        	tvTitle.setVisibility(GONE);
				break;
			case SWIPE_CORRECTION2:
				tvTitle.setVisibility(GONE);
	        	tvImage.setBackgroundResource(R.drawable.button_white);
           	    ViewGroup.LayoutParams params = tvImage.getLayoutParams();
           	    params.width = TutorialUtils.getDeviceWidth()/12;
           	    params.height = TutorialUtils.getDeviceWidth()/12;
           	    tvImage.requestLayout();
           	    fadeAnimation(tvDescription,false);
			break;
			case SWIPE_CORRECTION_DONE:
				// The coin request goes out only for a stored googleID with tutorial flag 0; the
				// reply arrives in mHandler, tagged with code 12.
				String param = "auth=YOUR_AUTH_KEY";
				param += "&googleID="+mPref.getString("googleID", "0");
				if (!mPref.getString("googleID", "0").equals("0")){
					if (mPref.getInt("tutorial", 0) == 0){
						ZaldaliaAuth.getInstance().servercall(mHandler, param, 12);
					}
				}
		        tvTitle.setVisibility(GONE);
				relativeLayout.setVisibility(VISIBLE);
	        	tvGoToZaldaliaLab.setText(getString(R.string.tutorial_goZaldaliaLab));
	        	fadeAnimation(middle_layout,false);
		        fadeAnimation(relativeLayout,false);
				break;
			default:
				break;
			}

			// Each function tutorial defines a sample, so every function screen preloads the
			// editable text.
			if (tutorial.typoSample != -1) {
			    // 최초 보이는 샘플 텍스트를 설정한다.
			    String typoSampleSentence = getString(tutorial.typoSample);
			    mTextInput.setText(typoSampleSentence);
			    //키보드팝업 되었을 때 포커스를 오른쪽에 오게 설정
			    mTextInput.setSelection(typoSampleSentence.length());
	            mTextInput.addTextChangedListener(new TextWatcher() {
	    			public void onTextChanged(CharSequence s, int start, int before, int count) { }
	    	        public void beforeTextChanged (CharSequence s, int start, int count, int after) { }
	    			public void afterTextChanged(Editable s) { 
	    				// Tutorial corrected에 정해진 문장이 완성되었다면 토스트를 띄우고 다음 튜토리얼 Tutorial 내용로 넘김
	    			    if (mTutorial.corrected != -1 && s.toString().trim().equals(getString(mTutorial.corrected))) {
	    			    	TutorialUtils.makeYellowToast(getString(mTutorial.toast), 0, TutorialUtils.getKeyboardHeight(true) + 100, 500);
	    			    	switch (mTutorial) {
	    			    	case SWIPE_CORRECTION:
	    			    		startTutorial(Tutorial.SWIPE_CORRECTION2);
	    						break;
	    			    	case SWIPE_CORRECTION2:
	    						startTutorial(Tutorial.SWIPE_CORRECTION_DONE);
	    						break;
	    					default:
	    						break;
	    			    	}
	    			    }
	    			}
	    		});
			}
			break;
		default:
			break;
		}
    }

	/**
	 * Persists across startTutorial calls, so the download and layout steps number themselves from
	 * the previous step.
	 */
	private int step;

	private Tutorial mTutorial = null;
    /**
     * Each constant carries its category and string resource IDs in the order title, description,
     * typoSample, corrected and toast; -1 means the screen has no such string and startTutorial
     * skips it.
     */
    public enum Tutorial {
    	ENABLE_ZALDALIA(TutorialCategory.SETUP_TUTORIAL, R.string.tutorial_title_enable_zaldalia, R.string.tutorial_description_enable_zaldalia, -1, -1, R.string.tutorial_toast_enable_zaldalia),
    	SELECT_ZALDALIA(TutorialCategory.SETUP_TUTORIAL, R.string.tutorial_title_select_zaldalia, R.string.tutorial_description_select_zaldalia, -1, -1, R.string.tutorial_toast_select_zaldalia),
    	DOWNLOAD_NATIVE_LANGUAGE(TutorialCategory.SETUP_TUTORIAL, R.string.tutorial_title_download_native_language, R.string.tutorial_description_download_native_language, -1, -1, -1),
    	SELECT_KEYBOARD_TYPE(TutorialCategory.SETUP_TUTORIAL, -1, -1, -1, -1, R.string.tutorial_toast_select_keyboard_type),
    	WELCOME(TutorialCategory.SETUP_TUTORIAL, R.string.tutorial_title_welcome, R.string.tutorial_description_welcome, -1, -1, -1),
    	SWIPE_CORRECTION(TutorialCategory.FUNCTION_TUTORIAL, -1, R.string.tutorial_description_swipe_correction, R.string.tutorial_typoSample_swipe_correction, R.string.tutorial_corrected_swipe_correction, R.string.tutorial_toast_good_job),
    	SWIPE_CORRECTION2(TutorialCategory.FUNCTION_TUTORIAL, -1, R.string.tutorial_description_swipe_correction2, R.string.tutorial_typoSample_swipe_correction2, R.string.tutorial_corrected_swipe_correction2, R.string.tutorial_toast_good_job),
    	SWIPE_CORRECTION_DONE(TutorialCategory.FUNCTION_TUTORIAL, -1, R.string.tutorial_description_swipe_correction_done, R.string.tutorial_typoSample_swipe_correction_done, -1, -1),
    	TARGET_CORRECTION(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_target_correction, R.string.tutorial_description_target_correction, R.string.tutorial_typoSample_target_correction,R.string.tutorial_corrected_target_correction, R.string.tutorial_toast_good_job),
    	WORD_INSERTION(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_word_insertion, R.string.tutorial_description_word_insertion, R.string.tutorial_typoSample_word_insertion,R.string.tutorial_corrected_word_insertion, R.string.tutorial_toast_good_job),
    	TEXT_REPETITION(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_text_repetition, R.string.tutorial_description_text_repetition, R.string.tutorial_typoSample_text_repetition,R.string.tutorial_corrected_text_repetition, R.string.tutorial_toast_good_job),
    	WORD_DELETION(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_word_deletion, R.string.tutorial_description_word_deletion, R.string.tutorial_typoSample_word_deletion,R.string.tutorial_corrected_word_deletion, R.string.tutorial_toast_good_job),
    	CUT_PASTE(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_cut_paste, R.string.tutorial_description_cut_paste, R.string.tutorial_typoSample_cut_paste, R.string.tutorial_corrected_cut_paste, R.string.tutorial_toast_good_job),
    	INTO_BRACKETS(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_into_brackets, R.string.tutorial_description_into_brackets, R.string.tutorial_typoSample_into_brackets, R.string.tutorial_corrected_into_brackets, R.string.tutorial_toast_good_job),
    	COORDINATE_TERMS_REPLACEMENT(TutorialCategory.FUNCTION_TUTORIAL, R.string.tutorial_title_coordinate_terms_replacement, R.string.tutorial_description_coordinate_terms_replacement, R.string.tutorial_typoSample_coordinate_terms_replacement, R.string.tutorial_corrected_coordinate_terms_replacement, R.string.tutorial_toast_good_job);
    	
    	public final TutorialCategory category;
    	public final int title;
    	public final int description;
    	public final int typoSample;
    	public final int corrected;
    	public final int toast;
    	
    	Tutorial(TutorialCategory category, int title, int description, int typoSample, int corrected, int toast) {
    		this.category = category;
    		this.title = title;
    		this.description = description;
    		this.typoSample = typoSample;
    		this.corrected = corrected;
    		this.toast = toast;
    	}
    }
    
    /**
     * Chooses which init method and which inner switch startTutorial runs.
     */
    private enum TutorialCategory {
    	SETUP_TUTORIAL,
    	FUNCTION_TUTORIAL
    }
    
    private void forDeveloper() {
    	tvTitle.setOnClickListener(onclicklistenerz);
    	tvDescription.setOnClickListener(onclicklistenerz);
    }
    
	/**
	 * Title taps add 7 and description taps subtract 6; equality with 24 is checked after each
	 * tap, so six title taps (42) followed by three description taps (36, 30, 24) write false to
	 * trial_isActive.
	 */
	public View.OnClickListener onclicklistenerz =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		int getId = v.getId();
		 // 개발자정보 추가한 것
			switch(getId) {
			case (R.id.title_tv):
				developing += 7;
				break;
			case (R.id.content_tv):
				developing -= 6;
				break;
		}
			
			if (developing == 24) {
				SharedPreferences mPrefs = ZaldaliaApplication.getAppContext().getSharedPreferences("trial_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean("trial_isActive", false);
				ed.commit(); 
	    	}
		}
	};
	
    /*
     * Animation
     */
    public void fadeAnimation(final View view, boolean mode) {
    // Loads the fade-out animation when mode is true and fade-in otherwise. The view is hidden
    // with alpha 0 at once, and the posted zero-delay runnable restores alpha and starts the
    // animation on a later pass of the message loop.
    final Animation animationFade;
    animationFade = AnimationUtils.loadAnimation(this,
        mode ? R.anim.fadeout : R.anim.fadein);
    view.setAlpha(0f);
      Handler mhandler = new Handler();
      mhandler.postDelayed(new Runnable() { 
       @Override
       public void run() {
      view.setAlpha(1f);
      view.startAnimation(animationFade);
       }
      }, 0);
     }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code alone; the result code and data are never read.
		switch (requestCode) {
			case ACTION_INPUT_METHOD_SETTINGS:
				if(TutorialUtils.checkKeyboardEnabled()){
					startTutorial(Tutorial.SELECT_ZALDALIA);
				} else {
					TutorialUtils.makeYellowToast(getString(R.string.tutorial_pleaseEnable), 1000);
				}
				break;
			case STOP_TUTORIAL_EVENT:
				finish();
				break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Every close path, including the popup result and the New Setting popup path, goes
		// through this override, so the end transition applies to each.
		overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the flag also closes the activity when it is set while
		// another screen is on top.
		if (fromNewSettingPopup == true) {
			fromNewSettingPopup = false;
			finish();
		}
	}
	
	/**
	 * Set on one focus change and consumed on the next, so the reminder appears only after the
	 * picker has come and gone.
	 */
	boolean pleaseSelectToastwillShow = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and focus loss, and only while the select step is current.
		if (mTutorial == Tutorial.SELECT_ZALDALIA) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(300); // settings.Secure.DEFAULT_INPUT_METHOD가 바뀌기 때문에 약간의 딜레이사용 
						runOnUiThread(new Runnable() {
							public void run() {
								// After the picker was opened, the focus loss only arms the flag;
								// on the focus regain that follows, a keyboard still not default
								// shows the reminder toast once.
								if(TutorialUtils.checkKeyboardSetDefault()) {
									actionAfterZaldaliaIsSelected();
								} else {
									if (pleaseSelectToastwillShow) {
										TutorialUtils.makeYellowToast(getString(R.string.tutorial_pleaseSelect), 1000);
										pleaseSelectToastwillShow = false;
									}
									if (tutorialSecondStart) {
										pleaseSelectToastwillShow = true;
										tutorialSecondStart = false;
									}
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancelling drops the reference too, so onDestroy does not cancel it a second time.
		if(downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	if (downloadTask != null) downloadTask.cancel(true);
    	super.onDestroy();
    	// Walks the tutorial's root view after the activity is torn down, detaching drawable
    	// callbacks and removing child views.
    	unbindDrawables(findViewById(R.id.tutorialBacklayout));
    	System.gc();
    }
    
    /**
     * Recursive and null-tolerant: each view's background callback is cleared, then its children
     * are visited depth-first before the group is emptied.
     */
    private void unbindDrawables(View view)
    {       
		if (view != null) { 
	    	if(view.getBackground() != null)
	    	{
	    		view.getBackground().setCallback(null);
	    	}
	    	if (view instanceof ViewGroup)
	    	{
	    		for(int i=0; i<((ViewGroup)view).getChildCount(); i++){
	            unbindDrawables(((ViewGroup)view).getChildAt(i)); // recursive call
	    		}
	    		// AdapterView throws UnsupportedOperationException from removeAllViews, so those
	    		// groups keep their children.
	    		if (!(view instanceof AdapterView)){
	    			((ViewGroup)view).removeAllViews();
	    		}
	    	}
		}
    }
    
    //#################################### Helping Methods ##########################################

    //################################################################
    // 설정창에 글자크기 조절을 위한 설정.
    
    private int mWidth = 1080;
    /**
     * Defaults only; onCreate overwrites both with the real display metrics before any scaling
     * runs.
     */
    private float mDensity = 3.0f;
    /**
     * Mixed integer and float arithmetic: with padding 30 on a 1080-pixel density-3 screen, left
     * is 30*1080/360/3 = 30 but top, right and bottom are 30*1080/1080/3 = 10, each truncated to
     * int.
     */
    private void setViewPadding(View view){
    	view.setPadding(
    			(int) (view.getPaddingLeft()*mWidth/360/mDensity),
    			(int) (view.getPaddingTop()*mWidth/1080/mDensity),
    			(int) (view.getPaddingRight()*mWidth/1080/mDensity),
    			(int) (view.getPaddingBottom()*mWidth/1080/mDensity)
    		);
    }
    //############################################################################################
    
    private void setKeyboardLanguage(){
    	// The chosen type is stored under the language's own key and as the active layout; it was
    	// set on nativeLanguage by the fragment's button clicks.
    	mEditor.putString(nativeLanguage.getCurKeyboardTypeKey(), nativeLanguage.curType.name());
    	mEditor.commit();
    	mEditor.putString("prefKey_curLanguageKeyboardType", nativeLanguage.curType.name());
    	mEditor.commit();
    }
    
    // language pack Download
    public class DownloadNativeLanguagePack extends AsyncTask <String, String, Integer> {
        public DownloadNativeLanguagePack(Context context) {
             super();
        }
        
        @Override
        protected Integer doInBackground(String... params) {
        	try {
                // params[0] is the download URL and params[1] the local file path, as passed by
                // the download step.
                URL downloadLocation = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) downloadLocation.openConnection();
                conn.connect();
                final int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Can be -1 when the server sends no length, in which case no progress is
                    // published.
                    int fileSize = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(params[1]);
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count = 0;
                    while ((count = is.read(data)) != -1){
                        total += count;
                        // total*100 is computed in long to avoid overflow; 512000 of 1024000 bytes
                        // publishes "50".
                        if (fileSize > 0) publishProgress("" + (int) (total*100 / fileSize));
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // Returns the byte count on HTTP 200, so an empty body returns 0 and is
                    // treated as failure.
                    return (int) total;
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            // Any non-200 response, malformed URL or I/O error ends here with -1.
            return -1;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread with the percentage string published by doInBackground.
            mProgressBar.setProgress(Integer.parseInt(progress[0]));
        }
       
        @Override
        protected void onPostExecute(Integer result) {
        	// Only a positive byte count counts as success; 0 and -1 both show the failure dialog.
        	if (result.intValue() > 0) {
        		dbadapter.addLangPack(nativeLanguage);
        		TutorialUtils.makeYellowToast("Install Successful!", 0, 100, 1000);

        		// The Go button hidden by the download step reappears only after a successful
        		// install.
        		btnCircleGo.setVisibility(VISIBLE);
        		fadeAnimation(btnCircleGo,false);
        		
    			String param = "auth=YOUR_AUTH_KEY";
    			param +="&email=" + Utils.getFirstAccount(SettingManager.AccountType.GOOGLE);
    			param += "&id="+ZaldaliaAuth.getUserID(TutorialsActivity.this);
    			param += "&language="+nativeLanguage.code;
    			// Reports the installed language with no handler, so no reply is processed here.
    			ZaldaliaAuth.getInstance().servercall(null, param, ZaldaliaAuth.LANGUAGE);
                
        	} else {
        		final Dialog dlg = new Dialog(TutorialsActivity.this);
        		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        		dlg.setContentView(R.layout.setting_normal_popup);
				RelativeLayout popupLayout = (RelativeLayout) dlg.findViewById(R.id.popupLayout);
				popupLayout.setClickable(true);

				TextView tvTitle = (TextView)dlg.findViewById(R.id.tvTitle);
				tvTitle.setTypeface(TutorialUtils.getTypeface(true));
				tvTitle.setText(getString(R.string.tutorial_downloadFailDialog_title));
				TextView tvDescription = (TextView)dlg.findViewById(R.id.tvContent);
				tvDescription.setTypeface(TutorialUtils.getTypeface(true));
				tvDescription.setText(getString(R.string.tutorial_downloadFailDialog_content));
				
				Button btnGo = (Button)dlg.findViewById(R.id.btnGo);
				btnGo.setTypeface(TutorialUtils.getTypeface(true));
				// The failure path skips the layout choice and goes straight to the welcome
				// screen.
				btnGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startTutorial(Tutorial.WELCOME);
						dlg.dismiss();
					}
				});
				
				dlg.show();
        	}
        }
    }
    
    /**
     * The only page of the keyboard-layout pager; each button shows one layout of nativeLanguage,
     * and a click stores that layout as curType.
     */
    public static class LaunchpadSectionFragment extends Fragment {
	    private final float keyboardImageHeight = 4.2f;
	    private final float keyboardImageWidth = 3.4f;

	    private ArrayList<ImageButton> keyboardBtnList = new ArrayList<ImageButton>();
		private final int[] btnKeyboardResIDs = { R.id.keyboard1_ib,
				R.id.keyboard2_ib, R.id.keyboard3_ib, R.id.keyboard4_ib, R.id.keyboard5_ib };
	    
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.zaldalia_tutorial_keyboardtype_selection, container, false);
            
            // At most five buttons exist, so layouts beyond the fifth are not shown.
            for(int i=0; i<nativeLanguage.keyboardTypes.length;i++){
            	if (i >= btnKeyboardResIDs.length) break;
            	final SettingManager.KeyboardType type = nativeLanguage.keyboardTypes[i];
            	ImageButton imgButton = (ImageButton)rootView.findViewById(btnKeyboardResIDs[i]);
            	keyboardBtnList.add(imgButton);
            	BitmapDrawable drawable = TutorialUtils.resizebmp(type.imgKeyboardResID,keyboardImageWidth,keyboardImageHeight);
            	imgButton.setImageDrawable(drawable);
            	imgButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
		            	// Every listed button first gets the base colour, then the clicked one
		            	// gets the selection background.
		            	resetButton();
						view.setBackgroundColor(Color.rgb(255, 165, 0));
						view.setBackgroundResource(R.drawable.roundcorner_select);
						nativeLanguage.curType = type;
					}
				});
            }
            // Preselects the first layout so curType is set even if the user presses Go at once;
            // this needs at least one layout, and the page is only shown for languages with more
            // than one.
            keyboardBtnList.get(0).performClick();
            
            return rootView;
        }
        
    public void resetButton(){
	    	for (ImageButton imgButton : keyboardBtnList){
	    		imgButton.setBackgroundColor(Color.rgb(255,85,0));
	    	}
	    }
    }
    
    /**
     * A pager with exactly one page that always returns the same fragment instance.
     */
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter {
    	public LaunchpadSectionFragment fragment = new LaunchpadSectionFragment();
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
        	return fragment;
        }

        @Override
        public int getCount() {
        	return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return "Section " + (position + 1);
        }
    }
    
    /**
     * Receives the coin server's JSON reply on the main thread. When valid and return are both
     * true it stores coin+500 and sets the tutorial flag to 1 so no further request is made;
     * return false shows another popup; an invalid reply, a missing message or a parse error shows
     * the failure toast.
     */
    public Handler mHandler = new Handler() {
		
    	
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg != null && msg.obj != null) {
					JSONObject result = new JSONObject(msg.obj.toString());
					Boolean valid =	result.getBoolean("valid");
					if (valid == true){
						boolean grantCoin = result.getBoolean("return");
						if (grantCoin == true){
							mEditor.putInt("coin", result.getInt("coin")+500);
							mEditor.putInt("tutorial", 1);
				    		mEditor.commit();
				    		Intent i = new Intent(TutorialsActivity.this,OnlyOkBtnPopup.class);
				        	i.putExtra("text",new String[]{getString(R.string.tutorial_event),getString(R.string.tutorial_coins1)});
				        	startActivity(i);
						} else {
				    		Intent i = new Intent(TutorialsActivity.this,OnlyOkBtnPopup.class);
				        	i.putExtra("text",new String[]{getString(R.string.tutorial_event),getString(R.string.tutorial_coins3)});
				        	startActivity(i);
						}
					} else {
						TutorialUtils.makeYellowToast("정보를 가져오는데 실패하였습니다. ", 1000);
					}
				} else {
					TutorialUtils.makeYellowToast("정보를 가져오는데 실패하였습니다. ", 1000);
				}
			} catch (JSONException e) { e.printStackTrace(); TutorialUtils.makeYellowToast("정보를 가져오는데 실패하였습니다. ", 1000); }
		}
	};
	/**
	 * Stays null when the intent has no calledBy extra.
	 */
	private String calledBy = null;
	
}
