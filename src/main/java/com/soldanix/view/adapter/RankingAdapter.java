/*
 * Shows a ranking table: the first row is a header, and each other row shows the rank, caller,
 * points and time of one Ranking. The constructor copies the given entries into a new list after a
 * null placeholder. Position 0 therefore maps to the header and entry i to position i+1.
 */
package com.soldanix.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Ranking;
import com.soldanix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class RankingAdapter extends BaseAdapter {
	private List<Ranking> list;
	private LayoutInflater inflater;
	private Context context;

	public RankingAdapter(Context context, List<Ranking> list, String index) {
		this.list = new ArrayList<Ranking>();
		// The null slot stands for the header row, so getCount returns the number of entries plus
		// one; for example, 5 entries give 6 rows.
		this.list.add(null);
		this.context = context;
		this.list.addAll(list);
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
		// convertView is not reused, because the header and item layouts differ; each call
		// inflates the layout that fits its position.
		if (position == 0) {
			convertView = inflater.inflate(R.layout.ranking_list_header, null);
		} else {
			convertView = inflater.inflate(R.layout.ranking_list_item, null);
			TextView no = (TextView) convertView
					.findViewById(R.id.ranking_listview_item1_tv1);
			TextView name = (TextView) convertView
					.findViewById(R.id.ranking_listview_item1_tv2);
			TextView jifen = (TextView) convertView
					.findViewById(R.id.ranking_listview_item1_tv3);
			TextView time = (TextView) convertView
					.findViewById(R.id.ranking_listview_item1_tv4);

			// Each text is set only when both the entry and that field are non-null; otherwise the
			// layout's default text stays.
			if (list.get(position) != null && list.get(position).ranking != null) {
				no.setText(list.get(position).ranking);
			}

			if (list.get(position) != null && list.get(position).caller != null) {
				name.setText(list.get(position).caller);
			}

			if (list.get(position) != null && list.get(position).points != null) {
				jifen.setText(list.get(position).points);
			}

			if (list.get(position) != null
					&& list.get(position).timestamp != null) {
				// Formats the timestamp and drops everything up to the first dash, so a yyyy-MM-dd
				// HH:mm:ss value shows as MM-dd HH:mm:ss.
				String date = DateUtil.getFormatDate(
						list.get(position).timestamp, "yyyy-MM-dd HH:mm:ss");
				time.setText(date.substring(date.indexOf("-") + 1));
			}

			// Only the last row gets the rred color; every other row keeps the layout background,
			// since each row is freshly inflated.
			if (position == getCount() - 1) {
				convertView.setBackgroundColor(context
						.getResources().getColor(
								R.color.rred));
			}
		}
		return convertView;
	}
}
