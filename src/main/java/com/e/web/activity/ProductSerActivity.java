/*
 * Lists the current services in an XListView and loads further pages of recs rows with request
 * code "00010" when the user pulls to load more. initialize fetches the first page. The callback
 * appends each page to list, records its size in select and posts 1. The handler then closes the
 * dialog, ends load-more, rebuilds the adapter and scrolls to the first new row. The footer
 * decides whether more can be loaded, and refresh starts again from the first page.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.ProductSer;
import com.e.web.model.ProductsSerList;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.ProductSerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前服务
 *
 */
@SuppressLint("HandlerLeak")
public class ProductSerActivity extends BaseActivity {
	public static final String TAG = "productser";
	private XListView listView;
	private YCApp app;
	private List<ProductSer> list;
	private ProductSerAdapter adapter;
	/**
	 * 1-based first row of the next request; onLoadMore advances it by recs, giving 1, 11, 21.
	 */
	private int stidx = 1;
	private int recs = 10;
	/**
	 * Number of rows in the last reply. initListView scrolls to list.size()-select, the first new
	 * row: 20 rows after a page of 10 gives position 10.
	 */
	private int select = 0;

	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse res = app.getObject(jsonStr, TotalResponse.class);
			String info = res == null ? null : app.decode(res.inf);
			ProductsSerList serList = app.getObject(info, ProductsSerList.class);
			// If the reply cannot be parsed, temp stays empty, nothing is added and select keeps
			// its previous value.
			List<ProductSer> temp = new ArrayList<ProductSer>();
			if (serList != null) {
				temp = serList.services;
				if (temp != null) {
					select=temp.size();
				}
			}
			if (temp != null) {
				if (list == null) {
					list = new ArrayList<ProductSer>();
				}
				list.addAll(temp);
			}
			handler.sendEmptyMessage(1);
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(1);
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				// Called on success and error alike, so the load-more footer always stops.
				listView.stopLoadMore();
				initListView();
			}
		}
	};
	private XListView.IXListViewListener xlListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			stidx += recs;
			queryProductSer();
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener,
				R.drawable.refresh_btn, "刷新", listener,
				getString(R.string.current_product_req));
		listView = (XListView) findViewById(R.id.product_reg_list);
		// onRefresh does nothing; the title's right button refreshes instead.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(xlListener);
		list = new ArrayList<ProductSer>();
		app = (YCApp) getApplication();
		getProductSer();
	}

	@Override
	protected void recycle() {
		list = null;
		adapter = null;
	}

	@Override
	protected void resume() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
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
			case R.id.title_right_btn:
				refresh();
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

	private void getProductSer() {
		queryProductSer();
		showLoadingDialog();
	}

	private void initListView() {
		// A new adapter is built over the whole list on each reply.
		adapter = new ProductSerAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelection(list.size()-select);
		setListViewFooter(list, adapter);
	}

	// more can be loaded only while the list fills whole pages of 10
	private void setListViewFooter(List<ProductSer> list,
			ProductSerAdapter adapter) {
		// A last page of exactly recs rows still leaves loading on. The next load then adds nothing
		// (select 0) and turns it off.
		if (list.size() != 0 && adapter.getCount() % recs == 0 && select != 0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	private void queryProductSer() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		app.request("00010", para, stidx + "", recs + "", callback);
	}
	
	private void refresh() {
		stidx=1;
		// The list is cleared in place; the view is rebuilt when the reply arrives.
		list.clear();
		getProductSer();
	}
}
