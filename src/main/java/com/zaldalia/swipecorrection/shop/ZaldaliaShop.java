/*
 * Shop screen that loads purchasable items from a server and shows them in three swipeable tabs.
 * onCreate turns sample mode on so the theme and sound cycles are rebuilt with every item. It also
 * records the current theme, color and sound preferences and starts a background loader. The
 * loader may fetch a currency rate, then fetches the item lists and passes a result code to a
 * main-thread handler, which closes the screen, retries, or installs the tab adapter. onStop turns
 * sample mode off and writes the recorded preferences back, reverting whatever was changed while
 * browsing.
 */
package com.zaldalia.swipecorrection.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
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
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.zaldalia.swipecorrection.utils.JSONParser;
import com.zaldalia.swipecorrection.utils.Utils;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaldaliaShop extends FragmentActivity {
    
    /**
     * Base of the item list address; each request built from it is passed through
     * ZaldaliaApplication.serverUrl before use.
     */
    public static final String URL_KEUKEYSERVER = "http://203.0.113.10/";
    public static final String URL_KEUKEYSHOP = URL_KEUKEYSERVER + "Shop/";
    public static final String URL_ITEMLIST = URL_KEUKEYSHOP + "get_list.php";
    
    /**
     * The default locale's currency code is appended to form the rate query, and the response is
     * read for a rate field.
     */
    public static final String BASEQUERY_GOOGLE_EXCHANGE = "http://rate-exchange.appspot.com/currency?from=KRW&to=";
    
    // save current settings
    public static int old_theme;
    public static int old_color;
    public static int old_sound;

    public static ArrayList<ShoppingItem> curItemList;
    /**
     * Filled by the loader, one list per tab. They must be set before the success branch creates
     * the adapter, because its pages read them.
     */
    public ArrayList<ShoppingItem> itemList_hot;
    public ArrayList<ShoppingItem> itemList_zaldalia;
    public ArrayList<ShoppingItem> itemList_cogul;
    
    /**
     * Result codes returned by doInBackground and dispatched through itemListHandler.
     */
    private final int MSG_SUCCESSFUL = 1;
    private final int MSG_TRY_AGAIN = 0;
    private final int MSG_FAILED = -1;
    
    /**
     * Multiplier from won to the local currency. It stays -1 on Korean devices or when the rate
     * request fails, and that makes getPriceText show won.
     */
    public double currencyRate = -1;
    
    /**
     * Package version code sent with the item request; stays 0 if the package lookup fails.
     */
    int version = 0;
    
    private ArrayList<ZaldaliaShopTabFragment> fragmentList = new ArrayList<ZaldaliaShopTabFragment>();
    
    private ZaldaliaShopSettingManager mShopManager;
    
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    
    private String googleID = null;
    
    private ViewPager mViewPager;
    private SlidingTabLayout slidingTabLayout;
    private TabAdapter mTabAdapter;
    
    /**
     * Created on the main thread, so its messages run there and may touch views after the
     * background load.
     */
    private Handler itemListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FAILED: {
                finish();
                break;
            }
            case MSG_TRY_AGAIN: {
                // Starts a fresh loader because an AsyncTask instance can execute only once.
                new JSONLoader().execute();
                break;
            }
            case MSG_SUCCESSFUL: {
                // The adapter is built only here, after the lists exist, since its pages are
                // created from them.
                mTabAdapter = new TabAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mTabAdapter);
                
                slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
                slidingTabLayout.setDistributeEvenly(true);
                slidingTabLayout.setViewPager(mViewPager);

                slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                    @Override
                    public int getIndicatorColor(int position) {
                        return Color.WHITE;
                    }
                });
                
                break;
            }
            }
        }
    };
    
    @Override
    public void onStop() {
        // Sample mode is turned off and the key set refreshed, so cycles rebuilt afterwards hold
        // only unlocked items. The theme, color and sound values recorded in onCreate are then
        // written back.
        super.onStop();
        
        ToggleCycle.sample = false;
        mShopManager.setThemeKeySet();
        SettingManager.setPrefValue(Feature.THEME.getKey(), old_theme);
        SettingManager.setPrefValue(Feature.COLOR.getKey(), old_color);
        SettingManager.setPrefValue(Feature.SOUND.getKey(), old_sound);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
        setContentView(R.layout.zaldalia_shop);
        
        setTitleBar();
        
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Sample must be set before the two resets so the rebuilt theme and sound cycles include
        // every item, not only unlocked ones.
        ToggleCycle.sample = true;
        mShopManager = ZaldaliaShopSettingManager.getManager(getBaseContext());
        mShopManager.setThemeKeySet();
        ToggleCycle tcTheme = ToggleCycle.getToggleCycle(this, R.xml.toggle_theme);
        ToggleCycle tcSound = ToggleCycle.getToggleCycle(this, R.xml.toggle_sound);
        tcTheme.reset();
        tcSound.reset();
        
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mPref.edit();
        
        // Recorded once here and restored in onStop; the casts expect integer preference values.
        old_theme = (Integer) SettingManager.getPrefValue(Feature.THEME.getKey(), Feature.THEME.value);
        old_color = (Integer) SettingManager.getPrefValue(Feature.COLOR.getKey(), Feature.COLOR.value);
        old_sound = (Integer) SettingManager.getPrefValue(Feature.SOUND.getKey(), Feature.SOUND.value);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setPageMargin(20);
        mViewPager.setPageMarginDrawable(R.color.background_gray);
        
        // Loading runs off the main thread; the tabs appear only when the handler gets the success
        // code.
        new JSONLoader().execute();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the cache of the application-wide Volley request queue, which affects every user
        // of that queue, not just this screen.
        Cache volleyCache = ZaldaliaApplication.getInstance().getRequestQueue().getCache();
        volleyCache.clear();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation pair after every finish, including the handler's failure
        // branch and the title bar controls.
        overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Turns sample mode back on after onStop cleared it. Cycles are not rebuilt here, so ones
        // rebuilt in the meantime keep their filtered items.
        ToggleCycle.sample = true;
    }
    
    /**
     * Fills the custom title bar: the text, icon and arrow all close the screen, and the get-more
     * button opens PopupGetMoreItems.
     */
    public void setTitleBar() {
        TextView hometext = (TextView) findViewById(R.id.hometext);
        hometext.setText(getString(R.string.zaldalia_home_shop));
        hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
        hometext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        hometext.setOnClickListener(mOnBackIconClickListener);
        ImageView homename = (ImageView) findViewById(R.id.homeicon);
        homename.setImageDrawable(getResources().getDrawable(R.drawable.title_theme_shop));
        homename.setOnClickListener(mOnBackIconClickListener);
        ImageView homeback = (ImageView) findViewById(R.id.homearrow);
        homeback.setOnClickListener(mOnBackIconClickListener);
        
        TextView btnMoveToOtherShop = (TextView) findViewById(R.id.btn_get_more);
        btnMoveToOtherShop.setText(R.string.zaldalia_shop_get_more);
        btnMoveToOtherShop.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
        btnMoveToOtherShop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btnMoveToOtherShop.setOnClickListener(mMoveBtnClickListener);
    }
    
    private View.OnClickListener mMoveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(ZaldaliaShop.this, PopupGetMoreItems.class);
            startActivity(mIntent);
        }
    };
    private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Does the network work off the main thread and returns one of the result codes, which
     * onPostExecute forwards to itemListHandler.
     */
    private class JSONLoader extends AsyncTask<String, String, Integer> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ZaldaliaShop.this);
            mProgressDialog.setMessage("Wait a moment...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            // Fetched again from the base context, although onCreate already assigned it.
            mShopManager = ZaldaliaShopSettingManager.getManager(getBaseContext());
        }
        
        @Override
        protected Integer doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json;
            
            // The rate is requested only on non-Korean devices. A null response or a missing rate
            // field leaves currencyRate at -1.
            if (Utils.getDeviceLanguage() != Language.KOREAN) {
                String urlGoogleExchange = BASEQUERY_GOOGLE_EXCHANGE + Currency.getInstance(Locale.getDefault()).getCurrencyCode();
                json = jParser.getJSONFromURL(ZaldaliaApplication.serverUrl(urlGoogleExchange), "GET", null);
                
                if (json != null) {
                    try {
                        currencyRate = Double.valueOf(json.getString("rate"));
                    } catch (JSONException e) {
                        // may use default (-1), do nothing
                    }
                }
            }
            
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            // The saved ID, or "0" when none is stored, is sent as a query parameter together with
            // the version code.
            googleID = mPref.getString("googleID", "0");
            params.add(new BasicNameValuePair("googleID", googleID));
            params.add(new BasicNameValuePair("version", "" + version));

            json = jParser.getJSONFromURL(ZaldaliaApplication.serverUrl(URL_ITEMLIST), "GET", params);
            
            // No response at all closes the screen through the failure code.
            if (json == null) {
                return MSG_FAILED; // failed
            }
            
            try {
                itemList_hot = new ArrayList<ShoppingItem>();
                JSONArray jArray = json.getJSONArray("hot");
                for (int i = 0; i < jArray.length(); i++) {
                    ShoppingItem item = new ShoppingItem(jArray.getJSONObject(i), currencyRate);
                    // An item whose id equals a built-in toggle's value takes that toggle's name
                    // as its title; the first match wins. The cogul list below skips this step.
                    for (ToggleItem ti : ZaldaliaShopSettingManager.mBuiltInItems) {
                        if (item.id == ti.mValue) {
                            item.title = ti.mName;
                            break;
                        }
                    }
                    itemList_hot.add(item);
                }
                
                itemList_zaldalia = new ArrayList<ShoppingItem>();
                jArray = json.getJSONArray("zaldalia");
                for (int i = 0; i < jArray.length(); i++) {
                    ShoppingItem item = new ShoppingItem(jArray.getJSONObject(i), currencyRate);
                    for (ToggleItem ti : ZaldaliaShopSettingManager.mBuiltInItems) {
                        if (item.id == ti.mValue) {
                            item.title = ti.mName;
                            break;
                        }
                    }
                    itemList_zaldalia.add(item);
                }
                
                itemList_cogul = new ArrayList<ShoppingItem>();
                jArray = json.getJSONArray("cogul");
                for (int i = 0; i < jArray.length(); i++)
                    itemList_cogul.add(new ShoppingItem(jArray.getJSONObject(i), currencyRate));
            }
            catch (JSONException e) {
                // A missing array or malformed entry in any of the three sections fails the whole
                // load, even if earlier lists were built.
                return MSG_FAILED;
            }
            return MSG_SUCCESSFUL;
        }
        
        protected void onPostExecute(Integer msg) {
            // The dialog is dismissed before the code is sent, so a retry shows a new dialog of
            // its own.
            mProgressDialog.dismiss();
            
            itemListHandler.sendEmptyMessage(msg);
        }
    }
    
    /**
     * Formats a price given in won. Zero shows the free label; a negative rate shows won in Korean
     * format; otherwise the amount is converted, rounded to two decimals and shown in the default
     * locale's currency. For example, 1000 won at rate 0.00085 gives round(85.0) / 100 = 0.85.
     */
    public String getPriceText(int won) {
        if (won == 0) {
            return getString(R.string.free);
        } else if (currencyRate < 0) {
            NumberFormat wonFormatter = NumberFormat.getCurrencyInstance(Locale.KOREA);
            return wonFormatter.format(won);
        } else {
            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
            // round to two decimal places
            double price = (double) Math.round(won * 100.0 * currencyRate) / 100;
            return currencyFormatter.format(price);
        }
    }
    
    /**
     * Three fixed pages, each built from the list and title for its position; any position outside
     * 0 to 2 gets null.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 3;
        
        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
        
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = ZaldaliaShopTabFragment1.newInstance(getString(R.string.zaldalia_shop_tabtitle1), ZaldaliaShop.this.itemList_hot);
                break;
            case 1:
                fragment = ZaldaliaShopTabFragment2.newInstance(getString(R.string.zaldalia_shop_tabtitle2), ZaldaliaShop.this.itemList_zaldalia);
                break;
            case 2:
                fragment = ZaldaliaShopTabFragment3.newInstance(getString(R.string.zaldalia_shop_tabtitle3), ZaldaliaShop.this.itemList_cogul);
                break;
            }
            return fragment;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match the ones passed to the fragments in getItem, so tab labels and page
            // titles agree.
            CharSequence title = null;
            switch (position) {
            case 0:
                title = getString(R.string.zaldalia_shop_tabtitle1);
                break;
            case 1:
                title = getString(R.string.zaldalia_shop_tabtitle2);
                break;
            case 2:
                title = getString(R.string.zaldalia_shop_tabtitle3);
                break;
            }
            return title;
        }
    }
}
