/*
 * Shows a static download page whose title bar has only a back button, and pressing it asks
 * groupManager to close this screen by its TAG.
 */
package com.e.web.activity;

import android.view.View;

import com.e.web.R;

public class DownloadShowsActivity extends BaseActivity {
	
	/**
	 * Name passed to groupManager.finishActivity to close this screen.
	 */
	public static final String TAG = "downloadshow";

	@Override
	protected void initialize() {
		setContentView(R.layout.download_shows_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.download_shows));
	}

	@Override
	protected void recycle() {
		
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}
	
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

}
