/*
 * Shows a swipeable set of bitmaps with a row of radio-button dots as the page indicator, opening
 * at a chosen page. Callers fill the static bitmaps list and index before the page resumes. Each
 * resume rebuilds one image page and one dot per bitmap, and the banner's scroll listener checks
 * the dot that matches the current page.
 */
package com.e.web.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.e.web.R;
import com.soldanix.util.DensityUtil;
import com.soldanix.view.BannerLayout;

import java.util.ArrayList;

/**
 * 图片显示页面
 */
public class ImageActivity extends BaseActivity {

	public static final String TAG="imageui";	
	/**
	 * Static, so the page to open at and the images are shared by every instance and are set from
	 * outside before resume.
	 */
	public static int index=0;
	public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private RadioGroup group;
	private BannerLayout imageLayout;

	private BannerLayout.ScrollToChangeListener scrollToChangeListener = new BannerLayout.ScrollToChangeListener() {
		
		@Override
		public void change(int cur) {
			if (group != null) {
				// Dots are added in the same order as images, so child cur is the dot for page
				// cur; a null child, when cur has no dot, is ignored.
				RadioButton child = (RadioButton)group.getChildAt(cur);
				if (child != null) {
					// Clearing first leaves exactly one dot checked.
					group.clearCheck();
					child.setChecked(true);
				}
			}
		}
	};
	
	@Override
	public void setActivityGroup(HomeActivity groupManager) {
		this.groupManager = groupManager;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {			
			switch (view.getId()) {		
			case R.id.title_left_btn:{
				groupManager.finishActivity(TAG);
				break;
			}
			}
		}
	};
	
	@Override
	protected void initialize() {
		setContentView(R.layout.activity_image);		
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, "");
		
		group = (RadioGroup)findViewById(R.id.image_radiogroup);
		imageLayout = (BannerLayout)findViewById(R.id.image_layout);
		imageLayout.setAutoScroll(false);
	}
	
	private void initImageLayout(){
		group.removeAllViews();
		imageLayout.removeAllViews();
		
		for (int i = 0; i < bitmaps.size(); i++) {
			
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bitmaps.get(i));
			imageView.setScaleType(ImageView.ScaleType.CENTER);

			RadioButton radiobutton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
			// Each dot is 8 dp square with 3 dp on each side, converted to pixels for this screen.
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams((int)DensityUtil.dp2Px(this,8), (int)DensityUtil.dp2Px(this,8));
			lp.setMargins((int)DensityUtil.dp2Px(this,3), 0, (int)DensityUtil.dp2Px(this,3), 0);
			
			group.addView(radiobutton, lp);
			imageLayout.addView(imageView);
		}		

		imageLayout.setListener(scrollToChangeListener);
		imageLayout.scrollToScreen(index);
	}
	
	@Override
	protected void recycle() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void resume() {
		initImageLayout();
	}
}
