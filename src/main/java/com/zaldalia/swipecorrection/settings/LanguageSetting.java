/*
 * Lists every SettingManager.Language as a checkbox row and reports which ones are enabled when
 * the screen closes. onCreate registers a receiver for the download-complete broadcast, sets up
 * the title bar and fills languageList with all enum values. The adapter builds a fresh row from
 * the language's enabled-key setting item each time getView is called. A row for a language that
 * is not yet available is put into download mode, and an available language with a single keyboard
 * type gets its list button disabled. When a download finishes, the receiver asks the list to
 * redraw so the rows are rebuilt. onDestroy sends the enabled language keys to the server and
 * unregisters the receiver.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.AbstractListItemView;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListCheckbox;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;
import java.util.List;

public class LanguageSetting extends Activity {
    private SettingManager mSettingManager;
    List<SettingManager.Language> languageList;
    private ListView mScrollLinearView;
    /**
     * Reference width: on other screens, text, padding and icon sizes are scaled by mWidth/1080.
     */
    int mWidth=1080;

    /**
     * Static and made with the application context, so it can be reached without an instance and
     * outlives this activity.
     */
    public static Toast mToast;

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so each redraw
            // reruns the availability checks below.
            SettingManager.Language lang = (SettingManager.Language) getItem(position);
            SettingManager.SettingItem si = mSettingManager.getSettingItem(lang.getEnabledKey());
            switch (si.type) {
                case LISTCHECK:
                    final ListItemListCheckbox listItem = (ListItemListCheckbox) inflateView(R.layout.list_item_check_list);
                    listItem.mName = (TextView) listItem.findViewById(R.id.check_list);
                    listItem.mListIcon = (ImageView) listItem.findViewById(R.id.list_button1);
                    listItem.mCheckIcon = (ImageView) listItem.findViewById(R.id.list_button2);
                    listItem.setSettingItem(si);
                    listItem.mName.setText(si.name);
                    // Availability is checked against this activity on each call, so a redraw
                    // after a download changes the row from download mode to normal.
                    if (lang.isAvailable(LanguageSetting.this)) {
                        if (lang.keyboardTypes.length == 1) {
                            listItem.disableListButton();
                        }
                    } else {
                        listItem.readyToDownload();
                    }
                    listItem.initSetting();
                    listItem.setAllTextViewFont();

                    // Scaling uses integer division: at 720 px a left padding of 60 becomes 40,
                    // giving the list icon a right padding of 30 and a box of 48+30 = 78 by 48 px.
                    if(mWidth!=1080){
                        listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItem.mName.getTextSize()*mWidth/1080);
                        listItem.mName.setPadding(listItem.mName.getPaddingLeft()*mWidth/1080,listItem.mName.getPaddingTop()*mWidth/1080,listItem.mName.getPaddingRight()*mWidth/1080,listItem.mName.getPaddingBottom()*mWidth/1080);
                        listItem.mListIcon.setPadding(0,0,listItem.mName.getPaddingLeft()*3/4,0);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth/15+listItem.mName.getPaddingLeft()*3/4, mWidth/15, 0);
                        listItem.mListIcon.setLayoutParams(params);
                        listItem.mCheckIcon.setPadding(0,0,listItem.mName.getPaddingLeft(),0);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mWidth/15+listItem.mName.getPaddingLeft(), mWidth/15, 0);
                        listItem.mCheckIcon.setLayoutParams(params1);
                    }

                    // The click is handled on the row itself rather than through the ListView; the
                    // row is tinted yellow around doClick, then set back to white.
                    listItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listItem.setBackgroundColor(0xFFFFEE64);
                            listItem.doClick();
                            listItem.setBackgroundColor(0xFFFFFFFF);
                        }
                    });
                    return listItem;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is the enum constant's hashCode.
            return languageList.get(position).hashCode();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position);
        }

        @Override
        public int getCount() {
            return languageList.size();
        }
    };


    private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
    }

    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action is handled, and it is the action the filter in onCreate
            // registers; notifyDataSetChanged makes the ListView call getView again for every
            // visible row.
            if(intent.getAction().equals("broadcastKey_download_complete")){
                String languageCode = intent.getStringExtra("languageCode");
                SettingManager.Language language = SettingManager.mLanguageMap.get(languageCode);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void setSettingList() {
        // Creates the list on first use, empties it otherwise, then adds every language in enum
        // declaration order.
        if (languageList == null) languageList = new ArrayList<>();
        if (!languageList.isEmpty()) languageList.clear();
        for (SettingManager.Language lang : SettingManager.Language.values()) {
            languageList.add(lang);
        }

        mScrollLinearView.setAdapter(mAdapter);
    }

    AbstractListItemView inflateView(int id) {
        return (AbstractListItemView) getLayoutInflater().inflate(id, null);
    }

    public void setTitleBar() {
        TextView hometext = (TextView) findViewById(R.id.hometext);
        hometext.setText(getString(R.string.zaldalia_home_language));
        hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
        hometext.setOnClickListener(mOnBackIconClickListener);
        hometext.setTextSize(20);

        ImageView homename = (ImageView) findViewById(R.id.homeicon);
        homename.setImageDrawable(getResources().getDrawable(R.drawable.title_lang));
        homename.setOnClickListener(mOnBackIconClickListener);

        ImageView homeback = (ImageView) findViewById(R.id.homearrow);
        homeback.setOnClickListener(mOnBackIconClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        ZaldaliaAuth.init(this);
        // googleID defaults to "0" when none is stored.
        String setRequestTxt = "auth=AUTH_KEY_PLACEHOLDER";
        setRequestTxt += "&googleID=" + pref.getString("googleID", "0");
        setRequestTxt += "&language=";

        // Each language counts as enabled by its stored flag, or by its own enabled field when
        // nothing is stored, and each key is prefixed by a comma, e.g. "&language=,keyA,keyB".
        for (SettingManager.Language lang : SettingManager.Language.values()) {
            if (pref.getBoolean(lang.getEnabledKey(), lang.enabled)) {
                setRequestTxt += "," + lang.getEnabledKey();
            }
        }

        ZaldaliaAuth.getInstance().servercall(null, setRequestTxt, ZaldaliaAuth.LANGUAGESETTING);

        // Pairs with the registerReceiver in onCreate; the same receiver object must be passed to
        // both calls.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingManager = SettingManager.getManager(this);
        mWidth = this.getResources().getDisplayMetrics().widthPixels;

        // The receiver is registered before the list is built, so it can refresh the adapter once
        // the list exists.
        IntentFilter filter = new IntentFilter("broadcastKey_download_complete");
        registerReceiver(mReceiver, filter);

        overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
        setContentView(R.layout.advanced_setting);

        setTitleBar();

        mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);
        setSettingList();

        // The placeholder text "null" is replaced before the toast is shown; it is created once
        // per onCreate.
        mToast=Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT);
        TutorialUtils.showMemoryInfo();
    }
}
