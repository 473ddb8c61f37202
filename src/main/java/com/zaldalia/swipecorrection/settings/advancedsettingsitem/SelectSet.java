/*
 * Loads a list of labelled choices from an XML resource. A SelectSet element supplies a key, and
 * each SelectItem element becomes one entry with a label and an integer value, kept in document
 * order. Rows index the list to label their buttons, and getSelectValue turns a stored index into
 * its item's value.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.zaldalia.swipecorrection.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class SelectSet {

	private static final String TAG_SET = "SelectSet";
	private static final String TAG_ITEM = "SelectItem";

	private Context mContext;
	private String mKey;
	private ArrayList<SelectItem> mList;

	public SelectSet(Context c, int resId) {
		mList = new ArrayList<SelectItem>();
		mContext = c;

		Resources res = mContext.getResources();
		XmlResourceParser parser = res.getXml(resId);

		try {
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.END_DOCUMENT)
					break;

				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (TAG_SET.equals(tag)) {
						TypedArray a = res.obtainAttributes(
								Xml.asAttributeSet(parser), R.styleable.SelectSet);

						mKey = a.getString(R.styleable.SelectSet_setKey);

						a.recycle();
					} else if (TAG_ITEM.equals(tag)) {
						mList.add(new SelectItem(res, parser));
					}
				}
			}
		} catch (Exception e) {
		}
		parser.close();
	}

	public static int getSelectValue(Context context, int id, int currentValue) {
		try {
			SelectSet ss = new SelectSet(context, id);
			// With item values 10, 20 and 30, an index of 1 gives 20; an index of 5 throws inside
			// the try, so 5 is returned unchanged.
			SelectItem si = ss.mList.get(currentValue);
			currentValue = si.value;
		} catch (Exception e) {
		}

		return currentValue;
	}

	public SelectItem getSelectItem(int index) {
		return mList.get(index);
	}

	public int getSize() {
		return mList.size();
	}


	public static class SelectItem {
		public String name;
		public int value;

		public SelectItem(Resources res, XmlResourceParser parser) {
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
					R.styleable.SelectItem);

			name = a.getString(R.styleable.SelectItem_label);
			// A SelectItem without an itemValue attribute gets 0.
			value = a.getInt(R.styleable.SelectItem_itemValue, 0);

			a.recycle();
		}
	}
}
