/*
 * Shows the settings flagged as experimental and reports their on/off state to a server when the
 * screen closes. onCreate reads the screen width, gets the SettingManager and sets up the title
 * bar. Each onResume rebuilds itemList from the Function values marked isOnTest, and only
 * HELPCHECK entries become rows. The adapter hands those prebuilt rows to the ListView, and a tap
 * runs the row's doClick. onDestroy sends every function's stored boolean to the server, then
 * recycles the rows.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.AbstractListItemView;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemHelp;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;

public class LabsActivity extends Activity {
    private SettingManager mSettingManager;
    private ArrayList<AbstractListItemView> itemList;
    private ListView mScrollLinearView;
    /**
     * Reference width: row text sizes, paddings and icon boxes are scaled by mWidth/1080, so on a
     * 720 px screen a 48 px text becomes 32 px.
     */
    public int mWidth = 1080;

    /**
     * Returns the prebuilt views in itemList and ignores convertView, so each row keeps its own
     * view; itemList must be filled before this adapter is attached.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // the eighth lab item is not available yet
            if(position==7){
                TutorialUtils.comingSoonToast();
            }else{
                // The background goes grey, doClick runs, then it is reset to white, all within
                // this one call.
                AbstractListItemView av = itemList.get(position);
                av.setBackgroundColor(0xFFBFBFBF);
                av.doClick();
                av.setBackgroundColor(0xFFFFFFFF);
            }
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

    /**
     * Looks up the function's SettingItem and adds a row only for the HELPCHECK type, so other
     * types add nothing and the list can be shorter than the number of tested functions.
     */
    void putItemView(SettingManager.Function fun) {
        SettingManager.SettingItem si = mSettingManager.getSettingItem(fun.getKey());
        switch (si.type) {
            case HELPCHECK:
                ListItemHelp iv = (ListItemHelp) inflateView(R.layout.list_item_check_help);
                iv.mName = (TextView) iv.findViewById(R.id.tvName);
                iv.mHint = (TextView) iv.findViewById(R.id.tvHint);
                iv.mQuestion = (ImageView) iv.findViewById(R.id.ivHelp);
                iv.mCheck = (ImageView) iv.findViewById(R.id.ivCheck);

                iv.setSettingItem(si);
                iv.mName.setText(si.name);
                iv.initSetting();
                iv.setAllTextViewFont();

                // On a 1080 px screen the layout values are kept as they are; otherwise each is
                // scaled with integer division, e.g. a padding of 40 at 720 px gives 40*720/1080 =
                // 26.
                if (mWidth != 1080) {
                    iv.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, iv.mName.getTextSize() * mWidth / 1080);
                    iv.mHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, iv.mHint.getTextSize() * mWidth / 1080);
                    iv.mName.setPadding(iv.mName.getPaddingLeft() * mWidth / 1080, iv.mName.getPaddingTop() * mWidth / 1080, iv.mName.getPaddingRight() * mWidth / 1080, iv.mName.getPaddingBottom() * mWidth / 1080);
                    iv.mHint.setPadding(iv.mHint.getPaddingLeft() * mWidth / 1080, iv.mHint.getPaddingTop() * mWidth / 1080, iv.mHint.getPaddingRight() * mWidth / 1080, iv.mHint.getPaddingBottom() * mWidth / 1080);

                    // The icon paddings come from the name's already scaled left padding: three
                    // quarters for the help icon and the full value for the check icon.
                    iv.mQuestion.setPadding(0, 0, iv.mName.getPaddingLeft() * 3 / 4, 0);
                    iv.mCheck.setPadding(0, 0, iv.mName.getPaddingLeft(), 0);
                    // Each icon box is a square of mWidth/15 widened by its right padding, e.g. 48
                    // px plus padding at 720 px, with weight 0 so it does not stretch.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth / 15 + iv.mQuestion.getPaddingRight(), mWidth / 15, 0);
                    iv.mQuestion.setLayoutParams(params);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mWidth / 15 + iv.mCheck.getPaddingRight(), mWidth / 15, 0);
                    iv.mCheck.setLayoutParams(params1);
                }

                itemList.add(iv);
                break;
            default:
                break;
        }
    }

    void setSettingList() {
        // This runs on every resume, so without clearing, the rows from the last visit would be
        // added again.
        itemList.clear();
        for (SettingManager.Function fun : SettingManager.Function.values()) {
            if (fun.isOnTest) {
                putItemView(fun);
            }
        }

        // Only when exactly eight rows were built is the last one dropped; any other count is left
        // unchanged.
        if(itemList.size()==8)itemList.remove(7);

        mScrollLinearView.setAdapter(mAdapter);
        mScrollLinearView.setOnItemClickListener(mOnItemClickListener);
    }

    public void setTitleBar() {
        TextView hometext = (TextView) findViewById(R.id.hometext);
        hometext.setText(getString(R.string.zaldalia_home_keukeylabs));
        hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
        hometext.setOnClickListener(mOnBackIconClickListener);
        hometext.setTextSize(20);

        ImageView homename = (ImageView) findViewById(R.id.homeicon);
        homename.setImageDrawable(getResources().getDrawable(R.drawable.title_lab));
        homename.setOnClickListener(mOnBackIconClickListener);

        ImageView homeback = (ImageView) findViewById(R.id.homearrow);
        homeback.setOnClickListener(mOnBackIconClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        ZaldaliaAuth.init(this);
        // Builds a query string: googleID falls back to "0" when none is stored, and each function
        // adds key=true or key=false, with false as the default.
        String setRequestTxt = "auth=AUTH_KEY_PLACEHOLDER";
        setRequestTxt += "&googleID=" + pref.getString("googleID", "0");

        for (SettingManager.Function fun : SettingManager.Function.values()) {
            setRequestTxt += "&" + fun.getKey() + "=" + pref.getBoolean(fun.getKey(), false);
        }

        ZaldaliaAuth.getInstance().servercall(null, setRequestTxt, ZaldaliaAuth.KEUKEYLAB);

        // The rows are recycled only after the request has been built from the preferences.
        for(AbstractListItemView abstractListItemView : itemList){
            abstractListItemView.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is in physical pixels and drives all the scaling in putItemView.
        mWidth = this.getResources().getDisplayMetrics().widthPixels;

        mSettingManager = SettingManager.getManager(this);
        overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
        setContentView(R.layout.advanced_setting);

        setTitleBar();

        mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);
        // An initial capacity only; the list grows as rows are added.
        itemList = new ArrayList<>(6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt here rather than in onCreate, so the rows reread the settings each
        // time the screen comes back.
        setSettingList();
    }

    AbstractListItemView inflateView(int id) {
        return (AbstractListItemView) getLayoutInflater().inflate(id, null);
    }
}
