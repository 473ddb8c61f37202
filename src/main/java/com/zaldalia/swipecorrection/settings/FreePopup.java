/*
 * Asks the user to sign in with a Google account through Google Play services, then registers that
 * account with the app's server and stores the reply. onCreate builds the GoogleApiClient,
 * onResume connects it and onDestroy disconnects it. A connection failure is kept, and once the
 * sign-in button has been pressed it is resolved by launching the resolution screen, whose result
 * triggers a reconnect. On a connection that yields a profile, the profile id is saved, a server
 * call is made with mHandler as the callback, and the popup closes. mSignInClicked and
 * mIntentInProgress together decide whether a failure is resolved, and they keep two resolutions
 * from running at once.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;

public class FreePopup extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request codes checked in onActivityResult. Only REQUEST_CODE_SIGN_IN is sent here, but a
	 * result under either code is handled the same way.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	/**
	 * Dialog id passed to showDialog when Play services are not available.
	 */
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest failure from onConnectionFailed. It stays null until an attempt has failed, and while
	 * it is null resolveSignInError does nothing.
	 */
	private ConnectionResult mConnectionResult;
	
	/**
	 * Receives the reply for GET_USER_FIRST as a comma-separated string: field 0 is the
	 * recommendation id, 1 the coin count, 2 the recommend count and 3 the tutorial flag.
	 */
	public Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(FreePopup.this.getBaseContext());
				SharedPreferences.Editor mEditor=pref.edit();
	    		// Example: "abc,10,2,0" stores recom_id "abc", coin 10, recommend 2 and tutorial
	    		// 0, and shows the tutorial1 icon. With fewer than four fields, a non-numeric
	    		// number or a non-string obj, the code throws before apply, so nothing is saved
	    		// and the catch hides the error.
	    		String[] data=((String)msg.obj).split(",");
	    		mEditor.putInt("coin", Integer.parseInt(data[1]));
	    		mEditor.putInt("recommend", Integer.parseInt(data[2]));
	    		mEditor.putString("recom_id", data[0]);
		    	mEditor.putInt("tutorial", Integer.parseInt(data[3]));
		    	mEditor.apply();
				mEditor.commit();
				// A tutorial flag of 0 picks the tutorial1 image for the title icon; any other
				// value picks the plain one.
				if(Integer.parseInt(data[3])==0){
					((ImageButton) findViewById(R.id.titleicon7)).setImageResource(R.drawable.zaldalia_home_tutorial1);
				}else{
					((ImageButton) findViewById(R.id.titleicon7)).setImageResource(R.drawable.zaldalia_home_tutorial);
				}
			}catch(Exception e){
				
			}
		}
	};
	boolean googlecheck=false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Clearing the flag lets a later failure start another resolution.
	    if (requestCode == REQUEST_CODE_SIGN_IN ||
	            requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
	        mIntentInProgress = false;
	        // RESULT_OK means the problem was resolved, so connect again unless a connection is
	        // already up or under way. Any other result drops the sign-in request, so
	        // onConnectionFailed stops relaunching the resolution.
	        if (resultCode == RESULT_OK) {
	            if (!mGoogleApiClient.isConnected() &&
	                    !mGoogleApiClient.isConnecting()) {
	                mGoogleApiClient.connect();
	            }
	        }
	        else {
	            mSignInClicked = false;
	        }
	    }
	}
	
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Only a connection that returns a profile goes on to register; otherwise the popup stays
		// open.
		Person currentPerson = Plus.PeopleApi
        .getCurrentPerson(mGoogleApiClient);
	if (currentPerson != null) {
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    	SharedPreferences.Editor ed=pref.edit();
    	// The profile id is stored before the server call, so it is kept whatever the call
    	// returns.
    	ed.putString("googleID", currentPerson.getId()); 
    	ed.apply();
		ed.commit();
    	// The query is built by plain concatenation; the email is encoded, the IDs go out as they are.
    	String param="auth=YOUR_AUTH_KEY";
		param+="&userEmail="+Uri.encode(email);
		param+="&googleID="+currentPerson.getId();
		param+="&"+"userID"+"="+ZaldaliaAuth.getUserID(this);
		// The reply is parsed and stored by mHandler; the popup then closes.
		ZaldaliaAuth.getInstance().servercall(mHandler, param, ZaldaliaAuth.GET_USER_FIRST);
		this.finish();
	}
	// Reset after every connection, so a later failure is resolved only if the button is pressed
	// again.
	mSignInClicked = false;
	}
	/**
	 * Set when the sign-in button is pressed while Play services are available. While it is true,
	 * each connection failure is resolved at once.
	 */
	private boolean mSignInClicked;
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away; the outcome comes back through onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}
	/**
	 * True while a resolution screen is showing. onConnectionFailed ignores failures until
	 * onActivityResult clears it.
	 */
	private boolean mIntentInProgress=false;
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mIntentInProgress) {   
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
 
            if (mSignInClicked){
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all errors until the user is signed in,
                // or they cancel.
                resolveSignInError();
            }
        }
	}
	private void resolveSignInError() {
	    // Needs a stored failure; if no connection attempt has failed yet, there is nothing to
	    // resolve.
	    if (mConnectionResult != null && mConnectionResult.hasResolution()) {
	        try {
	            // Set before launching, so failures reported while the resolution screen is up are
	            // ignored.
	            mIntentInProgress = true;
	            mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
	        } catch (IntentSender.SendIntentException e) {
	            // The intent was canceled before it was sent.  Return to the default
	            // state and attempt to connect to get an updated ConnectionResult.
	            mIntentInProgress = false;
	            mGoogleApiClient.connect();
	        }
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Connects each time the popup comes to the front. A failure here is only stored, because
		// mSignInClicked is still false.
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the connect in onResume.
		mGoogleApiClient.disconnect();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_popup);
		ZaldaliaAuth.init(this);
		// Client for Plus with the profile scope; this activity receives both connection and
		// failure callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
	    .addApi(Plus.API)
	    .addScope(Plus.SCOPE_PLUS_PROFILE)
	    .addConnectionCallbacks(this)
	    .addOnConnectionFailedListener(this)
	    .build();
		
		TextView freepopup_text1=(TextView)findViewById(R.id.freepopup_text1);
		SpannableStringBuilder sps=new SpannableStringBuilder(freepopup_text1.getText());
		// Text shorter than 235 characters gets characters 160 to 162 coloured and underlined;
		// longer text gets characters 228 to 234, because span ends are exclusive.
		if(sps.length()<235){
		// 0xff99ccff is an opaque ARGB colour.
		sps.setSpan(new ForegroundColorSpan(0xff99ccff), 160, 163, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    sps.setSpan(new UnderlineSpan(), 160, 163, 0);
		}else{
			sps.setSpan(new ForegroundColorSpan(0xff99ccff), 228, 235, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    sps.setSpan(new UnderlineSpan(), 228, 235, 0);
		}
	    freepopup_text1.setText(sps);
		TextView freepopup_text2=(TextView)findViewById(R.id.freepopup_text2);
		freepopup_text2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens OnlyOkBtnPopup with two strings in its "text" extra.
				Intent oobp = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
		        oobp.putExtra("text", new String[]{getString(R.string.rewards_for_existing_users), getString(R.string.rewards_for_existing_users2)});
		        startActivity(oobp);
			}
		});
		Button googleLogin=(Button)findViewById(R.id.GoogleLogin);
		googleLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	            // A press while a connection is under way is ignored.
	            if (!mGoogleApiClient.isConnecting()) {
	            	// Any result other than SUCCESS shows the dialog instead of trying to sign in.
	            	int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FreePopup.this);
	            	if(errorCode != ConnectionResult.SUCCESS)
	            	{
	            		showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
	            	}
	            	else
	            	{
	            		mSignInClicked = true;
	            		// If no failure has been stored yet, this does nothing now, and the next
	            		// onConnectionFailed resolves it because mSignInClicked is set.
	            		resolveSignInError();	                    
	            	}
	            }
			}
		});
		Button later=(Button)findViewById(R.id.later);
		later.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closes without signing in.
				FreePopup.this.finish();
			}
			
		});
	}
}
