/*
 * Shows a list of artists received through fragment arguments. Each row has a picture, an icon and
 * three text fields, and the list sits under a non-selectable banner header above an empty footer.
 * newInstance packs the title and list into a bundle; onCreateView reads them back, builds the
 * list and attaches an adapter that loads images through the application's shared Volley
 * ImageLoader. A recycler listener blanks both images when a row goes to the scrap heap.
 */
package com.zaldalia.swipecorrection.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import java.util.ArrayList;

public class ZaldaliaShopTabArtistFragment extends ZaldaliaShopTabFragment {

	/**
	 * Filled only in onCreateView; the adapter's getCount reads its size directly, so it must be
	 * set before the list lays out.
	 */
	private ArrayList<Artist>    mArtistList = null;

    private View headerView;

	public ZaldaliaShopTabArtistFragment() {
	}

	/**
	 * Passing data through setArguments rather than constructor fields lets the framework restore
	 * it when the fragment is re-created.
	 */
	public static final ZaldaliaShopTabArtistFragment newInstance(String title, ArrayList<Artist> artistList) {
		ZaldaliaShopTabArtistFragment f = new ZaldaliaShopTabArtistFragment();
		Bundle bundle = new Bundle(2);
		bundle.putString("TITLE", title);
		bundle.putParcelableArrayList("ARTISTLIST", artistList);
		f.setArguments(bundle);

		return f;
	}

	/**
	 * Caches a row's five child views and is stored as the row's tag, so a reused row skips
	 * repeated findViewById calls.
	 */
	public class ArtistViewHolder {
		public ImageView image;
		public ImageView icon;
		public TextView name;
		public TextView description;
		public TextView position;
	}

	private class ArtistListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public ImageLoader mImageLoader;

		public ArtistListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Artist at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mArtistList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewItem = convertView;
			// 인플레인 해서 없으면 하나 만들고
			if (convertView == null) {
				viewItem = inflater.inflate(R.layout.keukeyshop_artist, null);

				ArtistViewHolder viewHolder = new ArtistViewHolder();
				viewHolder.image = (ImageView) viewItem.findViewById(R.id.img_artist);
				viewHolder.icon = (ImageView) viewItem.findViewById(R.id.icon_artist);
				viewHolder.name = (TextView) viewItem.findViewById(R.id.name_artist);
				viewHolder.description = (TextView) viewItem.findViewById(R.id.desc_artist);
				viewHolder.position = (TextView) viewItem.findViewById(R.id.position_artist);
				viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				viewItem.setTag(viewHolder); // 뷰에 만들어진 홀더 저장
			}

			// Taken from the tag for both new and reused rows, since the branch above stores the
			// holder before this line.
			ArtistViewHolder holder = (ArtistViewHolder) viewItem.getTag();
			// Each call starts two image requests, with the transparent drawable shown both while
			// loading and on error.
			mImageLoader.get(mArtistList.get(position).urlImage, ImageLoader.getImageListener(holder.image, R.drawable.transparent, R.drawable.transparent));
			mImageLoader.get(mArtistList.get(position).urlIcon, ImageLoader.getImageListener(holder.icon, R.drawable.transparent, R.drawable.transparent));
			holder.name.setText(mArtistList.get(position).name);
			holder.description.setText(mArtistList.get(position).description);
			holder.position.setText(mArtistList.get(position).position);

			return viewItem;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A local loader used only for the banner; the adapter fetches its own reference.
		ImageLoader mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();

		View rootView = inflater.inflate(R.layout.zaldalia_shop_tabfragment_artist, container, false);

		mScrollLinearView = (ListView) rootView.findViewById(R.id.itemList);

		Bundle arguments = getArguments();
		if (arguments != null) {
			mTitle = arguments.getString("TITLE");
			mArtistList =arguments.getParcelableArrayList("ARTISTLIST");
		}

		// Inflated without a parent, so the list sets the header's layout params when it adds it.
		headerView = inflater.inflate(R.layout.keukeyshop_static_banner, null);

		ImageView mStaticBanner = (ImageView) headerView.findViewById(R.id.static_banner);
		mStaticBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		// The banner path goes through serverUrl before the request is made.
		mImageLoader.get(ZaldaliaApplication.serverUrl("http://203.0.113.10/Shop/Banners/banner_hot.png"), ImageLoader.getImageListener(mStaticBanner, R.drawable.transparent, R.drawable.transparent));

		mListAdapter = new ArtistListAdapter(inflater);
		// Added before setAdapter, as older platforms require. The header is not selectable, so
		// click positions are offset by one.
		mScrollLinearView.addHeaderView(headerView, null, false);
		// An empty, non-selectable footer view that adds nothing but a trailing list entry.
		mScrollLinearView.addFooterView(new View(getActivity()), null, false);
		mScrollLinearView.setAdapter(mListAdapter);
		mScrollLinearView.setOnItemClickListener(mItemClickListener);
		// Clearing both bitmaps as a row is scrapped keeps a reused row from showing the previous
		// artist's images until its new requests finish.
		mScrollLinearView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				ImageView imgView = (ImageView)view.findViewById(R.id.img_artist);
				imgView.setImageBitmap(null);
				ImageView iconView = (ImageView)view.findViewById(R.id.icon_artist);
				iconView.setImageBitmap(null);
			}
		});

		return rootView;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
		}
	};

}
