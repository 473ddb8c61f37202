/*
 * Shows the items held by ShoppingItemManager as a list whose rows can be dragged by a handle to
 * reorder them or flung away to delete them. initItemList builds every row view up front and keeps
 * it in itemViewList, and the adapter serves those views directly. The drop and remove listeners
 * first change the manager's list, then rebuild all row views from it and notify the adapter, so
 * the rows always mirror the manager's current order. The title text, home icon, back arrow and
 * edit area all close the screen.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.ShoppingItemManager;
import com.zaldalia.swipecorrection.utils.DragSortController;
import com.zaldalia.swipecorrection.utils.DragSortListView;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;

public class ItemArchiveEditor extends Activity {
	
	private ShoppingItemManager mShoppingItemManager;
	private DragSortListView mScrollLinearView;
	/**
	 * One prebuilt row view per item, in the same order as the manager's list; each view's tag
	 * holds its index in that list.
	 */
	private ArrayList<View>   itemViewList;
	
	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Hands out the prebuilt views from itemViewList and ignores convertView, so no row is
	 * recycled; item and id are both just the position.
	 */
	private BaseAdapter mShoppingItemListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViewList.get(position);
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
			return itemViewList.size();
		}
	};
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The manager's order changes first, then every row is rebuilt so its text and index
			// tag match the new order before the list redraws.
			mShoppingItemManager.reorderItemList(from, to);
			initItemList();
			mShoppingItemListAdapter.notifyDataSetChanged();
		}
	};
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		 
		@Override 
		public void remove(int which) {
			// The tag is the row's index in the manager's list when the row was built, and that
			// index goes to delItem; rebuilding afterwards gives the remaining rows fresh indices
			// from 0 up.
			View v = itemViewList.get(which);
			mShoppingItemManager.delItem((Integer) v.getTag());
			initItemList();
			mShoppingItemListAdapter.notifyDataSetChanged();
	    }
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_archive_editor);
		
		mShoppingItemManager = ShoppingItemManager.getManager(this);
		
		itemViewList = new ArrayList<View>();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.keukeyshop_guide_text, null);
		TextView tvGuide = (TextView)headerView.findViewById(R.id.tvGuide);
		tvGuide.setText(R.string.shortcut_modify);
		tvGuide.setTextSize(15);
		
		mScrollLinearView = (DragSortListView)findViewById(R.id.shoppingItemList);
		mScrollLinearView.setAdapter(mShoppingItemListAdapter);
		// The guide-text header and an empty footer are both added as rows that cannot be
		// selected.
		mScrollLinearView.addHeaderView(headerView, null, false);
		mScrollLinearView.addFooterView(new View(this), null, false);
		setTitleBar();
		// Rows are built before the controller is attached, because the adapter reads itemViewList
		// for its count.
		initItemList();
		setController();
	}
	
	private void initItemList() {
		itemViewList.clear();
		
		LayoutInflater inflater = getLayoutInflater();
        
        ArrayList<String> itemIDList = mShoppingItemManager.getList();
		for (int i = 0; i < itemIDList.size(); i++) {
			View view = inflater.inflate(R.layout.shopping_item, null);
			((TextView) view.findViewById(R.id.item_name)).setText(itemIDList.get(i));
			// onRemove reads this index back to tell the manager which item to delete.
			view.setTag(i);
			itemViewList.add(view);
		}
	}
	
	private void setController() {
		// A drag starts on touch-down on the row's drag handle, and a fling removes the row; the
		// same controller serves as both the float view manager and the touch listener.
		DragSortController controller = new DragSortController(mScrollLinearView);
	    controller.setDragHandleId(R.id.ivDrag);
	    controller.setRemoveEnabled(true);
	    controller.setSortEnabled(true);
	    controller.setDragInitMode(DragSortController.ON_DOWN);
	    controller.setRemoveMode(DragSortController.FLING_REMOVE);

	    mScrollLinearView.setFloatViewManager(controller);
	    mScrollLinearView.setOnTouchListener(controller);
	    mScrollLinearView.setDropListener(onDrop);
        mScrollLinearView.setRemoveListener(onRemove);
	}

	 @Override
	    public void finish() {
	        super.finish();
	        // Passing zero for both animations closes the screen with no transition.
	        overridePendingTransition(0, 0);
	    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.backgroundLayout));
        System.gc();
    }
 
    /**
     * Walks the view tree depth first and clears each background drawable's callback, so the
     * drawables no longer point back at the views.
     */
    private void unbindDrawables(View view) {
    	if(view != null) {
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView does not support removeAllViews, so list views keep their children
				// and only have their background callbacks cleared.
				if(!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
    	}
    }
    
    public void setTitleBar() {
		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(getString(R.string.shopping_item_archive));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		// The title text, home icon, back arrow and edit area all share one listener that closes
		// the screen.
		hometext.setOnClickListener(mOnBackIconClickListener);
		
		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		{
			homename.setImageDrawable(getResources().getDrawable(R.drawable.title_theme_shop));
		}
		homename.setOnClickListener(mOnBackIconClickListener);
		
		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);
		
		LinearLayout llEdit = (LinearLayout) findViewById(R.id.llEdit);
		llEdit.setOnClickListener(mOnBackIconClickListener);
		TextView btnDone = (TextView) findViewById(R.id.tvDone);
		btnDone.setText(R.string.done);
		btnDone.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		btnDone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

	}

}
