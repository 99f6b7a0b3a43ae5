/*
 * Shows gifts in recycled rows with a picture, a numbered description and a timestamp. The picture
 * is decoded from the gift's pic field by ImageCoder, or falls back to a bundled drawable when pic
 * is null. The time is formatted with seconds and then cut to drop the year.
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
import com.e.web.model.Gift;
import com.soldanix.util.DateUtil;
import com.soldanix.util.ImageCoder;
import com.soldanix.util.ImageUtil;

import java.util.List;

public class GiftAdapter extends BaseAdapter{
	
	private List<Gift> list;
	
	private Context context;
	
	private LayoutInflater inflater;

	public GiftAdapter(Context context,List<Gift> list){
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
		ImageView iv;
		TextView tv;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.gift_list_item, null);
			holder.iv=(ImageView)convertView.findViewById(R.id.gift_list_item_iv);
			holder.tv=(TextView)convertView.findViewById(R.id.gift_list_item_tv);
			holder.time=(TextView)convertView.findViewById(R.id.gift_list_item_time_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		// Both branches set a bitmap, so a recycled row never keeps the previous gift's picture.
		if(list.get(position).pic!=null)
			holder.iv.setImageBitmap(ImageCoder.decodeImage(list.get(position).pic));
		else
			holder.iv.setImageBitmap(ImageUtil.readBitmap(context, R.drawable.ico2));
		
		// The number is 1-based, so position 0 is labelled 1.
		holder.tv.setText("礼包"+(position+1)+":"+list.get(position).desc);
		String time=DateUtil.getFormatDate(list.get(position).timestamp,"yyyy-MM-dd HH:mm:ss");
		// Cutting after the first dash drops the year and leaves "MM-dd HH:mm:ss". If the text had
		// no dash, indexOf would give -1 and the whole string would be kept.
		holder.time.setText(time.substring(time.indexOf("-")+1));
		
		return convertView;
	}

}
