/*
 * Shows ShareInfo entries as rows with an image, name, time, detail, distance and address; images
 * come through a SyncImageLoader. Each row is tagged with its position, so the shared
 * imageLoadListener can find it later in mListView by that tag. A row recycled for another
 * position no longer matches and ignores a late image. Tapping a row's image calls
 * go2ImageActivity with its position on the context, which must be a ShareActivity.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.activity.ShareActivity;
import com.e.web.model.ShareInfo;
import com.soldanix.util.SyncImageLoader;

import java.util.List;

public class ShareListViewAdapter extends BaseAdapter {
	/**
	 * Searched by the load listener to find the row whose tag equals the finished position.
	 */
	private ListView mListView;
	private List<ShareInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private SyncImageLoader loader;

	public ShareListViewAdapter(Context context, List<ShareInfo> list,
			SyncImageLoader loader, ListView listView) {
		this.list = list;
		this.context = context;
		mListView = listView;
		inflater = LayoutInflater.from(context);
		this.loader = loader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a missing row is inflated; child views are looked up on every bind, since no holder
		// is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_type_item_layout,
					null);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.share_type_item_iv);
		TextView name = (TextView) convertView
				.findViewById(R.id.share_type_item_userid_tv);
		TextView time = (TextView) convertView
				.findViewById(R.id.share_type_item_time_tv);
		TextView detail = (TextView) convertView
				.findViewById(R.id.share_type_item_area_tv);
		TextView distance = (TextView) convertView
				.findViewById(R.id.share_type_item_distance_tv);
		TextView addr = (TextView) convertView
				.findViewById(R.id.share_type_item_addr_tv);

		// The Integer tag is what findViewWithTag matches in the listener. Rebinding a recycled
		// row replaces the tag, so only the row now showing this position receives its image.
		convertView.setTag(position);

		final int index = position;
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShareActivity) context).go2ImageActivity(index);
			}
		});

		// A null or blank image URL, or a null drawable from loadImage, shows the people drawable
		// instead. Every image is set as the background, as the load listener does, so a
		// recycled row keeps nothing in front of it.
		if (list.get(position).getB() != null
				&& list.get(position).getB().trim().length() > 0) {
			Drawable drawable = loader.loadImage(position, list.get(position)
					.getB(), imageLoadListener);
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackgroundResource(R.drawable.people);
			}
		} else {
			imageView.setBackgroundResource(R.drawable.people);
		}
		name.setText(list.get(position).getN());
		time.setText(list.get(position).getT());
		detail.setText(list.get(position).getD());
		distance.setText(list.get(position).getDis());
		addr.setText(list.get(position).getAddr());
		return convertView;
	}

	/**
	 * One listener serves every row; t is the position that was passed to loadImage.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewWithTag(t);
			// Skips the result when no row carries this tag any longer or the drawable is null.
			if (view != null && drawable != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.share_type_item_iv);
				iv.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			// On failure, the matching row falls back to the people drawable.
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.share_type_item_iv);
				iv.setBackgroundResource(R.drawable.people);
			}
		}
	};

	class ViewHolder {
		ImageView imageView;
		TextView time;
		TextView name;
		TextView detail;
		TextView distance;
		TextView addr;
	}
}
