/*
 * Builds one row per enabled language when the popup opens and keeps the rows in mViewArray. An
 * adapter hands these rows out directly, so no views are recycled. The check mark and a tap both
 * read the language's auto-completion pref with a default of true. A tap flips the pref and
 * redraws only that row. Closing goes through SettingPopup.finish, which clears the popup-open
 * flag.
 */
package com.zaldalia.swipecorrection.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.tutorial.TutorialUtils;

import java.util.ArrayList;

/**
 * Lists the enabled languages, each with a check that turns auto-completion (pref
 * "<code>_autoCompletion") on or off for that language. A tap flips one language and the popup
 * stays open.
 */
public class SettingPopupAutoCompletionOnOff extends SettingPopup {
	/**
	 * Index here equals the list position. Each row's tag is its Language, and both the adapter
	 * and the click handler read that tag.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText(R.string.popup_title_auto_completion);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTypeface(TutorialUtils.getTypeface(true));
		mTitle.setTextSize(20);

		for (Language lang : Language.values()) {
			// Disabled languages get no row, so positions count only enabled ones. For example, if
			// the second of three languages is disabled, position 1 is the third language.
			if (!(Boolean) SettingManager.getPrefValue(lang.getEnabledKey(), lang.enabled))
				continue;
			View view = getLayoutInflater().inflate(R.layout.popup_list_item_check, null);
			TextView textView = (TextView) view.findViewById(R.id.tvName);
			textView.setText(lang.xmlStringResID);
			textView.setTextSize(17);
			textView.setTypeface(TutorialUtils.getTypeface(true));
			view.setTag(lang);
			setCheck(view);
			mViewArray.add(view);
		}

		mScrollLinearView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return mViewArray.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mViewArray.get(position).getTag();
			}

			@Override
			public int getCount() {
				return mViewArray.size();
			}
		});
		mScrollLinearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = ((Language) mViewArray.get(position).getTag()).getAutoCompletionKey();
				// With no stored value the read gives true, so the first tap on a language stores
				// false.
				SettingManager.setPrefValue(key, !(Boolean) SettingManager.getPrefValue(key, true));
				setCheck(mViewArray.get(position));
			}
		});
	}

	private void setCheck(View view) {
		boolean on = (Boolean) SettingManager.getPrefValue(((Language) view.getTag()).getAutoCompletionKey(), true);
		((ImageView) view.findViewById(R.id.ivCheck)).setImageResource(on ? R.drawable.btn_checkbox_sel : R.drawable.btn_checkbox_nor);
	}
}
