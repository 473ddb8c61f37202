/*
 * Lets the user reorder and delete saved shortcuts. Rows are built from ShortcutManager's list
 * into itemList and shown by a DragSortListView through an adapter that hands back those prebuilt
 * views. A DragSortController turns drags into drop callbacks and flings into remove callbacks.
 * Each callback changes the store first, then rebuilds every row from the store and notifies the
 * adapter, so after each change the rows follow the store's order. onCreate must fetch the manager
 * before building rows, and must find the list view before attaching the adapter and controller.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.ShortcutManager;
import com.zaldalia.swipecorrection.utils.DragSortController;
import com.zaldalia.swipecorrection.utils.DragSortListView;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;
import java.util.Map;

public class ShortcutEditor extends Activity {
	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 suppresses the closing animation; ShortcutSetting starts this screen with
		// FLAG_ACTIVITY_NO_ANIMATION, so neither direction animates.
		overridePendingTransition(0, 0);
	}

	private ZaldaliaSound mSound;

	/**
	 * One inflated row per shortcut, in the store's order; initShortcutList rebuilds it wholesale
	 * rather than patching it.
	 */
	ArrayList<View> itemList = new ArrayList<View>();
	boolean isFullSelected = false;
	private DragSortListView mScrollLinearView;

	/**
	 * Ignores convertView and returns the prebuilt row for each position, so no recycling occurs;
	 * item ids and items are placeholders and only positions carry meaning.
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
	private ShortcutManager mShortcutManager;
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		public void drop(int from, int to) {
			// from and to are list positions, which equal store positions because rows are built
			// in store order; rebuilding afterwards keeps that correspondence for the next drag.
			mShortcutManager.reorderList(from, to);
			initShortcutList();
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		public void remove(int which) {
			// Rows are built in the store's order, so the row's place is its shortcut's place; keys
			// may repeat (every keyless phrase has the key "").
			mShortcutManager.deleteShortcut(which);
			initShortcutList();
			mAdapter.notifyDataSetChanged();
		}
	};

	void initShortcutList() {
		// Clearing first means a second call replaces the rows rather than appending duplicates.
		itemList.clear();
		LayoutInflater inflater = getLayoutInflater();
		ArrayList<Map.Entry<String, String>> shortcutList = mShortcutManager.getList();

		for(int i=0; i<shortcutList.size(); i++) {
			Map.Entry<String, String> shortcut = shortcutList.get(i);
			View v = inflater.inflate(R.layout.shortcut_modify_layout, null);
			TextView tv1, tv2;
			tv1 = (TextView) v.findViewById(R.id.tvShortcutName);
			tv2 = (TextView) v.findViewById(R.id.tvShortcutFull);
			// The key is trimmed at 10 width units and the full phrase at 18.
			tv1.setText(setTextOmit(shortcut.getKey(), 10));
			tv2.setText(setTextOmit(shortcut.getValue(), 18));
			itemList.add(v);
		}
	}

	// Wide characters (e.g. Hangul) count double toward the limit
	private String setTextOmit(String originalText, int limit) {
		String result = originalText;
		char c;
		int size = 0, i;
		for (i = 0; i < originalText.length(); i++) {
			c = originalText.charAt(i);
			if (Character.getType(c) == Character.OTHER_LETTER) {
				size += 2;
			} else {
				size += 1;
			}
			// Because the test is >=, the character that reaches the limit is dropped: with limit
			// 10 and ASCII "abcdefghij", i=9 brings size to 10, so the result is "abcdefghi..";
			// five Hangul syllables reach 10 at i=4 and keep four. Text that stays under the limit
			// is returned unchanged.
			if (size >= limit) {
				result = originalText.substring(0, i) + "..";
				break;
			}
		}

		return result;
	}

	void setSettingList() {
		mScrollLinearView.setSoundEffectsEnabled(false);
		mScrollLinearView.setAdapter(mAdapter);
	}

	private LinearLayout.LayoutParams params;
	int vertical;

	public void setParameters(Display display) {
		// Width is 30% of the display width in pixels and height is two fifths of that: a
		// 1080-pixel display gives 324, and 648/5 truncates to 129.
		vertical = display.getWidth() * 3 / 10;
		params = new LinearLayout.LayoutParams(vertical, vertical * 2 / 5);
	}

	public void setTitleBar() {
		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_fast_input));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);
		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(R.drawable.title_advanced));
		homename.setOnClickListener(mOnBackIconClickListener);
		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);

		TextView editText = (TextView) findViewById(R.id.tvEdit);
		editText.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		// The done label also just finishes, because each reorder or delete is already written to
		// the store by the listeners.
		editText.setOnClickListener(mOnBackIconClickListener);
		editText.setText(R.string.done);
		editText.setTextSize(20);
	}

	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.backLayout));
		System.gc();
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback so the
	 * drawable no longer refers back to its view, then empties container views.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws on removeAllViews, so its children stay attached; their
				// backgrounds have still been detached above.
				if (!(view instanceof AdapterView))
					((ViewGroup) view).removeAllViews();
			}
		}
	}

	private void setController() {
		DragSortController controller = new DragSortController(mScrollLinearView);
		controller.setDragHandleId(R.id.ivDrag);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		// Dragging starts on touch down on the ivDrag handle, and a fling removes the row. The
		// controller is both the float view manager and the touch listener, so it sees the list's
		// gestures.
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		mScrollLinearView.setFloatViewManager(controller);
		mScrollLinearView.setOnTouchListener(controller);
		mScrollLinearView.setDropListener(onDrop);
		mScrollLinearView.setRemoveListener(onRemove);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_modify);

		if (mSound != null)
			mSound.initSoundPool(false);
		else {
			mSound = new ZaldaliaSound(this);
			mSound.initSoundPool(false);
		}

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		setParameters(display);
		setTitleBar();
		mShortcutManager = ShortcutManager.getManager(this);

		RelativeLayout firstView = (RelativeLayout) findViewById(R.id.firstView);
		TextView tvIntro = (TextView) firstView.findViewById(R.id.tvIntro);
		tvIntro.setText(getString(R.string.shortcut_modify));
		tvIntro.setTextSize(20);
		mScrollLinearView = (DragSortListView) findViewById(R.id.advancedSetting);
		// The rows must exist before the adapter is attached, and the list view must be found
		// before the controller wraps it.
		initShortcutList();
		setSettingList();
		setController();
	}
}
