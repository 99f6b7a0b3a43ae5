/*
 * Builds a drop-down list of GoodList categories, each row a button showing its classname. Tapping
 * a row passes the chosen GoodList to typeclick on the context, which must be a WriteInfoActivity.
 * Each getView call ignores convertView, inflates a fresh button and wraps it in a new
 * LinearLayout.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.e.web.R;
import com.e.web.activity.WriteInfoActivity;
import com.e.web.model.GoodList;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	private List<GoodList> list;
	private Context context;
	private LayoutInflater inflater;

	public ProductListAdapter(Context context, List<GoodList> goods) {
		this.context = context;
		list = goods;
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
		final int index = position;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(context);
		// The layout root must be a Button, since it is cast to one below to set the text.
		convertView = inflater.inflate(R.layout.product_pull_down_layout_item,
				null);
		// The last row gets the bottom background and every other row the normal one; with three
		// items, position 2 gets pull_down_bottom_btn.
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.pull_down_bottom_btn);
		} else {
			convertView.setBackgroundResource(R.drawable.pull_down_normal_btn);
		}
		((Button) convertView).setText(list.get(position).classname);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((WriteInfoActivity) context).typeclick(list.get(index));
			}
		});
		// The button is added at full width and wrapped height, and the wrapper, not the button,
		// is returned as the row.
		layout.addView(convertView, layoutParams);
		return layout;
	}
}
