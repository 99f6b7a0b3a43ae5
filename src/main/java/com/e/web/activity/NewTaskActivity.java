/*
 * Lists newbie tasks and claims a task's reward. Each resume first loads the application's cached
 * list into tasks and then requests a fresh list. The reply is stored both in the tasks field and
 * in the app cache, and the list view is rebuilt from it. A reward claim for a row index marks
 * that task as state "2" on success and refreshes the rows. Both callbacks post to the handler
 * even on error, so the loading dialog closes.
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
import com.e.web.model.Task;
import com.e.web.model.TaskList;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.TaskListViewAdapter;

import java.util.List;

@SuppressLint("HandlerLeak")
public class NewTaskActivity extends BaseActivity {
	
	public static final String TAG="newtask";

	private YCApp app;
	private XListView listView;
	private TaskListViewAdapter adapter;

	/**
	 * Shared by the adapter built in initListView and by getReword, which indexes into it; null
	 * until the cache or a reply fills it.
	 */
	private List<Task> tasks;

	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse response = app.getObject(jsonStr, TotalResponse.class);
			// A null reply or TaskList leaves tasks and the app cache unchanged, but the message is
			// still sent so the dialog closes.
			TaskList taskList = response == null ? null : app.getObject(
					app.decode(response.inf), TaskList.class);
			if (taskList != null) {
				tasks = taskList.tasks;
				app.setTasks(tasks);
			}
			handler.sendEmptyMessage(1);
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * what 1: task list loaded, what 2: reward result
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				// A new adapter is built on each load rather than updating the old one.
				initListView();
			} else if (msg.what == 2) {
				TotalResponse response = (TotalResponse) msg.obj;
				if (response != null && response.res != null) {
					showMsgDialog(response.res.msg);
					if (response.res.st.equals("1")) {
						adapter.notifyDataSetChanged();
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
			default:
				break;
			}
		}
	};

	@Override
	protected void recycle() {
		// Dropped on recycle; the next resume refills tasks from the app cache if one exists.
		tasks = null;
		adapter = null;
	}

	@Override
	protected void resume() {
		// Return value unused; called only to load the cached list into tasks before the query.
		getTasksList();
		queryTasks();
		showLoadingDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				listener, 0, "", null, getString(R.string.newbie_task));
		listView = (XListView) findViewById(R.id.product_reg_list);
		listView.setPullLoadEnable(false);// 不加载更多
		listView.setPullRefreshEnable(false);// 不刷新
		app = ((YCApp) getApplication());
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
	
	private void initListView() {
		adapter = new TaskListViewAdapter(this, getTasksList());
		listView.setAdapter(adapter);
	}

	private void queryTasks() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		app.request("00013", para, callback);
	}

	/**
	 * Takes the cached task list from the application if there is one
	 */
	private List<Task> getTasksList() {
		if (app.getTasks() != null) {
			tasks = app.getTasks();
		}
		return tasks;
	}

	/**
	 * @param index
	 * @Description: Get Reword By TaskID
	 */
	public void getReword(final int index) {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		// index is a position in tasks; a value outside the list's size makes get throw
		// IndexOutOfBoundsException.
		para.taskid = tasks.get(index).taskid;
		app.request("10004", para, new ICallBack() {
			@Override
			public void call(String str) {
				super.call(str);
				TotalResponse response = app.getObject(jsonStr, TotalResponse.class);
				if(response != null && response.res != null && response.res.st.equals("1")){
					// Set before the message is posted, so when the handler calls
					// notifyDataSetChanged the changed state is already in the list.
					tasks.get(index).taskstate="2";
				}
				handler.sendMessage(handler.obtainMessage(2, response));
			}

			@Override
			public void error() {
				handler.sendEmptyMessage(2);
			}
		});
		showLoadingDialog();
	}
}
