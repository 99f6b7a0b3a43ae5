/*
 * Builds a vertical, horizontally centred item that holds one image. An inner LinearLayout sized
 * 150 by 200 dp wraps an ImageView that fills it. The setImage overloads and the getters give
 * callers access to that image and its box.
 */
package com.soldanix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldanix.util.DensityUtil;

public class HorizontalScrollItemView extends LinearLayout {

	private Context context;

	private ImageView iv;

	/**
	 * Margin in raw pixels around the image; init adds 3 more on the right, giving 8, 8, 11, 8.
	 */
	private int distance = 8;

	private LinearLayout layout;

	/**
	 * 重构
	 * 
	 * @param context
	 */
	public HorizontalScrollItemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 重构
	 * 
	 * @param context
	 * @param attrs
	 */
	public HorizontalScrollItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Must be stored before getImageWidth and getImageHeight run, since both read this field.
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		iv = new ImageView(context);
		layout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(getImageWidth(), getImageHeight());
		// The image fills the inner layout less its margins, and FIT_XY stretches the picture to
		// that box without keeping its aspect ratio.
		LayoutParams layoutParam = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParam.setMargins(distance, distance, distance + 3, distance);
		iv.setLayoutParams(layoutParam);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.setLayoutParams(lp);
		layout.addView(iv);
		this.addView(layout);
	}

	/**
	 * 得到该imageView的宽度
	 * 
	 * @return
	 */
	private int getImageWidth() {
		// The context is cast to Activity, so this view can only be built from an Activity
		// context; any other Context type throws ClassCastException.
		return (int) DensityUtil.dp2Px((Activity) context, 150.0F);
	}

	/**
	 * 得到该imageView的高度
	 * 
	 * @return
	 */
	private int getImageHeight() {
		return (int) DensityUtil.dp2Px((Activity) context, 200.0F);
	}

	/**
	 * 设置需要展示的图片
	 * 
	 * @param bm
	 */
	public void setImage(Bitmap bm) {
		this.iv.setImageBitmap(bm);
	}

	public ImageView getImageView() {
		return iv;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setImage(int resId) {
		iv.setImageResource(resId);
	}

	public void setImage(Drawable drawable) {
		iv.setImageDrawable(drawable);
	}
}
