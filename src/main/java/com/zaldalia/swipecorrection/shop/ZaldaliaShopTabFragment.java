/*
 * Base class for the shop tab fragments, holding the list view, title, adapter, shop manager and
 * item list that subclasses fill in their onCreateView, plus a holder type for shopping-item rows.
 */
package com.zaldalia.swipecorrection.shop;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ZaldaliaShopTabFragment extends Fragment {

	public    ListView   mScrollLinearView = null;

	public    String     mTitle = null;
	public    BaseAdapter mListAdapter = null;
	public    ZaldaliaShopSettingManager mShopManager;
    public ArrayList<ShoppingItem> mItemList = null;

	public ZaldaliaShopTabFragment() {
	}

	/**
	 * imgOptions holds the colour variation views that the adapters place into the two option
	 * rows.
	 */
	public class ItemViewHolder {
		public FadeInNetworkImageView imgPreview;
		public TextView itemName;

		public LinearLayout optionLayout1;
		public LinearLayout optionLayout2;

		public ArrayList<ImageView> imgOptions;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the adapter drops the list's hold on it and its rows; the null check covers a
		// fragment whose view was never created.
		if( mScrollLinearView != null ) {
			mScrollLinearView.setAdapter(null);
		}
	}
    
}
