/*
 * Takes a recommender ID typed by the user, checks it locally, sends it to the server through
 * ZaldaliaAuth and reports the reply in an OnlyOkBtnPopup. onCreate reads the stored IDs from
 * default preferences, shows the keyboard, and wires up the buttons, the editor action and the tap
 * outside the popup. processInput validates the text, and when it passes, recommRequest builds the
 * query and hands mHandler to servercall. The handler gets the reply as a message, dismisses any
 * progress dialog and routes the reply to processRecommend or networkError by message code. A
 * successful reply, or a reply with cause 12, sets the recom_btn_flag preference, and
 * processRecommend closes this activity after starting its popup.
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

/**
 * Popup activity that takes a numeric recommender ID, sends it to the server through ZaldaliaAuth
 * and shows the outcome in an OnlyOkBtnPopup before closing itself.
 */
public class ZaldaliaRecommendation extends Activity {

    /**
     * Message code for a server reply to the recommend call; mHandler passes msg.obj to
     * processRecommend, which parses it as JSON text.
     */
    public static final int MSG_RECOMMEND = 1;

    /**
     * mHandler dismisses this dialog on every message it handles, but only when the field is not
     * null.
     */
    private Dialog mProgress;
    private ZaldaliaAuth mZaldaliaAuth;

    private TextView tvTitle;
    private EditText etContext;
    private Button mBtnCancel;
    private Button btGo;
    private LinearLayout popupLayout;
 
    private final int COUPON_RESULT_TYPE_NONE = 0;
    private final int COUPON_RESULT_TYPE_DC = 1;
    private final int COUPON_RESULT_TYPE_TERM = 2;

    /**
     * These IDs are read from default preferences in onCreate and appended to the request; "0" is
     * used when a key is absent.
     */
    String userID = "";
    String googleID = "";
    String dcCoupon = null;

    private boolean isRequesting = false;

    protected void onCreate(Bundle savedInstanceState) {
        // We must call parent's onCreate() before setContentView()
        super.onCreate(savedInstanceState);

        // Dim the background behind the popup
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.75 leaves the screen behind
        // the popup only faintly visible.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.75f;
        getWindow().setAttributes(lpWindow);

        // A failure while reading preferences is swallowed, which leaves any ID not yet read at
        // its empty-string default.
        try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            userID = pref.getString("recom_id", "0");
            googleID = pref.getString("googleID", "0");
        } catch (Exception e) {
        }

        setContentView(R.layout.setting_recom_popup);

        // ZaldaliaAuth is initialised with this activity before its shared instance is taken for
        // the later server call.
        ZaldaliaAuth.init(this);
        mZaldaliaAuth = ZaldaliaAuth.getInstance();

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        etContext = (EditText)findViewById(R.id.tvContent);
        btGo = (Button)findViewById(R.id.btnGo);
        popupLayout = (LinearLayout)findViewById(R.id.popupLayout);
        mBtnCancel = (Button)findViewById(R.id.btnCancel);

        etContext.setTypeface(TutorialUtils.getTypeface(true));
        tvTitle.setTypeface(TutorialUtils.getTypeface(true));
        btGo.setTypeface(TutorialUtils.getTypeface(true));
        mBtnCancel.setTypeface(TutorialUtils.getTypeface(true));

        findViewById(R.id.dimmedArea).setOnClickListener(mOutClickListener);

        // Keyboard show ------------------------------------------------------
        etContext.setHint(getString(R.string.zaldalia_input_hint));
        etContext.requestFocus();
        // The keyboard request is posted with a 200 ms delay, so it runs after onCreate has
        // returned and etContext has taken focus.
        etContext.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etContext, 0);
            }
        }, 200);

        // Button Initialize --------------------------------------------------
        btGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field simply closes the popup. Whitespace-only text is not empty here,
                // so it goes on to processInput, which rejects it after trimming.
                if(etContext.getText().length() == 0) {
                    finish();
                } else {
                    processInput(etContext.getText().toString()); 
                }
            }
        });

        // Button Initialize --------------------------------------------------
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Edittext Initialize ----------------------------------------------
        etContext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // a hardware Enter reports both its down and its up; the down alone sends
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    processInput(v.getText().toString());
                // Returning true consumes the action, including the up event that was not acted
                // on.
                return true;
            }
        });

        // A clickable popup layout consumes taps on itself, so only taps on the dimmed area around
        // it reach mOutClickListener and close the activity.
        popupLayout.setClickable(true);
    }

    public static final int MSG_ERROR = -1;
    public static final int MSG_NETWORK_ERROR = -2;

    /**
     * Runs on the main thread, where the activity creates it. MSG_ERROR waits 2 seconds and then
     * posts -100, which finishes the activity; MSG_NETWORK_ERROR shows a popup and leaves this
     * activity open.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mProgress!=null)
                mProgress.dismiss();
            switch (msg.what) {
                case MSG_ERROR:
                   mHandler.sendEmptyMessageDelayed(-100, 2000);
                    break;
                case MSG_NETWORK_ERROR:
                    networkError();
                    break;
                case MSG_RECOMMEND:
                    processRecommend(msg.obj);
                    break;

                case -100:
                    finish();
                    break;
            }
        };
    };

    /**
     * Returns true only when every character is an ASCII digit; an empty string also returns
     * true, so callers must check length separately.
     */
    private static boolean isAllDigits(String input) {
        for(int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if('0' <= c && c <= '9') {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the reply as a JSON object. When valid is true, result true means the recommendation
     * was accepted; when result is false, or when valid is false, cause holds an error code that
     * ZaldaliaAuth.getErrorMessage turns into text. A parse failure or a missing key is caught and
     * only logged, and the activity finishes in every case.
     */
    private void processRecommend(Object obj) {
        isRequesting = false;
        try {
            JSONObject result = new JSONObject(obj.toString());
            boolean isValid = result.getBoolean("valid");
            if(isValid) {
                // Check for Recom.
                boolean finish = result.getBoolean("result"); 
                if(finish) {
                    // The flag is stored in its own preferences file named recom_btn rather than
                    // in the default preferences, and commit writes it synchronously.
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("recom_btn", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("recom_btn_flag", true);
                    editor.commit();
                    // The returned value is not kept. If id is absent the call throws, so the
                    // success popup below is skipped, although the flag has already been
                    // committed.
                    result.getString("id");
                    Intent i = new Intent(this, OnlyOkBtnPopup.class);
                    i.putExtra("text", new String[]{getString(R.string.zaldalia_coupon_complete), getString(R.string.recommend_coin_popup)});
                    startActivity(i);
                } else {
                    int cause = result.getInt("cause");
                    Intent i = new Intent(this, OnlyOkBtnPopup.class);
                    i.putExtra("text", new String[]{getString(R.string.error_message), ZaldaliaAuth.getErrorMessage(cause)});
                    startActivity(i);

                    // Cause 12 sets the same flag as a successful recommendation, so for the
                    // button state this error counts as done.
                    if(cause == 12){
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("recom_btn", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("recom_btn_flag", true);
                        editor.commit();
                    }
                }
            } else {
                // Invalid
                int cause = result.getInt("cause");
                Intent i = new Intent(this, OnlyOkBtnPopup.class);
                i.putExtra("text", new String[]{getString(R.string.error_message), ZaldaliaAuth.getErrorMessage(cause)});
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Shows the network-failure text in a popup; unlike processRecommend, this method does not
     * finish the activity.
     */
    private void networkError() {
        Intent i = new Intent(this, OnlyOkBtnPopup.class);
        i.putExtra("text", new String[]{getString(R.string.error_message), getResources().getString(R.string.error_network_fail)});
        startActivity(i);
    }

    /**
     * Builds a form-style parameter string with the typed ID as toID plus the stored googleID and
     * userID, and passes mHandler so the reply comes back as a handler message. Input reaching
     * here is already all digits.
     */
    private void recommRequest(String input){
            String param = "auth=YOUR_AUTH_KEY";
            param += "&toID="+input;
            param += "&googleID="+googleID;
            param += "&userID="+userID;
            mZaldaliaAuth.servercall(mHandler, param, ZaldaliaAuth.RECOM);
    }

    /**
     * Trims the text, shows an error popup for empty or non-digit input, and sends only IDs longer
     * than seven digits. For example, " 12345678 " trims to eight digits and is sent, "1234567"
     * has seven and gets the invalid-input popup, and "12a" fails the digit check.
     */
    private void processInput(String rawInput) {
        // Input : Extract spaces
        String input = rawInput.trim();
        try {
            // Input : Need to have input & Need to be all numeric
            if(input.length() == 0 || !isAllDigits(input)) {
                // The exception only moves control to the catch below; its message is never shown,
                // because the popup uses error_invalid_coupon_input instead.
                throw new Exception(getString(R.string.zaldalia_coupon_not_valid));
            }
        } catch (Exception e) {
            Intent i = new Intent(this, OnlyOkBtnPopup.class);
            i.putExtra("text", new String[]{getString(R.string.error_message), getResources().getString(R.string.error_invalid_coupon_input)});
            startActivity(i);
            return;
        }

        // Request Recom
        if(input.length()>7){
            recommRequest(input);
        }else {
            Intent i = new Intent(this, OnlyOkBtnPopup.class);
            i.putExtra("text", new String[]{getString(R.string.error_message), getResources().getString(R.string.error_invalid_coupon_input)});
            startActivity(i);
        }
    }


    /**
     * Any result delivered back to this activity closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Let the activity finish
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dimmedArea is the root of the tree walked here to detach drawable callbacks and empty
        // view groups.
        unbindDrawables(findViewById(R.id.dimmedArea));
        System.gc();
    }

    /**
     * Walks the tree depth-first, clearing each background drawable's callback so that no drawable
     * keeps a reference to its view. Each group's children are processed first, and then
     * removeAllViews empties the group.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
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

    /**
     * Attached to the dimmed area in onCreate.
     */
    private View.OnClickListener mOutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
