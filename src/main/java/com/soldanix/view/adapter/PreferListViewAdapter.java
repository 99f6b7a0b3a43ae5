/*
 * Binds a list of Goods to first-page rows, each showing the item name on a button and an image.
 * Rows are inflated once and then reused through a ViewHolder stored as the view tag. Every bind
 * sets a new click listener, so a tap calls go2Prefer with that row's own position. The context
 * must be a FirstPageActivity for that call to work.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.activity.FirstPageActivity;
import com.e.web.download.ImageLoader;
import com.e.web.model.Goods;
import com.soldanix.util.ImageUtil;

import java.util.List;

public class PreferListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: getCount, getItem and getView read the caller's list
	 * directly.
	 */
	private List<Goods> list;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader loader;

	public PreferListViewAdapter(Context context, ImageLoader loader,
			List<Goods> list) {
		this.list = list;
		this.loader = loader;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		final int index = position;
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder; later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.home_firstpage_listview_item_layout, null);
			holder.button = (Button) convertView
					.findViewById(R.id.home_firstpage_listview_item_btn);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.home_firstpage_listview_item_iv);
			holder.time = (TextView) convertView
					.findViewById(R.id.home_firstpage_listview_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name leaves the button text unchanged, so a recycled row keeps the name it showed
		// before.
		if (list.get(position).name != null) {
			holder.button.setText(list.get(position).name);
		}
		// Replaced on every bind because a recycled row may now show another position; index
		// captures this call's position.
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FirstPageActivity) context).go2Prefer(index);
			}
		});
		// With a pic URL the loader fills the image; without one the bundled pic4 drawable is
		// decoded through ImageUtil, so a recycled row shows pic4 rather than its old picture.
		if (list.get(position).pic != null) {
			loader.display(list.get(position).pic, holder.imageView);
		} else {
			holder.imageView.setImageBitmap(ImageUtil.readBitmap(context,
					R.drawable.pic4));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		Button button;
		TextView time;
	}

}
