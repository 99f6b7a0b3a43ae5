/*
 * Supplies a fixed grid of 55 image cells, each showing the drawable named f_N that Smile.getResID
 * looks up.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldanix.util.Smile;

/**
 * The 55 smileys, drawables f_1 to f_55 found by name; position 0 is f_1.
 */
public class FaceAdapter extends BaseAdapter{
	
	private static final int COUNT=55;
	
	private Context context;
	
	public FaceAdapter(Context context){
		this.context=context;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position; callers turn it into a face name the same way getView
		// does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if(convertView==null){
			imageView=new ImageView(context);
			// Padding is set only on new views; recycled ones keep it.
			imageView.setPadding(5, 5, 5, 5);
		}else{
			imageView=(ImageView)convertView;
		}
		// The +1 offset maps the last position, 54, to f_55.
		imageView.setImageResource(Smile.getResID(context, "f_"+(position+1)));
		return imageView;
	}

}
