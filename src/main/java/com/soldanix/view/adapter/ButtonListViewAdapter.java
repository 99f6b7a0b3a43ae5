/*
 * Shows ListViewItem rows in a recycled layout with a text button, an optional time and an
 * optional image. getView reuses convertView through a ViewHolder stored in the view tag, so every
 * field is set or cleared on each call. Button clicks and outside calls to onClick both run the
 * click listener held by the item at that position.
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
import com.e.web.model.ListViewItem;
import com.soldanix.util.ImageUtil;

import java.util.ArrayList;

/**
 * 有按钮,最右边小按钮和时间
 */
public class ButtonListViewAdapter extends BaseAdapter{
	
	private ArrayList<ListViewItem> list;
	
	private LayoutInflater  inflater;
	
	private Context context;
	
	public ButtonListViewAdapter(Context context,ArrayList<ListViewItem> list){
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
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		Button button;
		TextView time;
		ImageView imageView;
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView  = inflater.inflate(R.layout.home_firstpage_listview_item_layout,null);
			holder.button=(Button)convertView.findViewById(R.id.home_firstpage_listview_item_btn);
			holder.imageView=(ImageView)convertView.findViewById(R.id.home_firstpage_listview_item_iv);
			holder.time=(TextView)convertView.findViewById(R.id.home_firstpage_listview_item_time_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		// A null name clears the button text left by a recycled row.
		if(list.get(index).getName()!=null)
		   holder.button.setText(list.get(index).getName());
		else
		   holder.button.setText("");
		
		if(list.get(index).getListener()!=null){
			// The final index is captured, and the listener is looked up when the click happens,
			// so the click runs the listener of the item this row shows at that moment.
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list.get(index).getListener().onClick();
				}
			});
		}else{
			// A recycled row must not keep the handler of the item it showed before.
			holder.button.setOnClickListener(null);
		}
		
		// When the time is null the text view is GONE, so the layout closes the gap.
		if(list.get(index).getTime()!=null){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(list.get(index).getTime());
		}else{
			holder.time.setVisibility(View.GONE);
		}
		
		// A resource id of 0 means no image is shown.
		if(list.get(index).getResourceId()!=0){
			// The bitmap is read from resources again on each bind; nothing here caches it.
			holder.imageView.setImageBitmap(ImageUtil.readBitmap(context,list.get(index).getResourceId()));
		}else{
			holder.imageView.setImageDrawable(null);
		}
		return convertView;
	}
	
	/**
	 * Runs the listener of the item at index. The index must be valid and that item must have a
	 * non-null listener.
	 */
	public void onClick(int index){
		list.get(index).getListener().onClick();
	}

}
