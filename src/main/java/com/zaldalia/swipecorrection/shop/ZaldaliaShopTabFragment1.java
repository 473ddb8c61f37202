/*
 * Lists the ShoppingItems received through arguments, each row showing a network thumbnail and a
 * title. For provider zaldalia, the adapter finds the built-in ToggleItem whose mValue equals the
 * item id and has the shop manager build icon views from that item's XML resource. It then places
 * those icons into two centred rows of up to three. Tapping a row publishes the whole list in
 * ZaldaliaShop.curItemList and opens PopupSlidingItemList at the tapped index.
 */
package com.zaldalia.swipecorrection.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

import java.util.ArrayList;

/**
 * Shop tab listing ShoppingItems; built-in "zaldalia" items also show their colour variations.
 */
public class ZaldaliaShopTabFragment1 extends ZaldaliaShopTabFragment {

	public ZaldaliaShopTabFragment1() { }

	/**
	 * ShoppingItem must be Parcelable for putParcelableArrayList; the bundle lets the framework
	 * restore the list on re-creation.
	 */
	public static final ZaldaliaShopTabFragment1 newInstance(String title, ArrayList<ShoppingItem> itemList) {
		ZaldaliaShopTabFragment1 f = new ZaldaliaShopTabFragment1();
		Bundle bundle = new Bundle(2);
		bundle.putString("TITLE", title);
		bundle.putParcelableArrayList("ITEMLIST", itemList);
		f.setArguments(bundle);

		return f;
	}
	
	private class HotItemListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public ImageLoader mImageLoader;

        public HotItemListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();
        }

        @Override
        public Object getItem(int position) {
			return position;
        }

        @Override
        public long getItemId(int position) {
			return position;
        }

        @Override
        public int getCount() {
        	// Depends on onCreateView having read mItemList from the arguments.
        	return mItemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View viewItem = convertView;
        	final ShoppingItem item = mItemList.get(position);

        	final ItemViewHolder holder;

        	if (convertView == null) {
        		viewItem = inflater.inflate(R.layout.shopping_item, null);

       			holder = new ItemViewHolder();
       			holder.imgPreview = (FadeInNetworkImageView) viewItem.findViewById(R.id.thumbnail_image);	
       			holder.imgPreview.setScaleType( ImageView.ScaleType.FIT_XY );	
       			holder.itemName = (TextView) viewItem.findViewById(R.id.item_name);

       			holder.optionLayout1 = (LinearLayout) viewItem.findViewById(R.id.option_layout_firstrow);
       			holder.optionLayout1.setGravity(Gravity.CENTER);
       			holder.optionLayout2 = (LinearLayout) viewItem.findViewById(R.id.option_layout_secondrow);
       			holder.optionLayout2.setGravity(Gravity.CENTER);

       			holder.imgOptions = new ArrayList<ImageView>();

                viewItem.setTag(holder);
        	} else {
       			holder = (ItemViewHolder) viewItem.getTag(); 

                // The holder is shared across positions, so a reused row must lose its old icons
                // and list entries, or the previous item's options would remain.
                holder.optionLayout1.removeAllViews();
                holder.optionLayout2.removeAllViews();
                holder.imgOptions.clear();
        	}


			// The thumbnail is fetched through the shared ImageLoader.
			holder.imgPreview.setImageUrl(item.urlImage, mImageLoader);	
			holder.itemName.setText(item.title);

			// Only zaldalia items have built-in colour variations. mBuiltInItems must already have
			// been loaded, or the loop below throws.
			if (item.provider.equals("zaldalia")) {
				// Calling run() instead of start() executes the body at once on the thread that
				// called getView, so the icons are in place before the row is returned.
				new Thread(new Runnable() {
					public void run() {
						// Stops at the first built-in item whose mValue equals the id; with no
						// match imgOptions stays empty and no icons are shown.
						for (ToggleItem i : mShopManager.mBuiltInItems) {
							if (item.id == i.mValue) {
								mShopManager.loadColorVariations(holder.imgOptions, i.mRef);
								break;
							}
						}
						int numOfOptions = holder.imgOptions.size();

						// Worked cases: 0 or 1 option shows nothing; 2 or 3 fill the first row; 5
						// puts indices 0 to 2 in the first row and 3 and 4 in the second; 7 or
						// more show none.
						if (numOfOptions > 1 && numOfOptions <= 3) {
							for (int i = 0; i < numOfOptions; i++) {
								holder.optionLayout1.addView( holder.imgOptions.get(i) );
							}
						} else if (numOfOptions > 1 && numOfOptions <= 6) {
							for (int i = 0; i < 3; i++) {
								holder.optionLayout1.addView( holder.imgOptions.get(i) );
							}
							for (int i = 3; i < numOfOptions; i++) {
								holder.optionLayout2.addView( holder.imgOptions.get(i) );
							}
						}
					}
				}).run();
			}

        	return viewItem;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zaldalia_shop_tabfragment1, container, false);

		mScrollLinearView = (ListView) rootView.findViewById(R.id.itemList);
				
		Bundle arguments = getArguments();
		if (arguments != null) {
			mTitle = arguments.getString("TITLE");
			mItemList =arguments.getParcelableArrayList("ITEMLIST");
			// Fetched only when arguments exist; getManager returns the shared instance but does
			// not call loadBuiltInItems.
			mShopManager = ZaldaliaShopSettingManager.getManager(getActivity());
		}
		// The empty, non-selectable header shifts every click position by one, which the click
		// listener subtracts.
		mScrollLinearView.addHeaderView(new View(getActivity()), null, false);
		mScrollLinearView.addFooterView(new View(getActivity()), null, false);

		mListAdapter = new HotItemListAdapter(inflater);
		mScrollLinearView.setAdapter(mListAdapter);

		mScrollLinearView.setOnItemClickListener(mItemClickListener);

		return rootView;
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
			// Example: with one header, the first item arrives as position 1 and gives idx 0.
			int idx = position - mScrollLinearView.getHeaderViewsCount();
			// The popup receives the list through this static field and only the index through the
			// intent extra.
			ZaldaliaShop.curItemList = mItemList;
			
			Intent it = new Intent(getActivity(), PopupSlidingItemList.class);
			it.putExtra("ItemCurIdx", idx);
			startActivity(it);
		}
	};
	
}
