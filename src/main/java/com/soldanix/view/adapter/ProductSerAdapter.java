/*
 * Binds each ProductSer to a row with its servinfo text and its timestamp shown as a date by
 * DateUtil. Rows are reused through a ViewHolder kept in the view tag, so the layout is inflated
 * only for new rows.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.ProductSer;
import com.soldanix.util.DateUtil;

import java.util.List;

/**
 * Lists the ordered services by description and date.
 */
public class ProductSerAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied; getCount reads its size on each call.
	 */
	private List<ProductSer> list;
	
	private LayoutInflater inflater;
	
	public ProductSerAdapter(Context context,List<ProductSer> list){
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
		TextView info;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// The holder is created and tagged only with a new view; recycled rows are read from
			// the tag.
			ViewHolder holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.product_reg_listview_item_layout, null);
			holder.info=(TextView)convertView.findViewById(R.id.product_reg_tv);
			holder.time=(TextView)convertView.findViewById(R.id.product_reg_time_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		holder.info.setText(list.get(position).servinfo);
		// The pattern keeps only year, month and day, so services from the same day show the same
		// text.
		holder.time.setText(DateUtil.getFormatDate(list.get(position).timestamp,"yyyy-MM-dd"));
		
		return convertView;
	}

}
