/*
 * Hosts the keyboard's home menu: a grid of seven icons that each open a settings screen and
 * report the tap to the server through ZaldaliaAuth. It also drives an optional Google+ sign-in,
 * with the steps: runtime permissions, then the Play services check, then resolving connection
 * errors, then connecting, then fetching the profile. The server's reply comes back through
 * mHandler and is stored in the default SharedPreferences as coin, recommendation and theme-key
 * data. onCreate must run before onResume, because it builds the API client, initializes
 * ZaldaliaAuth and sets the editor, tracker and views that onResume and the callbacks use.
 */
package com.zaldalia.swipecorrection.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.dodoltheme.SearchExternalTheme;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.utils.ShortCutUtils;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.TutorialsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the setting menu of Zaldalia.
 */
public class ZaldaliaHome extends Activity implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  
  public final String TAG = ZaldaliaHome.class.getSimpleName();


  /**
   * Fetched again on every onResume; mHandler uses it for theme-key updates, so it must be set
   * before the client connects and the server replies.
   */
  SettingManager mSettingManager;
  boolean isTrial = true;

  boolean isInit = false;
  private Button googleLogin;
  /**
   * Set when the profile icon opens its popup; the next onResume then rebuilds the API client and
   * hides both sign-in views until the connection callbacks decide which one to show.
   */
  boolean googlecheck = false;

  public static final int POPUP_EVENT = 709;
  private ArrayList<ImageButton> ibList;

  public static final int POPUP_REQUEST_DELAYING = 644;

  public static final int MSG_PROGRESS_START = 1;
  public static final int MSG_PROGRESS_FINISH = 2;

  public static final boolean FOR_VALUE_SETTING = false;
  public static final int MSG_NETWORK_ERROR = 709;
  public static final int MSG_POPUP_DELAYED = 446;

  public static final int QUERY_PURCHASE = 1;

  
  // Google Plus Login
  /* Request code used to invoke sign in user interactions. */
  private static final int REQUEST_CODE_SIGN_IN = 1;

  /**
   * Static, so every instance shares it; onCreate clears it on the very first launch, which makes
   * onResume skip the keyboard check while the tutorial is showing.
   */
  static boolean fromSettingPopup = true;
  
  /**
   * Receives the server's answer to the user query made in getUserInfo; mEditor and
   * mSettingManager must already be set, which onCreate and onResume do before the client can
   * connect.
   */
  public Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) 
    {
      try
      {
      // The reply is comma-separated: the recommendation id, coin count, recommendation count and
      // tutorial flag, then any number of "amount:kind" entries. For example, "abc,500,3,1,2000:0"
      // stores coin 500, recommend 3, recom_id abc and tutorial 1, then handles one entry.
      String[] msgs = ((String)msg.obj).split(",");
      
      mEditor.putInt("coin",Integer.parseInt(msgs[1]));
      mEditor.putInt("recommend",Integer.parseInt(msgs[2]));
      mEditor.putString("recom_id",msgs[0]);
      mEditor.putInt("tutorial", Integer.parseInt(msgs[3]));
      mEditor.apply();
      mEditor.commit();
      
      // Each entry's kind picks the action: "1" shows a popup built from the recommendation count
      // and the amount, "0" shows a coin popup, "-1" adds a theme key set with that id, and any
      // other kind shows a plain amount popup.
      for(int i =4;i<msgs.length;i++)
      {
        String[] msgs2 = msgs[i].split(":");
        if(msgs2[1].equals("1"))
        {
          String info = getString(R.string.received_coin_popup) + msgs[2] + 
              getString(R.string.received_coin_popup2) + msgs2[0] +getString(R.string.received_coin_popup3);
          Intent tutorial = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
          tutorial.putExtra("text", new String[] {getString(R.string.zaldalia_upgrade_complete_title), info});
          startActivity(tutorial);
        }
          else if(msgs2[1].equals("0"))
          {
            String info;
            // Integer division, so 2000 gives 2 and 2500 also gives 2; an amount of exactly 4000
            // uses its own fixed message instead.
            int money = Integer.parseInt(msgs2[0])/1000;
            if(Integer.parseInt(msgs2[0])==4000)
            {
              info = getString(R.string.received_coins_pro);
            }
            else
            {
              info = getString(R.string.received_coins1) + money + getString(R.string.received_coins2) + Integer.parseInt(msgs2[0]) + getString(R.string.received_coins3);
            }
            Intent tutorial = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
            tutorial.putExtra("text", new String[] {getString(R.string.zaldalia_upgrade_complete_title), info});
            startActivity(tutorial);
          }
            else if(msgs2[1].equals("-1"))
            {
              mSettingManager.mShopManager.addThemeKeySet(Integer.parseInt(msgs2[0]));
            }
           else
           {
              String info =msgs2[0] + "가 충전되었습니다.";
              Intent tutorial = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
              tutorial.putExtra("text", new String[] {getString(R.string.zaldalia_upgrade_complete_title), info});
              startActivity(tutorial);
            }
      }
      
      // split always returns at least one element, so this runs whenever the steps above did not
      // throw; a parse error stops here and keeps any prefs and popups already done.
      if(msgs.length>0)
      {
        // 테마키셋 데이터 변경. 
        mSettingManager.mShopManager.setThemeKeySet();
      }
      }
      catch(Exception e)
      {
        
      }
    }
    
  };
  
  
  private SharedPreferences mPref ;
  private SharedPreferences.Editor mEditor;
  
  
  
  
  /**
   * Opens the screen of the menu icon that was tapped.
   */
  View.OnClickListener mClickListener = new View.OnClickListener() {
    
    // Every tap is reported to the server, even for icons 6 and 7, which add no menu parameter;
    // only the intent depends on the icon.
    @Override
    public void onClick(View v) {
      Intent intent = null;
      String url_param = "auth=AUTH_KEY_PLACEHOLDER"; 
      
      switch (v.getId()) {
      case R.id.titleicon1:
         url_param += "&menu=easysetting";
        intent = new Intent(ZaldaliaHome.this, EasySettings.class);
        break;
      case R.id.titleicon2:
        url_param += "&menu=setting";
        intent = new Intent(ZaldaliaHome.this, AdvancedSettings.class);
        break;
      case R.id.titleicon3:
        url_param += "&menu=language";
        intent = new Intent(ZaldaliaHome.this, LanguageSetting.class);
        break;
      case R.id.titleicon4:
        url_param += "&menu=keukeylab";
        intent = new Intent(ZaldaliaHome.this, LabsActivity.class);
        break;
      case R.id.titleicon5:
        url_param += "&menu=usagetip";
        intent = new Intent(ZaldaliaHome.this, ZaldaliaTips.class);
        break;
      case R.id.titleicon6:
        intent = new Intent(ZaldaliaHome.this, TutorialsActivity.class);
        intent.putExtra("calledBy", "ZaldaliaHomeMenu");
        break;
      case R.id.titleicon7:
        intent = new Intent(ZaldaliaHome.this, AboutZaldalia.class);
        break;
      default:
        break;
      }
      ZaldaliaAuth.getInstance().servercall(null, url_param, ZaldaliaAuth.MENUCLICK);
      // start required activity
      if (intent != null) {
        // CLEAR_TOP reuses an existing copy of the target screen instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZaldaliaHome.this.startActivity(intent);
        
      } else {
          // Reached only for a view id outside the seven icons, because each icon case sets an
          // intent.
          TutorialUtils.makeYellowToast(getString(R.string.please_sign_in_with_google), 1000);
      }
    }
  };
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }
  
  /**
   * Handles the two Play services flows started here: request code 1 comes from resolveSignInError
   * and request code 2 from the error dialog in onCreateDialog. On success either one reconnects
   * unless a connection is already open or pending.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    switch (requestCode) {
      case REQUEST_CODE_SIGN_IN:
        // Clearing the flag lets onConnectionFailed store the next result and try to resolve it
        // again.
        mIntentInProgress = false;
        if (resultCode == RESULT_OK) {
          // If the error resolution was successful we should continue
          // processing errors.
          if (!mGoogleApiClient.isConnected()
              && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
          }
          
        } else {
          // If the error resolution was not successful or the user canceled,
          // we should stop processing errors.
          mSignInClicked = false;
        }
        break;
      case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
        mIntentInProgress = false;
        
        if (resultCode == RESULT_OK) {
          // Make sure the app is not already connected or attempting to connect
          if (!mGoogleApiClient.isConnecting() &&
              !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
          }
        } else {
          mSignInClicked = false;
        }

        break;
      default:
        break;
    }
  }
  
  /**
   * Does nothing when permissions are missing: isGrantedPermissions then asks for them, and
   * onRequestPermissionsResult calls back here once they are granted.
   */
  private void getUserInfo() {
    if (isGrantedPermissions()) {
      Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
      
      
      if (currentPerson != null) {
        
        final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String url_param = "auth=AUTH_KEY_PLACEHOLDER";
        url_param += "&userEmail="+Uri.encode(email);
        url_param+="&googleID="+currentPerson.getId();
        
        url_param+="&userID="+ZaldaliaAuth.getUserID(this);
        
        // "google_first" is 0 only until the first successful lookup, so the first sign-in on a
        // device sends GET_USER_FIRST and every later one sends GET_USER; both replies go to
        // mHandler.
        if(pref.getInt("google_first", 0)==0){
          ZaldaliaAuth.getInstance().servercall(mHandler,url_param, ZaldaliaAuth.GET_USER_FIRST);
        }
        else{
          ZaldaliaAuth.getInstance().servercall(mHandler,url_param, ZaldaliaAuth.GET_USER);
        }
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("googleID", currentPerson.getId());
        ed.putInt("google_first",1);
        ed.apply();
        ed.commit();
        
        // The Google id is kept both in prefs and in the application-wide userID.
        ZaldaliaApplication.userID = currentPerson.getId();
        profileIcon.setVisibility(View.VISIBLE);
        googleLogin.setVisibility(View.INVISIBLE);
      } else {
        profileIcon.setVisibility(View.INVISIBLE);
        googleLogin.setVisibility(View.VISIBLE);
        
      }
      mSignInClicked = false;
    }
  }
  @Override
  public void onConnected(Bundle connectionHint) {
    getUserInfo();
  }
  
  @Override
  public void onConnectionSuspended(int cause) {
    // Reconnects at once so a suspended connection goes through the callbacks again.
    mGoogleApiClient.connect();
  }
  
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // While a resolution activity is open, newer failures are ignored so that a second resolution
    // is not started on top of it.
    if (!mIntentInProgress) {
      mConnectionResult = result;
      
      if (mSignInClicked) {
        resolveSignInError();
      }
    }
    // Any failure shows the login button and resets the stored googleID to "0", the same default
    // that onCreate sends to the server when no id is stored.
    googleLogin.setVisibility(View.VISIBLE);
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor ed = pref.edit();
    ed.putString("googleID", "0");
    ed.apply();
    ed.commit();
  }
  
  /**
   * Try to resolve the connection failure by using the pending intent returned.
   */
  private void resolveSignInError() {
    
    // Results that cannot be resolved are left alone, and the login button stays visible.
    if (mConnectionResult != null && mConnectionResult.hasResolution()) {
      try {
        mIntentInProgress = true;
        mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
      } catch (IntentSender.SendIntentException e) {
        // The intent was canceled before it was sent. Attempt to connect to
        // get an updated ConnectionResult.
        mIntentInProgress = false;
        mGoogleApiClient.connect();
      }
    }
  }
  
  /* Request code used by the Google Play services error dialog. */
  private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

  /* Client used to interact with Google APIs. */
  private GoogleApiClient mGoogleApiClient;

  /* A flag indicating that a PendingIntent is in progress and prevents
   * us from starting further intents.
   */
  private boolean mIntentInProgress;
  
  /* Store the connection result from onConnectionFailed callbacks so that we can
   * resolve them when the user clicks sign-in.
   */
  private ConnectionResult mConnectionResult;
  /* Track whether the sign-in button has been clicked so that we know to resolve
   * all issues preventing sign-in without waiting.
   */
  private boolean mSignInClicked;

  private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

  @Override
  protected Dialog onCreateDialog(int id) {
    // Only dialog id 1 is handled here; showDialog in startSigning requests it when Play services
    // are missing.
    if (id != DIALOG_GET_GOOGLE_PLAY_SERVICES) {
      return super.onCreateDialog(id);
    }

    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (status == ConnectionResult.SUCCESS) {
      // Returning null means no dialog, because Play services became available after showDialog
      // was called.
      return null;
    }

    if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
      // Its result arrives in onActivityResult under REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES.
      return GooglePlayServicesUtil.getErrorDialog(status, this,
          REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
    }

    return new AlertDialog.Builder(this)
            .setMessage("nasd")
            .setCancelable(true)
            .create();
  }

  ImageView profileIcon;

  public void googleplus() {
    // Initialize the Google API client connection, letting go of the one it replaces.
    if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    // The activity is both callback and listener, so every connect from here leads to onConnected
    // or onConnectionFailed in this class.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
    .addApi(Plus.API)
    .addScope(Plus.SCOPE_PLUS_LOGIN)
    .addConnectionCallbacks(this)
    .addOnConnectionFailedListener(this).build();
    
    
    
  }
  
  Tracker mTracker;
  
  
  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);

  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The client is built before anything else, because onResume calls connect on it
    // unconditionally.
    setContentView(R.layout.zaldalia_home);
    googleplus();
    
    // Initialize ZaldaliaAuth
    ZaldaliaAuth.init(this);
    
    mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    mEditor = mPref.edit();
    
    
    // When started with a theme id in the intent data
    if (getIntent() != null)
    {
      // A launch URI with an "id" query parameter is treated as a theme download. The id is
      // reported, saved as CogulName with theme set to 0, and the task is restarted.
      Uri uri = getIntent().getData();
      if(uri != null)
      {
        String CogulName = uri.getQueryParameter("id");
        if(CogulName!=null)
        {
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
          String url_param = "auth=AUTH_KEY_PLACEHOLDER" ;
          url_param+="&googleID=" + pref.getString("googleID", "0");
          url_param+="&themeID=" + CogulName;
          ZaldaliaAuth.getInstance().servercall(null,url_param, ZaldaliaAuth.COGULDOWN);
          
          mEditor.putString("CogulName", CogulName);
          mEditor.putInt("theme", 0);
          mEditor.commit();
          // CLEAR_TASK with NEW_TASK replaces the whole task with a fresh home screen; its
          // "restart" extra makes that new instance open EasySettings at the check below.
          Intent intent = new Intent(ZaldaliaHome.this, ZaldaliaHome.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("restart", true);
          startActivity(intent);
        }
      }
    }
    if (getIntent().getBooleanExtra("restart", false))
    {
    Intent activate = new Intent(ZaldaliaHome.this, EasySettings.class);
    activate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(activate);
    }
    
    WindowManager wm = getWindowManager();
    // A third of the screen width becomes the height of each of the three icon rows; for example,
    // a 1080-pixel-wide display gives rows 360 pixels tall.
    int vertical = wm.getDefaultDisplay().getWidth()/3;
    
    
    ibList = new ArrayList<ImageButton>();
    for(int i=1;i<=7;i++)
    {
       // Buttons are looked up by the names titleicon1 to titleicon7; a name with no matching view
       // adds null, which onDestroy skips.
       int id = getResources().getIdentifier("titleicon"+i, "id", getPackageName());
       ibList.add((ImageButton)findViewById(id));
    }

    findViewById(R.id.titleicon1).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon2).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon3).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon4).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon5).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon6).setOnClickListener(mClickListener);
    findViewById(R.id.titleicon7).setOnClickListener(mClickListener);
    
    makeAllSquareLayout(vertical);


    boolean isIconCreated = mPref.getBoolean("icon_created", false);

    // Create a launcher shortcut once when the API level is below 14
    if (Build.VERSION.SDK_INT < 14){
      if(!isIconCreated)
      {
         ShortCutUtils.createShortcut(this, getClass(), R.string.ime_name, R.drawable.zaldalia_logo);
    }
    }
    // Remember that the shortcut step has run
    if(!isIconCreated)
    {
      // Set on every API level, so the shortcut step is tried only on the first run.
      mEditor.putBoolean("icon_created", true);
      mEditor.commit();
    }
    
    // The first launch opens the tutorial and turns off the keyboard check in onResume; every
    // later launch turns it back on.
    if (mPref.getBoolean("zaldalia_first_start", true)) {
      fromSettingPopup = false;
      mEditor.putBoolean("zaldalia_first_start", false);
      mEditor.commit();
      Intent tutorial = new Intent(this, TutorialsActivity.class);
      tutorial.putExtra("calledBy", "InitialState");
      startActivity(tutorial);
    } else {
      fromSettingPopup = true;
    }
    
    
    
    profileIcon = (ImageView)findViewById(R.id.homeicon);
    
    profileIcon.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Makes the next onResume rebuild the Google client after the popup closes.
        googlecheck = true;
        Intent signInPopup = new Intent(ZaldaliaHome.this, FreePopup.class);
        signInPopup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signInPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(signInPopup);
        overridePendingTransition(R.anim.slide_in_left, 0);
        
      }
    });
    
    
    googleLogin = (Button)findViewById(R.id.GoogleLogin);
    
    // Both sign-in views start hidden; getUserInfo or onConnectionFailed shows the right one after
    // the first connect attempt.
    googleLogin.setVisibility(View.INVISIBLE);
    profileIcon.setVisibility(View.INVISIBLE);
    
    
    googleLogin.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (isGrantedPermissions()) {
          startSigning();
        }
      }
    });
    // If theme is 0, check the installed external themes again and set theme to 1 when none exist.
    try{
      // Theme 0 is kept only while external themes can be found: if the theme directory exists but
      // holds no theme names, theme falls back to 1. Any exception leaves the value as it is.
      if(mPref.getInt("theme", 0)==0)
      {
        SearchExternalTheme set = new SearchExternalTheme();
        if((set.getThemeDir()!=null) && (set.getThemeNames().size()==0))
        {
          mEditor.putInt("theme", 1);
          mEditor.commit();
        }
      }
    }catch(Exception e){}

    mTracker = ((ZaldaliaApplication) getApplication()).getDefaultTracker();
    

  }
  
  /**
   * Runs the setup steps in order: the keyboard is not enabled (level 0), the keyboard is enabled
   * but not the default (level 1), or it is fully set up, when the notice shows only while
   * "appExit" is false.
   */
  private void checkKeyboardOn()
  {
    // If general keyboard is not enabled
    if(!TutorialUtils.checkKeyboardEnabled())
        {
          Intent nonEnable = new Intent(this, SettingPopupNormal.class);
          nonEnable.putExtra("level", 0);
          startActivity(nonEnable);
        }
        // If general keyboard is not selected
        else if(!TutorialUtils.checkKeyboardSetDefault())
        {
          Intent noneSelect = new Intent(this, SettingPopupNormal.class);
          noneSelect.putExtra("level", 1);
          startActivity(noneSelect);
       
        }
        // If general keyboard has been turned on and selected
        else if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("appExit", false))
        {
          Intent dialog = new Intent(this, SettingPopupNormalNotice.class);
          startActivity(dialog);
        }

  }
  
  /**
   * The width fills the parent and the height is the given value in pixels.
   */
  public void makeSquareLayout(LinearLayout layout, int vertical) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, vertical);
      layout.setLayoutParams(params);
  }
  
  protected void makeAllSquareLayout(int vertical) {
    LinearLayout homeLayout1 = (LinearLayout) findViewById(R.id.homelayout1);
    LinearLayout homeLayout2 = (LinearLayout) findViewById(R.id.homelayout2);
    LinearLayout homeLayout3 = (LinearLayout) findViewById(R.id.homelayout3);

    
    makeSquareLayout(homeLayout1, vertical);
    makeSquareLayout(homeLayout2, vertical);
    makeSquareLayout(homeLayout3, vertical);
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    System.gc();

    // Fetched before the connect below, because the server reply handled by mHandler uses it.
    mSettingManager = SettingManager.getManager(getBaseContext());

    ToggleCycle.sample = false;
    
    // 테마키셋 데이터 변경.
    // change data theme key set
    mSettingManager.mShopManager.setThemeKeySet();
    
    if(googlecheck)
    {
    // Rebuilding disconnects the old client, and both views stay hidden until the new connection
    // reports back.
    googleplus();
    googlecheck = false;
    profileIcon.setVisibility(View.INVISIBLE);
    googleLogin.setVisibility(View.INVISIBLE);
    }

    // False only during the first-launch tutorial, as set in onCreate.
    if (fromSettingPopup) {
      checkKeyboardOn();
    }

    // Show Memory Info
    TutorialUtils.showMemoryInfo();
    
    BackupManager bm = new BackupManager(this);
    bm.dataChanged();
    // Connects on every resume; the client stays connected until it is replaced or the screen is
    // destroyed, so repeated resumes hit an already-connected client.
    mGoogleApiClient.connect();
    
    
    Log.i(TAG, "Setting screen name: " + getLocalClassName());
    // The tracker is set at the end of onCreate, which always runs before the first onResume.
    mTracker.setScreenName("Image~" + getLocalClassName());
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
  
  @Override
  public void onBackPressed() {
    System.runFinalization();
    TutorialUtils.showMemoryInfo();
    // Goes through the overridden finish, so leaving by the back key also plays the exit
    // animation.
    finish();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the client built in googleplus; afterwards the views and drawables are released.
    mGoogleApiClient.disconnect();
    
    for (ImageButton iv : ibList)
    {
      if(iv!=null){
        iv.setImageDrawable(null);
      }
    }
    
    
    View backView = findViewById(R.id.backLayout);
    
    // Clears drawable callbacks across the whole view tree under the root layout.
    unbindDrawables(backView);
    
    System.gc();
    
  }
  
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
  }
  
  /**
   * Depth-first: each child is visited before its parent removes all of its children, so no view
   * in the tree is missed.
   */
  private void unbindDrawables(View view) {
    if (view != null) {
      if ( view.getBackground() != null) {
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
     * Request permissions to be given from users.
     * @return True if all the permissions has been granted. False if there exists permission to be given from users.
     */
    public boolean isGrantedPermissions() {

        // All six permissions must be granted; any missing ones are requested together in one
        // call.
        String[] PERMISSIONS = {Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE};


        List<String> requestPermissionList = new ArrayList<String>();

        // 퍼미션 체크
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(ZaldaliaHome.this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionList.add(permission);
            }
        }

        // 모든 퍼미션 부여 됨
        if (requestPermissionList.size() <= 0) return true;

        // 권한 요청
        ActivityCompat.requestPermissions(ZaldaliaHome.this, requestPermissionList.toArray(new String[requestPermissionList.size()]), REQUEST_PERMISSION_CODE);
        // The request runs asynchronously, and its answer arrives in onRequestPermissionsResult
        // with REQUEST_PERMISSION_CODE.
        return false;
    }

    static final int REQUEST_PERMISSION_CODE = 1736;


    /**
     * Continues the Google sign-in once the requested permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // Only the first result is checked, so sign-in continues when the first requested
                // permission was granted, whatever happened to the others.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A connected client with a profile goes straight to getUserInfo, which checks
                    // the permissions again; otherwise the sign-in flow starts.
                    Person currentPerson = mGoogleApiClient.isConnected() ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) : null;
                    if (currentPerson != null) {
                        getUserInfo();
                    } else {
                        startSigning();
                    }
                } else {
                    TutorialUtils.makeYellowToast("로그인을 위해서는 권한이 필요합니다.", 1000);
                }
            }
        }
    }

    /**
     * Start Signing
     */
    public void startSigning() {
        // Skips the request while a connection attempt is still running, which keeps repeated taps
        // from starting a second attempt.
        if (!mGoogleApiClient.isConnecting()) {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ZaldaliaHome.this);

            if (result != ConnectionResult.SUCCESS) {
                showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
            } else {

                // Without a stored failure result resolveSignInError does nothing; the flag then
                // makes the next onConnectionFailed resolve the error on its own.
                mSignInClicked = true;
                resolveSignInError();

            }
        }
    }


}
