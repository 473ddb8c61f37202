package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.zaldalia.swipecorrection.R;

public class ToggleItem {
    public String mName;
    public Drawable mIcon;
    public int mValue;
    public int mRef;
    public int mTLevel;
    public boolean isExternal;

    public ToggleItem(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.ToggleItem);
        mName = a.getString(0);
        mIcon = a.getDrawable(1);
        mValue = a.getInt(2, 100);
        mTLevel = a.getInt(4, 0);
        mRef = a.getResourceId(3, 0);
        isExternal = false;
        a.recycle();
    }
}
