/*
 * Shows the remaining lucky-draw count and a grid of nine gift tiles, and lets a tap on any tile
 * spend one draw. Count queries go out on start and on the refresh button through callback, and
 * draw requests go through an inline callback. Both only post a message, and handler does the UI
 * work. The shared count string is set from each query reply and lowered by one on each successful
 * draw, so every draw is checked against the value held here.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.GoodList;
import com.e.web.model.LuckDraw;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.adapter.GridViewAdapter;

import java.util.ArrayList;

/**
 * @ClassName LuckDrawActivity
 * @Description ChouJian
 */
@SuppressLint("HandlerLeak")
public class LuckDrawActivity extends BaseActivity {
	
	/**
	 * Key passed to the group manager, so both the back key and the title back button close this
	 * screen.
	 */
	public static final String TAG="luckdraw";

	private GridView gridView = null;
	/**
	 * Remaining draw count as returned by the server
	 */
	private String count = "0";
	private TextView tipView;

	/**
	 * Handles the count query reply. The reply wraps an encoded inf payload, which is decoded and
	 * mapped to LuckDraw, and its times becomes the new count. An error still posts message 1 so
	 * the loading dialog is dismissed.
	 */
	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse response = getApp().getObject(jsonStr,
					TotalResponse.class);
			LuckDraw luck = response == null ? null : getApp().getObject(
					(getApp().decode(response.inf)), LuckDraw.class);
			// If the reply or its decoded payload does not map to a LuckDraw, count keeps its last
			// value and the message is still sent.
			if(luck != null){
				count = luck.times;
			}
			handler.sendEmptyMessage(1);
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * what 1: count loaded, what 2: draw result
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			// Every message closes the loading dialog first, since both requests open it.
			if (msg.what == 1) {
				show();
			} else if (msg.what == 2) {
				// A failed draw request posts what 2 with no obj, so response is null and only the
				// dialog dismissal happens.
				TotalResponse response = (TotalResponse) msg.obj;
				if (response != null && response.res != null) {
					showMsgDialog(response.res.msg);
					if (response.res != null && response.res.st != null
							&& response.res.st.equals("1")) {
						// Counts down locally instead of querying again. With count "3", a success
						// stores "2", and the tip reads the gift_remain text followed by 2.
						count = (Integer.parseInt(count) - 1) + "";
						show();
					}
				}
			}
		};
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.title_right_btn:
				refresh();
				break;
			default:
				break;
			}
		}
	};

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

	@Override
	protected void initialize() {
		setContentView(R.layout.luck_draw_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				listener, R.drawable.refresh_btn,
				"刷新", listener,  "抽奖");
		tipView = (TextView) findViewById(R.id.luck_draw_count_tv);
		gridView = (GridView) findViewById(R.id.gife_gridview);
		// All nine tiles run the same draw; the tapped position is not used.
		gridView.setAdapter(new GridViewAdapter(this, initGridViewData()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				luckDraw();
			}
		});
		getCount();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void getCount() {
		// The request is sent before the dialog is shown; the handler dismisses it when either
		// callback posts message 1.
		queryLuckDrawCount();
		showLoadingDialog();
	}

	private void queryLuckDrawCount() {
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		getApp().request("00019", para, callback);
	}

	private void luckDraw() {
		int totalCount = 0;
		try {
			// A count that is not a number is treated as 0, so no request is sent and the used-up
			// message appears instead.
			totalCount = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (totalCount > 0) {
			Para para = new Para();
			para.trainid = getApp().getUserInfo().Tranid;
			para.caller = getApp().getUserInfo().caller;
			getApp().request("10009", para, new ICallBack() {
				@Override
				public void call(String str) {
					super.call(str);
					TotalResponse response = getApp().getObject(jsonStr,
							TotalResponse.class);
					handler.sendMessage(handler.obtainMessage(2, response));
				}

				@Override
				public void error() {
					handler.sendEmptyMessage(2);
				}
			});
			showLoadingDialog();
		} else {
			showMsgDialog("抽奖次数已用尽");
		}
	}

	private void show() {
		tipView.setText(getString(R.string.gift_remain) + count);
	}

	private void refresh() {
		getCount();
	}

	/**
	 * Builds nine placeholder entries with only classname set, named 礼包1 to 礼包9.
	 */
	private ArrayList<GoodList> initGridViewData() {
		ArrayList<GoodList> data = new ArrayList<GoodList>();
		GoodList good = new GoodList();
		good.classname = "礼包1";
		data.add(good);

		GoodList good1 = new GoodList();
		good1.classname = "礼包2";
		data.add(good1);

		GoodList good2 = new GoodList();
		good2.classname = "礼包3";
		data.add(good2);

		GoodList good3 = new GoodList();
		good3.classname = "礼包4";
		data.add(good3);

		GoodList good4 = new GoodList();
		good4.classname = "礼包5";
		data.add(good4);

		GoodList good5 = new GoodList();
		good5.classname = "礼包6";
		data.add(good5);

		GoodList good6 = new GoodList();
		good6.classname = "礼包7";
		data.add(good6);

		GoodList good7 = new GoodList();
		good7.classname = "礼包8";
		data.add(good7);

		GoodList good8 = new GoodList();
		good8.classname = "礼包9";
		data.add(good8);
		return data;
	}
}
