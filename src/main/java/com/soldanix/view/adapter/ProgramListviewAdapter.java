/*
 * Shows downloadable software as list rows, each with an icon, a name, intro text and a download
 * button. Row views are recycled through a ViewHolder kept in the view tag. Each bind sets a new
 * listener, so the button calls download with the current position. The context must be an
 * AppDownloadActivity for that call to work.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.activity.AppDownloadActivity;
import com.e.web.download.ImageLoader;
import com.e.web.model.SoftWare;

import java.util.List;

public class ProgramListviewAdapter extends BaseAdapter {
	private List<SoftWare> list;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private Context context;

	public ProgramListviewAdapter(Context context, ImageLoader loader,
			List<SoftWare> list) {
		this.context = context;
		this.loader = loader;
		this.list = list;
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
		ViewHolder holder = null;
		// The four child views are inflated and looked up only for a new row; a recycled row
		// brings its holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.program_download_listview_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.app_list_item_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.app_title_tv);
			holder.detail = (TextView) convertView
					.findViewById(R.id.app_detail_tv1);
			holder.download = (Button) convertView
					.findViewById(R.id.app_list_item_download_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int index = position;
		// Each field is set only when it is non-null. A null name, intro or icon therefore leaves
		// whatever the recycled row showed before.
		if (list.get(position).getSoftname() != null) {
			holder.name.setText(list.get(position).getSoftname());
		}

		if (list.get(position).getSoftintro() != null) {
			holder.detail.setText(list.get(position).getSoftintro());
		}

		if (list.get(position).getIcon() != null) {
			// The loader takes the icon URL and the target view and fills the image itself.
			loader.display(list.get(position).getIcon(), holder.imageView);
		}

		// Replaced on every bind so that a recycled row starts the download for the position it
		// shows now, not the one it showed earlier.
		holder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AppDownloadActivity) context).download(index);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView detail;
		TextView name;
		Button download;
	}
}
