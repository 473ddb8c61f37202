/*
 * Shows a list of shop items that is passed in through the fragment arguments. newInstance puts
 * the title and item list into a Bundle, and onCreateView unpacks them into the inherited fields
 * before it builds the ListView and its adapter. Tapping a row stores the list in the static
 * ZaldaliaShop.curItemList and starts PopupSlidingItemList. The intent carries only the tapped
 * index, so the popup depends on that static field having been set first.
 */
package com.zaldalia.swipecorrection.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import java.util.ArrayList;

public class ZaldaliaShopTabFragment3 extends ZaldaliaShopTabFragment {
	
	/**
	 * ZaldaliaShopTabFragment를 생성한다.
	 * @param title
	 * @param itemList
	 * @return ZaldaliaShopTabFragment
	 */
	public static final ZaldaliaShopTabFragment3 newInstance(String title, ArrayList<ShoppingItem> itemList){
		ZaldaliaShopTabFragment3 f = new ZaldaliaShopTabFragment3();
		// The 2 is only a capacity hint for the two entries, TITLE and ITEMLIST.
		Bundle bundle = new Bundle(2);
		bundle.putString("TITLE", title);
		
		// The list entries must be Parcelable, which ShoppingItem is, so that the arguments can be
		// saved and restored.
		bundle.putParcelableArrayList("ITEMLIST", itemList);
		f.setArguments(bundle);
		return f;
	}
    
	/**
	 * ZaldaliaShopTabFragment에 대한 View를 초기화한다. 
	 */
    @Override 
    public View onCreateView(
    		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View rootView = inflater.inflate(R.layout.zaldalia_shop_tabfragment3, container, false);
    	mScrollLinearView = (ListView) rootView.findViewById(R.id.itemList);
    	
        
    	Bundle args = getArguments();
        // Without arguments, mTitle, mItemList and mShopManager keep whatever values they already
        // hold, and the adapter below reads mItemList directly.
        if(args != null){
        	mTitle = args.getString("TITLE");
        	mItemList = args.getParcelableArrayList("ITEMLIST");
        	mShopManager = ZaldaliaShopSettingManager.getManager(getActivity());
        }
        
        // Header, Footer 적용
        mScrollLinearView.addHeaderView(new View(getActivity()), null, false);
        // The empty header and footer are not selectable, but the header shifts every row position
        // by one, which is why the click handler subtracts the header count.
        mScrollLinearView.addFooterView(new View(getActivity()), null, false);

        mListAdapter = new HotItemListAdapter(inflater);

        mScrollLinearView.setAdapter(mListAdapter);
        mScrollLinearView.setOnItemClickListener(mItemClickListener);
        
        
        return rootView;
        
    }
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With one header, tapping the first item gives position 1, and 1 - 1 = 0 is its index
			// in mItemList.
			position -= mScrollLinearView.getHeaderViewsCount();
			// The whole list goes through a static field rather than the intent; only the starting
			// index is put into the intent.
			ZaldaliaShop.curItemList = mItemList;
			Intent intent = new Intent( getActivity(), PopupSlidingItemList.class);
			intent.putExtra("ItemCurIdx", position);
        	startActivity(intent);
		}
    };
    
    /**
     * Row positions are indexes into the fragment's mItemList, which the adapter reads directly
     * instead of keeping its own copy.
     */
    private class HotItemListAdapter extends BaseAdapter {
  	  	private LayoutInflater inflater = null;
  	  	public ImageLoader mImageLoader;
  	  
  	  	
  	  	public HotItemListAdapter(LayoutInflater inflater){
  	  		this.inflater = inflater;
  	  		
  	  		mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();
  	  	}

  	  	@Override
  	  	public Object getItem(int position) {
  	  		// Returns the position itself, not the ShoppingItem, so callers that want the item
  	  		// must index mItemList themselves.
  	  		return position;
  	  	}

  	  	@Override
  	  	public long getItemId(int position) {
  	  		return position;
  	  	}

  	  	@Override
  	  	public View getView(int position, View convertView, ViewGroup parent) {
  	  		
  	  		ShoppingItem item = mItemList.get(position);
  	  		ItemViewHolder viewHolder;
  	  		// A new row is inflated and its views are looked up once, then cached in the tag, so a
  	  		// recycled row skips findViewById.
  	  		if(convertView ==null){
	            convertView = inflater.inflate(R.layout.shopping_item, null);
	            viewHolder = new ItemViewHolder();
	            viewHolder.imgPreview = (FadeInNetworkImageView) convertView.findViewById(R.id.thumbnail_image);
	            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
	            
	            viewHolder.imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ItemViewHolder) convertView.getTag();
	        }

  	  		// The image URL and title are set on every call, because a recycled row would
  	  		// otherwise keep showing the previous item.
  	  		viewHolder.imgPreview.setImageUrl(item.urlImage, mImageLoader);  
  	  		viewHolder.itemName.setText(item.title); 
  	  		
  	  		return convertView;
  	  	}

  	  	@Override
  	  	public int getCount() {
  	  		return mItemList.size();
  	  	}
	}
}
