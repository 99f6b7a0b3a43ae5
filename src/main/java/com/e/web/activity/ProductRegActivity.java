/*
 * Shows a screen with a fixed title bar whose back button and the back key both close it through
 * groupManager under TAG; the lifecycle hooks do nothing.
 */
package com.e.web.activity;

import android.view.KeyEvent;
import android.view.View;

import com.e.web.R;

public class ProductRegActivity extends BaseActivity {
	protected static final String TAG = "productreg";

	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		// The right "刷新" button gets a null listener, so pressing it has no effect here.
		setTitle(R.drawable.title_back_btn, "返回", listener,
				R.drawable.refresh_btn, "刷新", null,
				getString(R.string.current_product_req));
		
	}

	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed so the group, not the system, closes this screen.
			groupManager.finishActivity(TAG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}

}
