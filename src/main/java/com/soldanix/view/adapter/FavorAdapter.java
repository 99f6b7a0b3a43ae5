/*
 * Lists offers in recycled rows that show the offer name, its start date and its description.
 * getOfferid lets a caller map a tapped position back to the offer id.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Offer;
import com.soldanix.util.DateUtil;

import java.util.List;

public class FavorAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private List<Offer> list;
	
	public FavorAdapter(Context context,List<Offer> list){
		this.inflater=LayoutInflater.from(context);
		this.list=list;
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
		// The holder is stored in the tag on first inflate and read back on every call, so
		// recycled rows skip findViewById.
		if(convertView==null){
			Holder holder=new Holder();
			convertView=inflater.inflate(R.layout.favor_list_item, null);
			holder.name=(TextView)convertView.findViewById(R.id.favor_item_title_tv);
			holder.time=(TextView)convertView.findViewById(R.id.favor_item_time_tv);
			holder.desc=(TextView)convertView.findViewById(R.id.favor_item_desc_tv);
			convertView.setTag(holder);
		}
		Holder holder=(Holder)convertView.getTag();
		
		holder.name.setText(list.get(position).offername);
		// The start time is shown as year-month-day only. A null time clears any text left by a
		// recycled row.
		if(list.get(position).offerstarttime!=null)
			holder.time.setText(DateUtil.getFormatDate(list.get(position).offerstarttime,"yyyy-MM-dd"));
		else
			holder.time.setText("");
		// A null description shows an empty text.
		if(list.get(position).offerdesc!=null)
			holder.desc.setText(list.get(position).offerdesc);
		else
			holder.desc.setText("");
		
		return convertView;
	}
	
	/**
	 * Returns the id of the offer at this position. The position must be below getCount.
	 */
	public String getOfferid(int position){
		return list.get(position).offerid;
	}
	
	private class Holder{
		private TextView name;
		private TextView time;
		private TextView desc;
	}

}
