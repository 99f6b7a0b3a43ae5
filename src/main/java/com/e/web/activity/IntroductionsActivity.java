/*
 * Static introduction screen shown inside the HomeActivity group; its only interaction is the
 * title-bar back button, which closes it through TAG.
 */
package com.e.web.activity;

import android.view.View;

import com.e.web.R;

public class IntroductionsActivity extends BaseActivity{

	/**
	 * Key that groupManager uses to find and close this screen.
	 */
	public static final String TAG = "instroductio";
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initialize() {
		setContentView(R.layout.introductions_layout);
		
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.introductions));
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}

	@Override
	protected void recycle() {
		
	}
}
