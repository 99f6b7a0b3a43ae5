/*
 * Shows a paged gift list inside the home tab group. The first request is sent from initialize,
 * and each load-more advances the start index and requests the next page. The callback parses each
 * reply and appends it to list, then signals handler, which rebuilds the adapter and decides
 * whether more pages can be loaded. The refresh button clears the list and restarts at index 1,
 * and both back paths close the page through groupManager.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Gift;
import com.e.web.model.GiftList;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.GiftAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品列表
 */
@SuppressLint("HandlerLeak")
public class GiftListActivity extends BaseActivity {

	public static final String TAG = "gifelists";
	private XListView listView;
	private List<Gift> list;
	private GiftAdapter adapter;
	/**
	 * Start index sent with each request; it begins at 1 and grows by recs per load-more, so
	 * successive pages start at 1, 11, 21.
	 */
	private int stidx = 1;
	private int recs = 10;
	private YCApp app;
	/**
	 * Number of items the last non-empty reply added, used to scroll to the first new row; a reply
	 * with no gifts leaves the previous value in place.
	 */
	private int select = 0;

	/**
	 * 请求回调
	 */
	private ICallBack callback = new ICallBack() {
		public void call(String strBack) {
			super.call(strBack);
			
			// The reply is parsed in two steps: first the outer TotalResponse, then its decoded
			// inf field as a GiftList.
			TotalResponse response = app.getObject(jsonStr, TotalResponse.class);
			String info = app.decode(response.inf);

			GiftList lists = app.getObject(info, GiftList.class);
			List<Gift> obj = null;

			if (lists != null) {
				obj = lists.gifts;

				// 记录本次加载的条数，用于定位列表位置
				if (lists.gifts != null) {
					select = obj.size();
				}
			}

			if (obj != null)
				list.addAll(obj);

			// The adapter work is passed to handler, which runs on the thread that created this
			// activity.
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 事件处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dimissLoadingDialog();

			if (msg.what == 1) {
				listView.stopLoadMore();
				initListView();
			}
		}
	};

	/**
	 * 监听事件
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		public void onRefresh() {
		}

		public void onLoadMore() {
			stidx += recs;

			queryGiftList();
		}

	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left_btn: {
				groupManager.finishActivity(TAG);
				break;
			}
			case R.id.title_right_btn: {
				refresh();
				break;
			}
			}
		}
	};

	/**
	 * 设置所属的ActivityGroup
	 */
	@Override
	public void setActivityGroup(HomeActivity groupManager) {
		this.groupManager = groupManager;
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener,
				R.drawable.refresh_btn, "刷新", listener,
				getString(R.string.gift_list));

		listView = (XListView) findViewById(R.id.product_reg_list);

		// 下拉刷新不可用，上拉加载更多可用
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);

		listView.setXListViewListener(xListViewListener);

		list = new ArrayList<Gift>();
		app = (YCApp) getApplication();

		getGifts();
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

	private void getGifts() {
		queryGiftList();
		showLoadingDialog();
	}

	/**
	 * 初始化listView
	 */
	private void initListView() {
		adapter = new GiftAdapter(this, list);
		listView.setAdapter(adapter);
		// Places the view at the first newly added row: after a second page of 10, list.size() is
		// 20 and select is 10, so row 10 is selected.
		listView.setSelection(list.size() - select);
		// 根据数据条数设置是否可加载更多
		setListViewFooter(list, adapter);
	}

	private void setListViewFooter(List<Gift> list, GiftAdapter adapter) {
		// Loading more stays on only when the count is a non-zero multiple of 10, the page size:
		// 20 keeps it on, while 23 or 0 turns it off.
		if (list.size() != 0 && adapter.getCount() % 10 == 0) {
			listView.setPullLoadEnable(true);
		} else {
			// 找不到更多数据
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * 查询礼品信息
	 */
	private void queryGiftList() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;

		app.request("00011", para, stidx + "", recs + "", callback);
	}

	@Override
	protected void recycle() {
		list = null;
		adapter = null;
	}

	@Override
	protected void resume() {
	}

	/**
	 * 刷新礼品列表
	 */
	private void refresh() {
		// Starting again at the first page needs an empty list, or the new reply would be appended
		// after the old rows.
		stidx = 1;
		list.clear();
		getGifts();
	}
}
