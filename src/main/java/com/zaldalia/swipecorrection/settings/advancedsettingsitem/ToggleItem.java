/*
 * Holds one choice of a toggle cycle, read from the attributes of a ToggleItem tag at the parser's
 * current position.
 */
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

    /**
     * The parser must be on the item's start tag, because attributes come from its current
     * element. Missing attributes default to value 100, level 0 and reference 0. The TypedArray is
     * recycled once read.
     */
    public ToggleItem(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.ToggleItem);
        mName = a.getString(R.styleable.ToggleItem_name);
        mIcon = a.getDrawable(R.styleable.ToggleItem_icon);
        mValue = a.getInt(R.styleable.ToggleItem_value, 100);
        mTLevel = a.getInt(R.styleable.ToggleItem_tlevel, 0);
        mRef = a.getResourceId(R.styleable.ToggleItem_ref, 0);
        isExternal = false;
        a.recycle();
    }
}
