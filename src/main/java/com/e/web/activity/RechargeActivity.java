/*
 * Pages through the user's recharge orders ten at a time. getRechargeRecords sends request "00007"
 * with a start index and page size. The callback appends the returned orders and records how many
 * arrived in select, then posts GET_RECORD. The handler dismisses the dialog, rebinds the whole
 * list, scrolls to the first new row and decides whether pull-to-load stays on. Each load-more
 * advances stidx by recs, and refresh starts again from index 1.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Order;
import com.e.web.model.Para;
import com.e.web.model.RechargeRecord;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.RechargeAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RechargeActivity extends BaseActivity {

	public static final String TAG = "recharge";
	private XListView listView;
	private RechargeAdapter adapter;
	private List<Order> orderlist;
	private YCApp app;
	/**
	 * Start index of the next page, stepping 1, 11, 21 as load-more adds recs each time.
	 */
	private int stidx = 1;
	private int recs = 10;
	/**
	 * Size of the last non-null page; it is not updated when a reply has no list and is not reset
	 * by refresh.
	 */
	private int select = 0;

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_btn:
				refresh();
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(RechargeActivity.TAG);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initialize() {
		this.setContentView(R.layout.recharge_activity);
		setTitle(R.drawable.title_back_btn, "返回",
				listener, R.drawable.refresh_btn, "刷新",
				listener, getString(R.string.recharge_record));
		listView = (XListView) findViewById(R.id.recharge_list);
		listView.setPullRefreshEnable(false);
		// Starts enabled; setListViewFooter switches it on every reply.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(listViewListener);
		orderlist = new ArrayList<Order>();
		app = (YCApp) getApplication();
		getRechargeRecords();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(RechargeActivity.TAG);
		}else{
			 flag = super.onKeyDown( keyCode, event);
		 }
		 return flag;
	}

	private void getRechargeRecords() {
		queryRecord(stidx, recs);
		showLoadingDialog();
	}

	private void queryRecord(int stidx, int recs) {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		app.request("00007", para, stidx + "", recs + "", callback);
	}

	@Override
	protected void resume() {
	}

	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse resp = app.getObject(jsonStr, TotalResponse.class);
			RechargeRecord record = app.getObject(app.decode(resp.inf),
					RechargeRecord.class);
			List<Order> list = null;
			if (record != null) {
				list = record.orderlist;
				if (list != null) {
					select = list.size();
				}
			}
			if (list != null) {
				
				orderlist.addAll(list);
				
			}
			// Sent even when nothing parsed, so the dialog closes and load-more stops.
			handler.sendEmptyMessage(GET_RECORD);

		}
	};

	private static final int GET_RECORD = 001;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			switch (msg.what) {
			case GET_RECORD:
				listView.stopLoadMore();
				initListView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void recycle() {
		orderlist = null;
		adapter = null;
	}

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// Unlike refresh, load-more shows no loading dialog.
			stidx += recs;
			queryRecord(stidx, recs);

		}
	};

	private void initListView() {
		if (orderlist != null) {
			// Rebinds the full list each time. For example, after 10 and then 7 records, size 17
			// minus select 7 gives position 10, the first of the new seven.
			adapter = new RechargeAdapter(this, orderlist);
			listView.setAdapter(adapter);
			// keep the position at the first newly loaded record
			listView.setSelection(orderlist.size()-select);
			setListViewFooter();
		}
	}
	private void setListViewFooter() {
		
		// Loading stays on only for a non-zero multiple of 10: 20 rows keep it, while 17 or 0 rows
		// turn it off.
		if(adapter.getCount()%10==0&&adapter.getCount()!=0){
			listView.setPullLoadEnable(true);
		}else{
			listView.setPullLoadEnable(false);
		}
	}

	private void refresh() {
		stidx = 1;
		// Clearing first makes the reply from index 1 replace the list rather than append to it.
		orderlist.clear();
		queryRecord(stidx, recs);
		showLoadingDialog();
	}

}
