/*
 * Runs a dimmed popup where the user types a coupon code, checks its format locally and sends
 * codes that pass to the server through ZaldaliaAuth. Input comes from the Go button or the
 * keyboard's editor action and goes through processInput, which either shows an error popup or
 * calls couponRequest. The server reply arrives on mHandler: MSG_ERROR shows a network error
 * popup, while what 1 adds the returned coins to the stored coin count, shows how many were
 * received and closes the screen. Taps on the dimmed area or Cancel, or any activity result, also
 * close it.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.tutorial.TutorialUtils;

import org.json.JSONObject;

public class ZaldaliaCoupon extends Activity{

	/**
	 * Receives server replies on the UI thread; it is assigned at the end of onCreate, before any
	 * click can reach couponRequest.
	 */
	private Handler mHandler;
	String version = "";
	String dcCoupon = null;
	
	public static final int MSG_ERROR 			= -1;
	public static final int MSG_NETWORK_ERROR 	= -2;
	public static final int MSG_COUPON 			= 0;
	
	private LinearLayout popupLayout;
	private EditText etContext;
	private TextView tvTitle;
	private Button	 btGo;
	private Button	 mBtnCancel;
	private Dialog mProgress;
	private ZaldaliaAuth mZaldaliaAuth;
	
	// Returns true when the string consists only of digits
	private static boolean hasAlpha(String str) {
		boolean isDigit = true;

		// An empty string skips the loop and counts as all digits, so processInput tests the
		// length as well.
		for (int i = 0; i < str.length(); i++) {
			if (!('0' <= str.charAt(i) && str.charAt(i) <= '9')) {
				isDigit = false;
				break;
			}
		}
		return isDigit;
	}
	
	private void networkError(){
		Intent i = new Intent(this, OnlyOkBtnPopup.class);
		i.putExtra("text", new String[]{this.getString(R.string.error_message) , this.getResources().getString(R.string.error_network_fail),});
		startActivity(i);
	}
	
	private void couponRequest(String dcCoupon) {
		
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The request is a form-encoded parameter string carrying the coupon and the stored
		// recom_id and googleID, each defaulting to "0" when unset.
		String parm = "auth=AUTH_KEY_PLACEHOLDER";
		parm += "&coupon_id=" + dcCoupon;
		parm += "&userID=" + mPrefs.getString("recom_id", "0");
		parm += "&googleID=" + mPrefs.getString("googleID", "0");
		
		mZaldaliaAuth.servercall(mHandler, parm, 7);
		
		
		
	}
	
	private void processInput(String vinput){
		
		// Surrounding spaces are dropped before any check, so a code typed with a trailing space
		// is judged on its 16 digits alone.
		String input = vinput.trim();
		
		try{
			// Empty or non-digit input is sent through the catch block to the invalid-input popup
			// and stops here.
			if(input.length() == 0 || hasAlpha(input) == false) throw new Exception(this.getString(R.string.zaldalia_coupon_not_valid));
		}catch (Exception e) {
			Intent i = new Intent(this, OnlyOkBtnPopup.class);
			i.putExtra("text", new String[]{this.getString(R.string.error_message) , this.getResources().getString(R.string.error_invalid_coupon_input),});
			startActivity(i);
			return ;
		}
		
		// Only 16-digit codes go on; any other length gets the same invalid-input popup.
		if(!(input.length() == 16)){
			Intent i = new Intent(this, OnlyOkBtnPopup.class);
			i.putExtra("text", new String[]{this.getString(R.string.error_message) , this.getResources().getString(R.string.error_invalid_coupon_input),});
			startActivity(i);
			return;
		}else{ // length = 16
			boolean isOK = false;

			// Codes whose first digit is 0, 1 or 2 are accepted with no checksum, e.g.
			// 1234567812345678 passes as it is.
			if (Integer.parseInt(input.substring(0, 1)) <= 2) {
				isOK = true;
			} else {
				// Each four-digit group parses safely since the input is all digits; e.g.
				// 5000600070008000 gives 5000+6000+7000 = 18000, mod 10000 = 8000, matching the
				// last group 8000, while 3000100020004000 gives 6000 against 4000 and is rejected.
				int subSum = Integer.parseInt(input.substring(0, 4))
						+ Integer.parseInt(input.substring(4, 8))
						+ Integer.parseInt(input.substring(8, 12));
				subSum = subSum % 10000;
				
				int lastSum = Integer.parseInt(input.substring(12, 16));
				if (lastSum != subSum)
					isOK = false;
				else
					isOK = true;

			}
			
			
			if(isOK){

				couponRequest(input);	
			}else {
				Intent i = new Intent(this, OnlyOkBtnPopup.class);
				i.putExtra("text", new String[]{this.getString(R.string.error_message) , this.getResources().getString(R.string.error_invalid_coupon_id),});
				startActivity(i);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.setting_coupon_popup);

        ZaldaliaAuth.init(this);
        mZaldaliaAuth = ZaldaliaAuth.getInstance();
        
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etContext = (EditText) findViewById(R.id.tvContent);
		btGo = (Button) findViewById(R.id.btnGo);
		popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		
		etContext.setTypeface(TutorialUtils.getTypeface(true));
		tvTitle.setTypeface(TutorialUtils.getTypeface(true));
		btGo.setTypeface(TutorialUtils.getTypeface(true));
		mBtnCancel.setTypeface(TutorialUtils.getTypeface(true));
		
		findViewById(R.id.dimmedArea).setOnClickListener(mOutClickListener);
		
		etContext.setHint(this.getString(R.string.zaldalia_coupon_hint));
		
		etContext.requestFocus();
		// The keyboard request is posted to run 200 ms later rather than during onCreate.
		etContext.postDelayed(new Runnable() {
			public void run() {
		       	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		       	keyboard.showSoftInput(etContext, 0); }
			}, 200);
		
		btGo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// With an empty field, Go acts as a close button.
				if (etContext.getText().length() == 0) {
					finish();
				} else {
					processInput(etContext.getText().toString());
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etContext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action goes through processInput, so an empty field here shows the
				// invalid-input popup instead of closing.
				processInput(v.getText().toString());
				return true;
			}
		});

		popupLayout.setClickable(true);
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_ERROR:
					networkError();
					break;
				case 1: {

					// The server's coin count is added to the stored one, e.g. 30 stored and a
					// reply of {"coin":20} leaves 50.
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					int old_coin = pref.getInt("coin", 0);
					SharedPreferences.Editor ed = pref.edit();

					JSONObject result;
					try {
						// A reply that is not JSON or has no coin field is caught silently, which
						// leaves the stored coins unchanged and the popup open.
						result = new JSONObject(msg.obj.toString());

						ed.putInt("coin", result.getInt("coin") + old_coin);
						ed.apply();
						ed.commit();

						Intent i = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
						
						i.putExtra("text", new String[] {
								getString(R.string.Received_coins),
								getString(R.string.Received_coins_sub)
										+ result.getInt("coin")
										+ getString(R.string.Received_coins_sub2) });
						startActivity(i);
						finish();
					} catch (Exception e) {
					}
					break;
				} }
			}
		};
		
	}

	private View.OnClickListener mOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.dimmedArea));
		System.gc();
	}

	/**
	 * Goes depth first, clearing each background drawable's callback and emptying each view group
	 * after its children are visited.
	 */
	private void unbindDrawables(View view) {
		if(view != null) {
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
	
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       // Any result delivered to this activity closes it, whatever the request or result code.
       finish();
        
    }
}
