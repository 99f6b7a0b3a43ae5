/*
 * Binds MoreItem entries to rows that show only each item's title. getView sets no click handler,
 * so a tap reaches an item's listener only when onClickListener is called with that row's index.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.MoreItem;

import java.util.ArrayList;

/**
 * The user center's menu: one titled row per item, a tap runs the item's listener.
 */
public class UserInfoAdapter extends BaseAdapter{
	
	private ArrayList<MoreItem> list;
	
	private LayoutInflater inflater;
	
	public UserInfoAdapter(Context context,ArrayList<MoreItem> list){
		this.list=list;
		this.inflater=LayoutInflater.from(context);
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
		// Rows are reused as they are; only the title text changes between items.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.user_info_listview_item, null);
		}
		// Looked up on every call because this adapter keeps no holder.
		TextView name=(TextView)convertView.findViewById(R.id.user_info_item_name_tv);
		name.setText(list.get(position).getTitle());
		return convertView;
	}
	
	/**
	 * 侦听器按钮
	 * @param index
	 */
	public void onClickListener(int index){
		// Items without a listener ignore the click.
		if(list.get(index).getListener()!=null)
			list.get(index).getListener().onClick();
	}

}
