/*
 * Draws a menu as one grouped block. Each row is 70 dp high and takes a top, middle or bottom
 * background by its position, with matching paddings. Rows are recycled through a ViewHolder, so
 * the background, paddings, icon and title are all reset on every bind. onClickListener lets the
 * list's click handling run the listener stored on the MoreItem at a given position. The context
 * must be an Activity for the dp conversions.
 */
package com.soldanix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.MoreItem;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.ImageUtil;

import java.util.ArrayList;

public class MoreListViewAdapter extends BaseAdapter{
	
    private ArrayList<MoreItem> list;
	
	private LayoutInflater inflater;
	
	private Context context;
	
	public MoreListViewAdapter(Context context,ArrayList<MoreItem> list){
		this.context=context;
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
		RelativeLayout layout;
		ImageView imageView;
		TextView textView;
		ImageView arrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			// The 70 dp height is applied once, when the row is inflated, and recycled rows keep
			// it.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams
					(AbsListView.LayoutParams.MATCH_PARENT,(int)DensityUtil.dp2Px((Activity)context, 70));
			convertView=inflater.inflate(R.layout.more_item_layout, null);
			holder.layout=(RelativeLayout)convertView.findViewById(R.id.more_item_layout1);
			holder.layout.setLayoutParams(params);
			holder.imageView=(ImageView)convertView.findViewById(R.id.more_item_iv);
			holder.textView=(TextView)convertView.findViewById(R.id.more_item_tv);
			holder.arrow=(ImageView)convertView.findViewById(R.id.more_item_arrow);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		MoreItem item=list.get(position);
		
		// Position 0 is checked before the last position, so a one-item list gets the top
		// background. Each branch decodes a fresh bitmap for its background; nothing here caches
		// it.
		if(position==0){
			BitmapDrawable drawable=new BitmapDrawable(ImageUtil.readBitmap(context, R.drawable.more_top_bg));
			holder.layout.setBackgroundDrawable(drawable);
			int height=5;
			// Screens taller than 720 pixels give the first row 10 dp of top padding instead of 5
			// dp. The bottom padding stays at 1 dp either way.
			if(DensityUtil.getDisplayHeight(context)>720){
				height=10;
			}
			holder.layout.setPadding(0, (int)DensityUtil.dp2Px((Activity)context, height), 0, 
					(int)DensityUtil.dp2Px((Activity)context, 1));
		}else if(position==list.size()-1){
			BitmapDrawable drawable=new BitmapDrawable(ImageUtil.readBitmap(context, R.drawable.more_bottom_bg));
			holder.layout.setBackgroundDrawable(drawable);
			// The last row's 8 dp bottom padding leaves room for the bottom edge of its
			// background.
			holder.layout.setPadding(0, 0, 0, (int)DensityUtil.dp2Px((Activity)context, 8));
		}else{
			BitmapDrawable drawable=new BitmapDrawable(ImageUtil.readBitmap(context, R.drawable.more_middle_bg));
			holder.layout.setBackgroundDrawable(drawable);
			holder.layout.setPadding(0, (int)DensityUtil.dp2Px((Activity)context, 2), 0, 
					(int)DensityUtil.dp2Px((Activity)context, 2));
		}
		
		// A resource id of 0 or a null title shows no image or text.
		if(item.getResourceId()!=0)
			holder.imageView.setImageBitmap(ImageUtil.readBitmap(context, item.getResourceId()));
		else
			holder.imageView.setImageDrawable(null);
		
		if(item.getTitle()!=null)
			holder.textView.setText(item.getTitle());
		else
			holder.textView.setText("");
		
		// Here the last position is checked first, so in a one-item list the text and arrow take
		// the bottom padding while the background is the top one.
		if(position==list.size()-1){
			holder.textView.setPadding(0, 0, 0,(int)DensityUtil.dp2Px((Activity)context, 5));
			holder.arrow.setPadding(0, 0, 0,(int)DensityUtil.dp2Px((Activity)context, 5));
		}else if(position==0){
			holder.textView.setPadding(0, (int)DensityUtil.dp2Px((Activity)context, 5), 0, 0);
			holder.arrow.setPadding(0, (int)DensityUtil.dp2Px((Activity)context, 5), 0, 0);
		}else{
			// Middle rows set both paddings to zero, which clears values left behind by a recycled
			// first or last row.
			holder.textView.setPadding(0, 0, 0, 0);
			holder.arrow.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}
	
	/**
	 * 侦听器按钮
	 * @param index
	 */
	public void onClickListener(int index){
		// An item without a listener is ignored, so a tap on it does nothing.
		if(list.get(index).getListener()!=null)
			list.get(index).getListener().onClick();
	}

}
