/*
 * Lists QuestionRanking entries in rows showing the rank, user name, question count, correct
 * answers and a compact duration. Rows reuse their child views through a private Holder kept in
 * the view tag. Every bind overwrites all five texts, so a recycled row keeps nothing from its
 * previous position.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.QuestionRanking;

import java.util.List;

public class RoundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QuestionRanking> list;


	public RoundAdapter(Context context, List<QuestionRanking> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		Holder holder = null;
		// A new row is inflated and its five text views cached; a recycled one reads them back
		// from its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.round_list_item, null);
			holder.rank = (TextView) convertView
					.findViewById(R.id.ranswer_main_listview_item_tv11);
			holder.name = (TextView) convertView
					.findViewById(R.id.answer_main_listview_item_tv12);
			holder.count = (TextView) convertView
					.findViewById(R.id.ranswer_main_listview_item_tv13);
			holder.rightCount = (TextView) convertView
					.findViewById(R.id.answer_main_listview_item_tv14);
			holder.time = (TextView) convertView
					.findViewById(R.id.answer_main_listview_item_tv15);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.rank.setText(list.get(position).ranks);
		holder.name.setText(list.get(position).username);
		holder.count.setText(list.get(position).questions);
		holder.rightCount.setText(list.get(position).correctans);
		// Cuts the duration just after its first 秒, then turns 时 and 分 into colons and drops 秒, so
		// 1时2分3秒 becomes 1:2:3. With no 秒, indexOf gives -1 and the substring is empty.
		String time = list.get(position).duration;
		time = time.substring(0, time.indexOf("秒") + 1);
		time = time.replace("时", ":");
		time = time.replace("分", ":");
		time = time.replace("秒", "");
		holder.time.setText(time);

		return convertView;
	}

	private class Holder {
		private TextView rank;
		private TextView name;
		private TextView count;
		private TextView rightCount;
		private TextView time;
	}
}
