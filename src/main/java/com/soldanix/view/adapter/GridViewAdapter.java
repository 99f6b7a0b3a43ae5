/*
 * Adapts a list of GoodList categories to grid cells. Each cell is inflated once and reused
 * through a ViewHolder stored in its tag. getView clears the image, asks the ImageLoader for the
 * category picture when there is one, and sets the name.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.download.ImageLoader;
import com.e.web.model.GoodList;

import java.util.List;

/**
 * Grid of categories, each a picture over its name; pictures load through the app's ImageLoader.
 */
public class GridViewAdapter extends BaseAdapter{
	
	/**
	 * Held by reference; getCount and getView read it on each call, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<GoodList> list;
	
	private LayoutInflater inflater;
	
	private ImageLoader loader;
	
	public GridViewAdapter(Context context,List<GoodList> list){
		this.list=list;
		this.inflater=LayoutInflater.from(context);
		// One loader per adapter, shared by every cell it displays into.
		this.loader=new ImageLoader(context);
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
	
	class ViewHolder{
		ImageView iv;
		TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new cells inflate the layout and store a holder; recycled cells get theirs back
		// from the tag.
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.main_gridview_item_layout, null);
			holder.iv=(ImageView)convertView.findViewById(R.id.main_gridview_item_iv);
			holder.tv=(TextView)convertView.findViewById(R.id.main_gridview_item_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		// A category without a picture shows none; a recycled cell drops the old one.
		holder.iv.setImageDrawable(null);
		if(list.get(position).classpic!=null)
			loader.display(list.get(position).classpic, holder.iv);
		// The name is set whether or not the category has a picture.
		holder.tv.setText(list.get(position).classname);
		
		return convertView;
	}

}
