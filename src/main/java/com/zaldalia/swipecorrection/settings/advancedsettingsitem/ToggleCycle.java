/*
 * Builds and caches, per XML resource id, an ordered cycle of toggle choices parsed from a
 * resource holding a ToggleCycle tag and ToggleItem tags. The static map keeps one instance per
 * resource. getToggleCycle creates an instance on first use and rewinds its cursor on every call,
 * and the value and item helpers read through it with an index. Which items enter the queue
 * depends on the shop manager's theme key set and the shared sample flag. A change to either takes
 * effect on cached cycles only through reset or resetHashMap.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.shop.ZaldaliaShopSettingManager;
import com.zaldalia.swipecorrection.utils.CircularQueue;

import java.util.HashMap;
import java.util.Map;

public class ToggleCycle {
	
	/**
	 * Created lazily by getToggleCycle; clearToggleMap and getToggleFromMap expect it to exist
	 * already, while resetHashMap checks for null first.
	 */
	private static HashMap<Integer, ToggleCycle> mToggleMap;
	/**
	 * When true, every parsed item enters the queue regardless of its level. It is read only while
	 * a cycle is being built, so cached cycles keep their contents until they are reset.
	 */
	public static boolean sample = false;
	
    private static final String TAG_CYCLE = "ToggleCycle";
    private static final String TAG_ITEM = "ToggleItem";
    /**
     * Replaced with a new queue by reset rather than cleared, so a caller still holding the old
     * reference keeps the old items.
     */
    public CircularQueue mQueue = new CircularQueue(3);
    
    private Context mContext;
    private int mID, mDefault;
    private String mKey;
    private boolean mIsTheme;
    private SettingManager mSettingManager;

    
    public static void clearToggleMap() {
    	mToggleMap.clear();
    }
    
    /**
     * Returns the cached cycle for the resource, or parses a new one from the application context
     * so the cache does not hold the passed activity. The cursor is set to 0 on every call, which
     * overrides the default cursor set while parsing.
     */
    public static ToggleCycle getToggleCycle(Context context, int xmlResId) {
    	if (mToggleMap == null)
			mToggleMap = new HashMap<Integer, ToggleCycle>(10);
    	ToggleCycle tc = mToggleMap.get(xmlResId);
    	if (tc == null) {
    		tc = new ToggleCycle(context.getApplicationContext(), xmlResId);
    		mToggleMap.put(xmlResId, tc);
    	}
    	tc.mQueue.setCursor(0);
    	return tc;
    }
    
    /**
     * Maps an index to the stored value of the item the queue gives for it. If anything throws,
     * including the cast, the index itself is returned unchanged.
     */
    public static int getToggleValue(Context context, int xmlResId, int num) {
    	int result = num;
    	try {
	    	ToggleCycle tc = getToggleCycle(context, xmlResId);
			ToggleItem item = (ToggleItem) tc.mQueue.getNextItem(num);
			result = item.mValue;
    	} catch (Exception e) {
    	}
    	return result;
    }
    
	/**
	 * Same lookup as getToggleValue, but returns the item itself, or null when the lookup throws.
	 */
	public static ToggleItem getToggleItem(Context context, int xmlResId, int num)
	{
		ToggleItem item = null;
		try {
	    	ToggleCycle tc = getToggleCycle(context, xmlResId);
			item = (ToggleItem) tc.mQueue.getNextItem(num);
    	} catch (Exception e) {
    	}
    	return item;
	}
    
    /**
     * Creates nothing: returns null for an id that was never cached.
     */
    public static ToggleCycle getToggleFromMap(int xmlResId) {
    	return mToggleMap.get(xmlResId);
    }

	/**
	 * Re-parses every cached cycle in place and keeps the map entries. Changes to sample or to the
	 * theme key set therefore reach cycles already handed out.
	 */
	public static void resetHashMap()
	{
		if (mToggleMap != null)
			for(Map.Entry<Integer, ToggleCycle> en : mToggleMap.entrySet())
				en.getValue().reset();
	}

    public int getCycleCursor() {
    	return mQueue.getCursor();
    }
    
    private void setToggleDefault(int def) {
    	mQueue.setCursor(def);
    }
    
    /**
     * Rebuilds the queue from the same resource with the same steps as the constructor. The only
     * difference is that the shop manager is fetched directly instead of through the stored
     * SettingManager.
     */
    public void reset() {
        mQueue = new CircularQueue(3);
        Resources res = mContext.getResources();
        XmlResourceParser parser = res.getXml(mID);
        String name = TAG_ITEM;
        int event;
        try {
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event) {
                    case XmlResourceParser.START_TAG:
                        if (name.equals(TAG_CYCLE)) {
                            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                                    R.styleable.ToggleItem);
                            // The cycle tag's name attribute is a setting key. That setting's
                            // default, cast to Integer, becomes the initial cursor; any failure
                            // (unknown key, null, non-integer) falls back to 0.
                            mKey = a.getString(R.styleable.ToggleItem_name);
                             try {
                                mDefault = (Integer) SettingManager.getManager(mContext)
                                      .getSettingItem(mKey).defValue;
                                
                            } catch (Exception e) {
                            	mDefault = 0;
                            }
                            setToggleDefault(mDefault);
                            a.recycle();
                        } else if (name.equals(TAG_ITEM)) {
                            ToggleItem item = new ToggleItem(res, parser);
                            // An item is queued if its level is in the unlocked key set or sample
                            // mode is on; otherwise only level 0 items are queued. For example,
                            // with sample false and a key set lacking 5, a level 5 item is dropped
                            // and a level 0 item is kept.
                            if(ZaldaliaShopSettingManager
                            .getManager(mContext)
                            .getThemeKeySet().contains(item.mTLevel) || sample)
                                mQueue.addItem(item);
                            else if(item.mTLevel == 0)
                            	mQueue.addItem(item);
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
        // Any parse error ends the loop early and keeps the items added so far. The parser is
        // still closed here.
        parser.close();
    }
    /**
     * Parses the resource once at construction. getToggleCycle is the entry point that caches one
     * instance per id.
     */
    public ToggleCycle(Context context, int id) {
        mID = id;
        mContext = context;
        mSettingManager = SettingManager.getManager(mContext);
        Resources res = mContext.getResources();
        XmlResourceParser parser = res.getXml(id);
        String name = TAG_ITEM;
        int event;
        try {
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event) {
                    case XmlResourceParser.START_TAG:
                        if (name.equals(TAG_CYCLE)) {
                            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                                    R.styleable.ToggleItem);
                            mKey = a.getString(R.styleable.ToggleItem_name);
                            try {
                                mDefault = (Integer) mSettingManager.getSettingItem(mKey).defValue;
                            } catch (Exception e) {
                            	mDefault = 0;
                            }
                            setToggleDefault(mDefault);
                            a.recycle();
                        } else if (name.equals(TAG_ITEM)) {
                            ToggleItem item = new ToggleItem(res, parser);
                            
                            // Same level filter as in reset.
                            if(mSettingManager.mShopManager
                                 .getThemeKeySet().contains(item.mTLevel) || sample) {
                               mQueue.addItem(item);
                            }
                            else if(item.mTLevel == 0) {
                                mQueue.addItem(item);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
        parser.close();
    }
}
