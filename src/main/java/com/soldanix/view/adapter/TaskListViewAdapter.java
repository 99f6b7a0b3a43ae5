/*
 * Lists Task entries, each with a title, a description and a state icon, inflating a fresh row on
 * every call. Only tasks in state 1 get a tappable icon. Tapping it calls getReword with the row
 * position on the context, which must be a NewTaskActivity.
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
import com.e.web.activity.NewTaskActivity;
import com.e.web.model.Task;

import java.util.List;

public class TaskListViewAdapter extends BaseAdapter {
	private List<Task> list;
	private Context context;
	private LayoutInflater inflater;

	public TaskListViewAdapter(Context context, List<Task> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing here.
		return list == null ? 0 : list.size();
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
		// convertView is ignored; because each row is new, no listener or icon carries over from
		// another position.
		convertView = inflater.inflate(R.layout.new_task_list_item_layout, null);
		TextView title = (TextView) convertView.findViewById(R.id.task_item_tv1);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.new_task_item_iv);
		TextView detail = (TextView) convertView.findViewById(R.id.task_item_tv2);
		final int index = position;
		if (list.get(position).taskname != null) {
			title.setText(list.get(position).taskname);
		}

		if (list.get(position).taskdesc != null) {
			detail.setText(list.get(position).taskdesc + "        ");
		}

		// States 0, 1 and 2 pick ico6_off, ico5_off and ico4_off. A null or any other value keeps
		// the layout's default image and gets no click handler.
		if (list.get(position).taskstate != null) {
			if (list.get(position).taskstate.equals("0")) {
				imageView.setImageResource(R.drawable.ico6_off);
			} else if (list.get(position).taskstate.equals("1")) {
				imageView.setImageResource(R.drawable.ico5_off);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((NewTaskActivity) context).getReword(index);
					}
				});
			} else if (list.get(position).taskstate.equals("2")) {
				imageView.setImageResource(R.drawable.ico4_off);
			} 
		}
		return convertView;
	}
}
