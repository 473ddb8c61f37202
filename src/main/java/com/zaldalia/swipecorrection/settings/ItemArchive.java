/*
 * Lists the themes the user has, both built-in themes found in the shop's key set and theme zip
 * files found on storage, and applies the one tapped. ItemLoader fills itemList on a background
 * thread behind a progress dialog, then attaches ShoppingItemListAdapter and the click listeners.
 * itemList is the one list that adapter rows, click positions and deletion indexes all refer to. A
 * tap stores the chosen theme in preferences and closes the screen. A long press on an external
 * theme asks for confirmation in YorNPopup, and a confirmed result deletes its zip and its row.
 * Each finish() reopens EasySettings.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.dodoltheme.DodolTheme;
import com.zaldalia.swipecorrection.dodoltheme.SearchExternalTheme;
import com.zaldalia.swipecorrection.dodoltheme.UnzipTheme;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.zaldalia.swipecorrection.shop.FadeInNetworkImageView;
import com.zaldalia.swipecorrection.shop.ZaldaliaShopSettingManager;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;

public class ItemArchive extends Activity {
	private ListView mScrollLinearView;
	private ZaldaliaShopSettingManager mShopManager;
    /**
     * Mixed list of BuiltInItem and DodolTheme: built-ins first, in mBuiltInItems order, then
     * external themes in the order the search returns them. List position p maps to index p minus
     * the header count.
     */
    private ArrayList<Object> itemList;
    /**
     * Holds the same DodolTheme objects as the external part of itemList, in the same order.
     */
    private ArrayList<DodolTheme> cogulItemList;
    ShoppingItemListAdapter mShoppingItemListAdapter;
    /**
     * A built-in theme the user owns, identified by its toggle value.
     */
    public class BuiltInItem {
    	public int id;
    	public String title;
    	public String urlImage;
    	
    	public BuiltInItem(int id, String title) {
    		this.id = id;
    		this.title = title;
    		// The thumbnail URL is fixed at construction, derived from the id through
    		// ZaldaliaApplication.serverUrl.
    		this.urlImage = ZaldaliaApplication.serverUrl("http://203.0.113.10/Shop/image/"+ id + ".png");
    	}
    }
    /* Save private value */
	private SharedPreferences mPref;
	/**
	 * Shared editor used by the tap listener to store the chosen external theme name.
	 */
	private SharedPreferences.Editor mEdit;
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zaldalia_activity_start_enter,
				R.anim.zaldalia_activity_start_exit);
		setContentView(R.layout.item_archive);

        /* define member variable */
        mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mEdit = mPref.edit();
        mShopManager = ZaldaliaShopSettingManager.getManager(this);

        setTitleBar();
        // Loading starts at once, but the list view gets its adapter only when loading ends.
        new ItemLoader().execute();
	}
	
	@Override
	public void finish() { // EasySettings 화면으로 다시 이동
		super.finish();
		Intent intent = new Intent(this, EasySettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.zaldalia_activity_end_enter,
				R.anim.zaldalia_activity_end_exit);
	}
	
	@Override
	// background or foundation image를 모두 해제한다.( System.gc()를 통해 메모리 해제 )
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy to free image memory held by the view tree before the gc
		// hint.
		unbindDrawables(findViewById(R.id.backgroundLayout));
		System.gc();
	}
	// background or foundation image를 해제하여 메모리를 비워주는 함수 ( 재귀적 함수 )
	private void unbindDrawables(View view) {
		// A null view is skipped, which also covers a layout without backgroundLayout.
		if (view != null) {
			if (view.getBackground() != null) {
				// Clearing the callback drops the drawable's reference back to its view, so the
				// view can be freed.
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				// AdapterView throws on removeAllViews, so its children are only unbound.
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}
	
	// 타이틀바 설정 ( 좌측 img, text / 우측 img ) 
	// text, image -> 이전 화면으로 이동
		// xml의 img와 text 및 font설정 적용 
		public void setTitleBar() {
			// The text, icon and arrow all share one listener that closes the screen.
			final TextView hometext = (TextView) findViewById(R.id.hometext);
			hometext.setText(getString(R.string.shopping_item_archive));
			hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
			hometext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			hometext.setOnClickListener(mOnBackIconClickListener);

			final ImageView homename = (ImageView) findViewById(R.id.homeicon);
			homename.setImageDrawable(getResources().getDrawable(
					R.drawable.title_theme_shop));
			homename.setOnClickListener(mOnBackIconClickListener);

			final ImageView homeback = (ImageView) findViewById(R.id.homearrow);
			homeback.setOnClickListener(mOnBackIconClickListener);
		}

	// 타이틀바 icon을 통해 설정화면으로 가기
	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/* ListView-related */

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The empty header takes position 0, so position 1 is itemList index 0.
            int i = position - mScrollLinearView.getHeaderViewsCount();
            if (itemList.get(i).getClass() == BuiltInItem.class) {
                BuiltInItem item = (BuiltInItem) itemList.get(i);
                // 사용하는 theme preference 저장
                ToggleCycle tcTheme = ToggleCycle.getToggleCycle(ItemArchive.this, R.xml.toggle_theme);
                // For a built-in choice, the theme preference becomes the value the theme toggle
                // cycle gives for this item's id.
                SettingManager.setPrefValue(SettingManager.Feature.THEME.getKey(), tcTheme.mQueue.getselectItem(item.id));
            } else if (itemList.get(i).getClass() == DodolTheme.class) {
                DodolTheme item = (DodolTheme) itemList.get(i);
                // 사용하는 theme preference 저장
                mEdit.putString("CogulName", item.ThemeName.substring(11, item.ThemeName.length()-4));
                mEdit.commit();
                SettingManager.setPrefValue(SettingManager.Feature.THEME.getKey(), 0);
            }
            // Any tap on a row closes the screen, which returns to EasySettings through finish().
            finish();
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongPressListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Same header offset as in the tap listener.
            int i = position - mScrollLinearView.getHeaderViewsCount();
            if (itemList.get(i).getClass() == BuiltInItem.class){
                // built-in items cannot be deleted
            }
            else if (itemList.get(i).getClass() == DodolTheme.class){
                DodolTheme item = (DodolTheme) itemList.get(i);
                Intent confirmIntent = new Intent(getApplicationContext(), YorNPopup.class);
                // This itemList index comes back in onActivityResult to pick the theme to delete.
                confirmIntent.putExtra("theme", i);
                confirmIntent.putExtra("text", new String[]{"테마삭제", item.name + "을 삭제하시겠습니까?"});
                // Request code 1 is the one onActivityResult checks before deleting.
                startActivityForResult(confirmIntent, 1);
            }
            // Returning true consumes the long press for every row, built-in rows included, so no
            // tap follows.
            return true;
        }
    };

    // Adapter that renders the archived items.
	private class ShoppingItemListAdapter extends BaseAdapter {
		/**
		 * Holds one row per itemList entry; getItem and getItemId both return the position.
		 */
		private Context mContext = null;
		private ImageLoader imageLoader;

		public ShoppingItemListAdapter(Context context) {
			mContext = context;
			imageLoader = ZaldaliaApplication.getInstance().getImageLoader();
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
			// Header and footer are not counted here, because the ListView wraps the adapter to
			// add them.
			return itemList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object curItem = itemList.get(position);
            ItemViewHolder viewHolder;
			// A new row inflates shopping_item and caches its views in a holder. A recycled row
			// reuses the holder after both option rows and the option image list are emptied, so a
			// previous item's swatches never remain.
			if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_item, null);
	            viewHolder = new ItemViewHolder();
	            // Initializing views
	            viewHolder.imgThumbnail = (FadeInNetworkImageView) convertView.findViewById(R.id.thumbnail_image);
	        	viewHolder.imgThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
	            viewHolder.imgLocalThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_local_image);
	        	viewHolder.imgLocalThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
	            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
	            viewHolder.optionLayout1 = (LinearLayout) convertView.findViewById(R.id.option_layout_firstrow);
	            viewHolder.optionLayout1.setGravity(Gravity.CENTER);
	            viewHolder.optionLayout2 = (LinearLayout) convertView.findViewById(R.id.option_layout_secondrow);
	            viewHolder.optionLayout2.setGravity(Gravity.CENTER);
	            viewHolder.imgOptions = new ArrayList<ImageView>();
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ItemViewHolder) convertView.getTag();
	            viewHolder.optionLayout1.removeAllViews();
	            viewHolder.optionLayout2.removeAllViews();
                viewHolder.imgOptions.clear();
			}

            if (curItem.getClass() == BuiltInItem.class) {
                final BuiltInItem item = (BuiltInItem) curItem;
                
                // local image invisible
                viewHolder.imgThumbnail.setVisibility(View.VISIBLE);
                // Shows the network thumbnail and hides and clears the local image, since a
                // recycled row may have held an external theme.
                viewHolder.imgThumbnail.setImageUrl(item.urlImage, imageLoader);
                viewHolder.imgLocalThumbnail.setVisibility(View.GONE);
                viewHolder.imgLocalThumbnail.setImageDrawable(null);
                viewHolder.itemName.setText(item.title);
                // add layout
                final ItemViewHolder holder = viewHolder;
                new Thread(new Runnable() {
        			@Override
        			public void run() {
        				// Finds the built-in entry whose value equals the item id and loads its
        				// colour-variation images into the holder's list. With no match the list
        				// stays empty.
        				for (ToggleItem ti : ZaldaliaShopSettingManager.mBuiltInItems) {
        					if (item.id == ti.mValue) {
        						mShopManager.loadColorVariations(holder.imgOptions, ti.mRef);
        						break;
        					}
        				}
        				
        				// Two or three images fill the first row. Four to six put three in the
        				// first row and the rest in the second, so 5 gives 3 and 2. Zero, one or
        				// more than six images show no swatches.
        				int length = holder.imgOptions.size();
        				if (length > 1 && length <= 3) {
            				for (int i=0; i<length; i++) {
            					holder.optionLayout1.addView(holder.imgOptions.get(i)); 
            				}
        				}
        				else if (length > 1 && length <= 6) {
            				for (int i=0; i<3; i++) {
            					holder.optionLayout1.addView(holder.imgOptions.get(i)); 
            				}
            				for (int i=3; i<length; i++) {
            					holder.optionLayout2.addView(holder.imgOptions.get(i)); 
            				}
        				}
        			}
        		}).run();
            } 
            else if (curItem.getClass() == DodolTheme.class) {
                DodolTheme item = (DodolTheme) curItem;

                // local image visible
                viewHolder.imgLocalThumbnail.setVisibility(View.VISIBLE);
                // Shows the thumbnail_en drawable from the zip and hides the network image, which
                // is hidden but not cleared.
                viewHolder.imgLocalThumbnail.setImageDrawable(item.thumbnail_en);
                viewHolder.imgThumbnail.setVisibility(View.GONE);

                viewHolder.itemName.setText(item.name);
            }

			return convertView;
		}
		
		/**
		 * Cached child views of a row, stored as the row's tag.
		 */
		private class ItemViewHolder {
			public FadeInNetworkImageView imgThumbnail;
			public ImageView imgLocalThumbnail;
			public TextView itemName;
			public LinearLayout optionLayout1;
			public LinearLayout optionLayout2;
			public ArrayList<ImageView> imgOptions;
	    }

	}
	
	/**
	 * Discovery runs off the UI thread. The lists are created in onPreExecute on the UI thread and
	 * are read by the adapter only after onPostExecute attaches it.
	 */
	private class ItemLoader extends AsyncTask<String, Void, Integer> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			itemList = new ArrayList<Object>();
            cogulItemList = new ArrayList<DodolTheme>();
            mProgressDialog = new ProgressDialog(ItemArchive.this);
			mProgressDialog.setMessage("Wait a moment...");
			mProgressDialog.setIndeterminate(true);
			// A cancelled dialog only closes; nothing here stops the task.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... args) {
            // built-in item
	        for (ToggleItem ti : ZaldaliaShopSettingManager.mBuiltInItems) {
	        	// Only built-ins whose value is in the shop manager's theme key set count as
	        	// owned.
	        	if (mShopManager.getThemeKeySet().contains(ti.mValue)) {
	        		itemList.add(new BuiltInItem(ti.mValue, ti.mName));
	        	}
            }

            // external themes
            SearchExternalTheme themeSearch = new SearchExternalTheme();
            Context context = ItemArchive.this;
            ArrayList<UnzipTheme> unzippedThemes = new ArrayList<UnzipTheme>();
            ArrayList<String> themeNames = themeSearch.getThemeNames();
            ArrayList<File> zipFiles = themeSearch.getFiles();

            // themeNames and zipFiles are read as parallel lists by index, and each zip is
            // unzipped before its XML parser is read.
            for(int i = 0; i < themeNames.size(); i++){
                unzippedThemes.add(new UnzipTheme(zipFiles.get(i), context));
                unzippedThemes.get(i).UnZipThemeItem();
                DodolTheme theme = new DodolTheme();
                theme.ThemeName = themeNames.get(i);
                try {
                    int event;
                    event = unzippedThemes.get(i).mXpp.getEventType();
                    // Walks the whole document. At each "skin" start tag, the first "name"
                    // attribute sets theme.name, with its first four characters dropped and
                    // underscores turned into spaces, so "abcdDark_Blue" gives "Dark Blue". A
                    // later skin tag overwrites an earlier one.
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG :
                                if (unzippedThemes.get(i).mXpp.getName().equals("skin")) {
                                    for (int j = 0; j < unzippedThemes.get(i).mXpp.getAttributeCount(); j++) {
                                        if (unzippedThemes.get(i).mXpp.getAttributeName(j).equals("name")) {
                                            theme.name = unzippedThemes.get(i).mXpp.getAttributeValue(j).substring(4).replaceAll("_", " ");
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        event = unzippedThemes.get(i).mXpp.next();
                    }
                } catch (Throwable t) {
                    // A parse error ends the walk for this theme only. The theme is still listed,
                    // with whatever name was set so far, which may be null.
                    ;
                }

                // hdpi
                theme.thumbnail_en = unzippedThemes.get(i).zipHdpi.get("thumbnail_en.png");
                itemList.add(theme);
                cogulItemList.add(theme);
            }
			// onPostExecute does not read the result value.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			mScrollLinearView = (ListView) findViewById(R.id.itemList);
			// Empty, non-selectable header and footer views. The header is why click positions are
			// shifted by one.
			mScrollLinearView.addHeaderView(new View(ItemArchive.this), null, false);
			mScrollLinearView.addFooterView(new View(ItemArchive.this), null, false);
			
			mShoppingItemListAdapter = new ShoppingItemListAdapter(
					ItemArchive.this);
			mScrollLinearView.setAdapter(mShoppingItemListAdapter);
			mScrollLinearView.setOnItemClickListener(mItemClickListener);
            mScrollLinearView.setOnItemLongClickListener(mItemLongPressListener);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the long-press confirmation (request code 1) with RESULT_OK, and the
        // popup's "result" extra must also be true.
        if (resultCode == RESULT_OK && requestCode == 1) {
            boolean ok = data.getBooleanExtra("result", false);

            if (ok) {
                // 테마 삭제
                DodolTheme theme = (DodolTheme) itemList.get(data.getIntExtra("theme", -1));
                File path = null;
                // The themes folder sits on external storage when it is mounted, otherwise under
                // the system root directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStorageDirectory();
                } else {
                    path = Environment.getRootDirectory();
                }
                String themePath = path.getAbsolutePath() + "/Zaldalia/themes";
                // Rebuilds the zip name from the same 11-and-4 slice of ThemeName used when a
                // theme is applied.
                File zipFile = new File(themePath + "/skin.cogul."+theme.ThemeName.substring(11,theme.ThemeName.length()-4)+".zip");
                // The row is removed only when the zip is gone.
                if (!zipFile.delete()) return;
                itemList.remove(data.getIntExtra("theme", -1));
                // Clears checked state and redraws, so the later rows move up after the removal.
                mScrollLinearView.clearChoices();
                mShoppingItemListAdapter.notifyDataSetChanged();
            }
        }
    }

}
