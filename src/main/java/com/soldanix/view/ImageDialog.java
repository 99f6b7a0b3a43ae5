/*
 * Shows a bitmap in a dialog that closes on any touch. Once the layout is set, init reads the
 * screen and bitmap sizes. resize then enlarges the bitmap, and writeImage crops the enlarged copy
 * to the screen and puts it in the ImageView.
 */
package com.soldanix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.e.web.R;

public class ImageDialog extends Dialog {

	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private ImageView imageView;
	private int startX = 0;
	private int startY = 0;
	private Bitmap bm;
	private Bitmap bmTemp;
	private int imageWidth;
	private int imageHeight;
	private int displayWidth;
	private int displayHeight;
	private final static float SMALL_SCALE = (float) 0.8;
	private final static float BIG_SCALE = (float) 1.25;

	/**
	 * bmTemp starts as the given bitmap and is replaced by the scaled copy in resize.
	 */
	public ImageDialog(Context context, Bitmap bitmap) {
		super(context, R.style.dialog);
		bm = bitmap;
		bmTemp = bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog_layout);
		imageView = (ImageView) findViewById(R.id.myImageView);
		init();
		// init must run first, because resize and writeImage use the sizes it records.
		resize(BIG_SCALE);
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
	}

	private void writeImage() {

		int w = bmTemp.getWidth();
		if (w > displayWidth)
			w = displayWidth;
		int h = bmTemp.getHeight();
		if (h > displayHeight)
			h = displayHeight;
		// Crops from startX, startY, which stay 0 here, to at most the screen size.
		Bitmap bmOrg = Bitmap.createBitmap(bmTemp, startX, startY, w, h);
		imageView.setImageDrawable(new BitmapDrawable(bmOrg));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.dismiss();
		return false;
		
	}
	
	private void resize(float scale){
		Matrix matrix = new Matrix();

		// Grows both factors together, keeping the aspect ratio, while either side at the next
		// step would still be under half the screen; it never shrinks. Example: screen 1080x1920,
		// image 200x300, scale 1.25: the factor stops near 3.05 (610x915), since at 3.81 both
		// sides pass 540 and 960.
		while (scaleWidth * scale * imageWidth < displayWidth / 2
				|| scaleHeight * scale * imageHeight < displayHeight / 2) {
			scaleWidth *= scale;
			scaleHeight *= scale;
		}
		matrix.postScale(scaleWidth, scaleHeight);
		bmTemp = Bitmap.createBitmap(bm, 0, 0, imageWidth, imageHeight, matrix,
				true);
		writeImage();
	}
}
