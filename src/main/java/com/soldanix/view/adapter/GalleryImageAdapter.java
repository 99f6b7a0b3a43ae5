/*
 * Shows bitmap attachments as small square Gallery thumbnails and can return any one of them
 * encoded as a string by ImageCoder. The context must be an Activity, because it is cast to one
 * for dp conversion.
 */
package com.soldanix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.soldanix.util.DensityUtil;
import com.soldanix.util.ImageCoder;
import com.soldanix.util.ImageUtil;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<Bitmap> attachs;
	
	public GalleryImageAdapter(Context context,List<Bitmap> attachs){
		this.context=context;
		this.attachs=attachs;
	}

	@Override
	public int getCount() {
		return attachs.size();
	}

	@Override
	public Object getItem(int position) {
		return attachs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Encodes the full bitmap held in the list, not the thumbnail shown by getView.
	 */
	public String getImageString(int position){
		return ImageCoder.encodeImager(attachs.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is made on every call; convertView is not reused.
		ImageView imageView=new ImageView(context);
		// A 20 by 20 thumbnail is stretched by FIT_XY to fill the 45 dp square set below.
		imageView.setImageBitmap(ImageUtil.extractMiniThumb(attachs.get(position), 20, 20, false));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams((int)DensityUtil.dp2Px((Activity)context, 45),
				(int)DensityUtil.dp2Px((Activity)context, 45)));
		return imageView;
	}

}
