/*
 * Shows offers in the same row layout as the home list: a button with the offer name, an optional
 * start date and a fixed image. Rows are recycled through a ViewHolder kept in the view tag, so
 * each bind sets or clears the text, the click handler and the date. The button and the public
 * onClick both run the listener carried by the offer at that position.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Offer;
import com.soldanix.util.DateUtil;
import com.soldanix.util.ImageUtil;

import java.util.List;

/**
 * 热点活动 有按钮,最右边小按钮和时间
 */
public class OffersListViewAdapter extends BaseAdapter{
	
	private List<Offer> list;
	
	private LayoutInflater  inflater;
	
	private Context context;
	
	public OffersListViewAdapter(Context context,List<Offer> list){
		this.list=list;
		this.context=context;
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
		Button button;
		TextView time;
		ImageView imageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The anonymous click handler below needs a final copy of the position.
		final int index=position;
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView  = inflater.inflate(R.layout.home_firstpage_listview_item_layout,null);
			holder.button=(Button)convertView.findViewById(R.id.home_firstpage_listview_item_btn);
			holder.imageView=(ImageView)convertView.findViewById(R.id.home_firstpage_listview_item_iv);
			holder.time=(TextView)convertView.findViewById(R.id.home_firstpage_listview_item_time_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		// A null offer name clears the button text left by a recycled row.
		if(list.get(position).offername!=null)
		   holder.button.setText(list.get(position).offername);
		else
		   holder.button.setText("");
		
		if(list.get(position).getListener()!=null){
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is read from the list when the click happens, so it belongs to
					// whatever offer is at index at that moment.
					list.get(index).getListener().onClick();
				}
			});
		}else{
			// A recycled row must not keep the handler of the offer it showed before.
			holder.button.setOnClickListener(null);
		}
		
		// The start time is shown as year-month-day. Without one, the time view is GONE so the
		// layout closes the gap.
		if(list.get(position).offerstarttime!=null){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtil.getFormatDate(list.get(position).offerstarttime,"yyyy-MM-dd"));
		}else{
			holder.time.setVisibility(View.GONE);
		}
		
		// The same drawable is set as the background for every offer and is read from resources
		// again on each bind.
		holder.imageView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitmap(context, R.drawable.pic4)));
		
		return convertView;
	}
	
	public void onClick(int index){
		// The index must be valid and its offer must have a non-null listener.
		list.get(index).getListener().onClick();
	}

}
