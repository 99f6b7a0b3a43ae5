/*
 * Binds each recharge Order to a row with its billinfo text and its timestamp formatted to the
 * second by DateUtil. Rows are reused through a ViewHolder kept in the view tag, so the layout is
 * inflated only for new rows.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Order;
import com.soldanix.util.DateUtil;

import java.util.List;

/**
 * Lists recharge orders by bill text and time.
 */
public class RechargeAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied; getCount reads its size on each call.
	 */
	private List<Order> list;
	
	private LayoutInflater inflater;
	
	public RechargeAdapter(Context context,List<Order> list){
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
	
	class ViewHolder{
		TextView record;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// The holder is created and tagged only with a new view; recycled rows are read from
			// the tag.
			ViewHolder holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.recharge_list_item_layout, null);
			holder.record=(TextView)convertView.findViewById(R.id.recharge_item_record_tv);
			holder.time=(TextView)convertView.findViewById(R.id.recharge_item_time_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		holder.record.setText(list.get(position).billinfo);
		// Unlike the service list, this pattern keeps the time of day down to the second.
		holder.time.setText(DateUtil.getFormatDate(list.get(position).timestamp,"yyyy-MM-dd HH:mm:ss"));
		
		return convertView;
	}

}
