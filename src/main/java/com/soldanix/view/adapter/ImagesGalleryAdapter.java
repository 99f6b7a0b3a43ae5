/*
 * Shows screenshots as fixed 150 by 200 dp images, each wrapped in its own new LinearLayout so
 * that per-item margins can be set. The value from getPic goes to the shared ImageLoader, which
 * fills the ImageView, and the bg3 drawable sits behind the image as its background. The context
 * must be an Activity for the dp conversions.
 */
package com.soldanix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e.web.R;
import com.e.web.download.ImageLoader;
import com.e.web.model.ScreenShot;
import com.soldanix.util.DensityUtil;

import java.util.List;

public class ImagesGalleryAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<ScreenShot> list;
	
	private ImageLoader loader;
	
	public ImagesGalleryAdapter(Context context,List<ScreenShot> list,ImageLoader loader){
		this.context=context;
		this.loader=loader;
		this.list=list;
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
		// New views are built on every call; convertView is not reused.
		LinearLayout layout=new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams params=new android.widget.LinearLayout.LayoutParams((int)DensityUtil.dp2Px((Activity)context, 150),
				(int)DensityUtil.dp2Px((Activity)context, 200));
		ImageView imageView=new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(R.drawable.bg3);
		loader.display(list.get(position).getPic(), imageView);
		// Edge items get a margin only on their inner side: the first item has 5 dp on the right,
		// the last 5 dp on the left, and the others 5 dp on both sides, so neighbours sit 10 dp
		// apart. With a single item the first branch wins, giving it only a right margin.
		if(position==0){
			params.setMargins(0, 0, (int)DensityUtil.dp2Px((Activity)context, 5), 0);
		}else if(position==getCount()-1){
			params.setMargins((int)DensityUtil.dp2Px((Activity)context, 5), 0, 0, 0);
		}else{
			params.setMargins((int)DensityUtil.dp2Px((Activity)context, 5), 0, (int)DensityUtil.dp2Px((Activity)context, 5), 0);
		}
		layout.addView(imageView,params);
		return layout;
	}

}
