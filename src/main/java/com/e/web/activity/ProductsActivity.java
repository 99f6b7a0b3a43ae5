/*
 * Shows a grid of goods with a keyword search. Both the full list and searches use request code
 * "00003", with searchcontent set to the static key. Each successful reply is cached on the app as
 * search goods, and the first one also becomes the cached full list. resume shows the cached
 * search results when key is not blank; otherwise it shows the cached full list or queries the
 * server. Tapping an item passes its first gooddetail id to WriteInfoActivity.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.GoodList;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.UserInfo;
import com.soldanix.util.ICallBack;
import com.soldanix.view.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 * 
 */
@SuppressLint("HandlerLeak")
public class ProductsActivity extends BaseActivity {
	public static final String TAG = "products";
	private GridView gridView;
	private EditText keyText;
	private Button delBtn, searchBtn;
	private YCApp app;
	/**
	 * Static, so the last search text is kept between instances and put back into the edit text by
	 * initialize.
	 */
	private static String key = "";
	private List<GoodList> goodlist;

	/**
	 * 1 rebuilds the grid from goodlist; 0 shows the message carried in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				setGridAdapter();
			} else if (msg.what == 0) {
				showMsgDialog((String) msg.obj);
			}
		};
	};

	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse resp=app.getObject(jsonStr, TotalResponse.class);
			String decode=resp != null ? app.decode(resp.inf) : null;
			// Used when the reply cannot be parsed.
			String msg="搜索失败";
			// Only a status st of "1" counts as success; the decoded inf is then parsed as
			// UserInfo.
			if (resp != null && resp.res.st.equals("1")) {
				
				UserInfo info = app.getObject(decode, UserInfo.class);
				setGoodList(info);
				handler.sendEmptyMessage(1);
			} else {
				if(resp!=null){
					msg=resp.res.msg;
				}
				handler.sendMessage(handler.obtainMessage(0, msg));
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.home_products_layout);
		setTitle(0, "", null, 0, "", null,
				getString(R.string.products_center));
		gridView = (GridView) findViewById(R.id.products_center_gridview);
		gridView.setOnItemClickListener(onItemClickListener);
		keyText = (EditText) findViewById(R.id.search_keyword_et);
		searchBtn = (Button) findViewById(R.id.search_btn);
		delBtn = (Button) findViewById(R.id.search_del_btn);
		searchBtn.setOnClickListener(onClickListener);
		delBtn.setOnClickListener(onClickListener);
		app = (YCApp) getApplication();
		keyText.setText(key);
	}

	@Override
	protected void recycle() {
		goodlist = null;
	}

	@Override
	protected void resume() {
		gridView.setFocusable(true);
		gridView.setSelection(-1);
		keyText.setFocusable(false);
		keyText.setFocusableInTouchMode(true);
		// Cached search results are reused only while a non-blank key is kept.
		if (key.trim().length() > 0 && app.getSearchGoods() != null) {
			setSearchResult();
		} else {
			getProducts();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks to exit instead of closing this screen through groupManager.
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			keyText.setFocusable(false);
			gridView.setFocusable(true);
			// Only the first detail's id is passed. Without details, WriteInfoActivity.id keeps
			// its earlier value, but navigation still happens.
			if (goodlist.get(position).gooddetail!= null
					&& goodlist.get(position).gooddetail.size() > 0) {
				WriteInfoActivity.id = goodlist.get(position).gooddetail
						.get(0).id;
			}
			groupManager.go2Activity("writeinfo",
					WriteInfoActivity.class);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_btn:
				key = keyText.getText().toString();
				// An empty key sends nothing; spaces alone still query.
				if (key.length() > 0) {
					queryGoodList();
				}
				break;
			case R.id.search_del_btn:
				keyText.setText("");
				key = "";
				// Clearing the key shows the cached full list when there is one, or queries with
				// an empty key.
				getProducts();
				break;
			default:
				break;
			}
		}
	};

	private void setSearchResult() {
		if (app.getSearchGoods() != null) {
			goodlist = app.getSearchGoods();
			if (goodlist != null) {
				setGridAdapter();
			}
		}
	}

	private void getProducts() {
		if (app.getGoodLists() != null) {
			goodlist = app.getGoodLists();
		}
		if (goodlist == null) {
			// The query's key is whatever key holds at that moment.
			goodlist = new ArrayList<GoodList>();
			queryGoodList();
		} else {
			setGridAdapter();
		}
	}

	private void queryGoodList() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		para.searchcontent = key;
		app.request("00003", para, callback);
		showLoadingDialog();
	}

	private void setGridAdapter() {
		if (goodlist != null) {
			GridViewAdapter adapter = new GridViewAdapter(this, goodlist);
			gridView.setAdapter(adapter);
		}
	}

	private void setGoodList(UserInfo info) {
		if (info != null) {
			goodlist = info.goodlist;
			// A successful search reply replaces the cached search goods.
			app.setSearchGoods(goodlist);
			// The first successful reply becomes the cached full list, whatever key it used.
			if (app.getGoodLists() == null) {
				app.setGoodList(goodlist);
			}
		}
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}

}
