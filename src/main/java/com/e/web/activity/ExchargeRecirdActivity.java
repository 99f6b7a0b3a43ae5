/*
 * Recharge record screen that only shows its layout and a title bar with a back button, which
 * closes it through groupManager using TAG.
 */
package com.e.web.activity;

import android.view.View;

import com.e.web.R;

public class ExchargeRecirdActivity extends BaseActivity {
	/**
	 * Passed to groupManager.finishActivity when the back button is tapped.
	 */
	public static final String TAG = "excharge";

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			}
		}
	};
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.recharge_record));
	}

	@Override
	protected void recycle() {
		
	}

	@Override
	protected void resume() {
		
	}
	

}
