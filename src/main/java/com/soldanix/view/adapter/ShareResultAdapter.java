/*
 * Shows Share results as rows with the user name, title, a shortened date and the distance. Child
 * views are cached in a ViewHolder stored as the row's tag, and every bind overwrites all four
 * texts.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Share;
import com.soldanix.util.DateUtil;

import java.util.List;

public class ShareResultAdapter extends BaseAdapter {
	private List<Share> list;
	private LayoutInflater inflater;

	public ShareResultAdapter(Context context,List<Share> list) {
		this.list = list ;
		inflater =LayoutInflater.from(context);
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
		ViewHolder holder = null;
		// The four text views are inflated and cached only when there is no row to recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.share_result_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.share_result_item_tv1);
			holder.title = (TextView) convertView.findViewById(R.id.share_result_item_tv2);
			holder.time = (TextView) convertView.findViewById(R.id.share_result_item_tv3);
			holder.dis = (TextView) convertView.findViewById(R.id.share_result_item_tv4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(list.get(position).username);
		holder.title.setText(list.get(position).title);
		// The timestamp is formatted as yyyy-MM-dd and cut two characters before the first dash.
		// This drops the first two year digits and shows yy-MM-dd.
		String date = DateUtil.getFormatDate(list.get(position).timestamp,
				"yyyy-MM-dd");
		holder.time.setText(date.substring(date.indexOf("-")-2));
		holder.dis.setText(list.get(position).distance);
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView title;
		TextView time;
		TextView dis;
	}
}
