/*
 * Lists downloadable software and lets the user open details, refresh the list, or download an
 * item. resume uses the list cached on YCApp when there is one; otherwise it queries the server,
 * and the callback stores the parsed list on YCApp and posts message 1 so the handler builds
 * ProgramListviewAdapter. Tapping a row puts its softid into the static AppDetailsActivity.softid
 * and navigates there, where the same cached list is searched. download(index) fetches the
 * download path for an adapter item, and AppHelper reports through the handler with codes 100 and
 * 101, while 2 signals that a download has started.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.download.ImageLoader;
import com.e.web.model.DownloadPath;
import com.e.web.model.JsonResponse;
import com.e.web.model.Para;
import com.e.web.model.SoftWare;
import com.e.web.model.TotalResponse;
import com.soldanix.util.AppHelper;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;
import com.soldanix.view.adapter.ProgramListviewAdapter;

import java.io.File;
import java.util.List;

@SuppressLint("HandlerLeak") public class AppDownloadActivity extends BaseActivity{

	public static final String TAG = "download";
	
	private List<SoftWare> list;
	
	/**app列表*/
	private ListView listView;
	
	/** 包裹app列表listView的布局容器 */
	private LinearLayout container;
	
	/** 应用信息汇总按钮 */
	private Button downloadShowBtn;
	
	private YCApp app;
	
	private AppHelper appHelper;
	
	private ProgramListviewAdapter adapter;
	
	private ImageLoader loader;
	
	/**
	 * Stores the parsed list on the app as well as locally so AppDetailsActivity can look entries
	 * up by softid. A null parse leaves the app cache untouched.
	 */
	private ICallBack callback = new ICallBack(){

		@Override
		public void call(String strBack) {
			super.call(strBack);
			JsonResponse response = getApp().getResponse(jsonStr);
			String info = response.getInf();
			list = getApp().getSoftWares(info);
			if(list != null)
				app.setSoftWareList(list);
			handler.sendEmptyMessage(1);
		}
		
	};
	
	/**
	 * Codes: 1 means the list is ready, 100 means the download finished and obj is the file name,
	 * 101 means the download failed, and 2 means the download has started. Every message also
	 * dismisses the loading dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if(msg.what == 1){
				initListView();
			}else if(msg.what == 100){
				appHelper.install(AppDownloadActivity.this, new FileOperator().getAPPDIR(), (String)msg.obj);
			}else if(msg.what == 101){
				showToast("下载失败!");
			}else if(msg.what == 2){
				showToast("正在下载该软件……");
			}
		};
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) { 
            switch (v.getId()) {  
            case R.id.title_left_btn:
            	groupManager.finishActivity(TAG);
            	break;
            case R.id.title_right_btn: //刷新功能
            	refresh();
            	break;
            case R.id.program_summary_btn: //应用信息汇总
            	groupManager.go2Activity(TAG, DownloadShowsActivity.class);
            	break;
            }  
        }  
    };
	
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes list directly, which matches the adapter because initListView
			// builds it from the same list.
			AppDetailsActivity.softid = list.get(position).getSoftid();
			groupManager.go2Activity(AppDetailsActivity.TAG,
					AppDetailsActivity.class);
		}
	};

    @Override
    public void setActivityGroup(HomeActivity activityGroupHome) {
        this.groupManager = activityGroupHome;
    }
	
	@Override
	protected void initialize() {
		
		setContentView(R.layout.program_download_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, R.drawable.refresh_btn, 
				"刷新", listener, getString(R.string.downloads_task_title));
		container = (LinearLayout) findViewById(R.id.app_list_layout);
		// The ListView is inflated from its own layout and added to the container by hand.
		listView = (ListView) getLayoutInflater().inflate(R.layout.main_listview_layout, null);
		downloadShowBtn = (Button) findViewById(R.id.program_summary_btn);
		downloadShowBtn.setOnClickListener(listener);
		container.addView(listView);
		
		listView.setOnItemClickListener(onItemClickListener);
		app = (YCApp)getApplication();
		
		loader = new ImageLoader(this);
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}

	private AppHelper.DownloadFinishListener downloadFinishListener = new AppHelper.DownloadFinishListener(){

		public void downfinish(String filename, boolean result) {
			if(result){
				handler.sendMessage(handler.obtainMessage(100, filename));
			}else {
				handler.sendEmptyMessage(101);
			}
		}
		
	};
	
	/**
	 * 下载列表中指定位置的软件
	 * @param index
	 */
	public void download(int index) {
		// index is an adapter position. The callback reads adapter.getItem(index) again for the
		// file name, so the adapter must still hold that item when the response arrives.
		appHelper = new AppHelper();
		appHelper.setDownloadFinish(downloadFinishListener);
        Para para = new Para();
        para.trainid = app.getUserInfo().Tranid;
        para.caller  = app.getUserInfo().caller;
        para.softid = ((SoftWare) adapter.getItem(index)).getSoftid();
        app.request("10007", para, new ICallBack(){

			@Override
			public void call(String strBack) {
				super.call(strBack);
				TotalResponse response = app.getObject(jsonStr, TotalResponse.class);
				
				DownloadPath path = app.getObject(app.decode(response.inf), DownloadPath.class);
				handler.sendEmptyMessage(2);
				if(path != null && path.Softpath != null){
					
					String url = path.Softpath;
					appHelper.download(url, new FileOperator().getAPPDIR(), new File(((SoftWare) adapter.getItem(index)).getSoftname()+".apk").getName());
				}
			}
        	
        });
        showLoadingDialog();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView(){
		if (list != null) {
			adapter = new ProgramListviewAdapter(this, loader, list);
			listView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * 查询软件列表
	 */
	private void querySoftWares(){
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller=app.getUserInfo().caller;
		app.request("00016", para, callback);
	}
	
	/**
	 * Prefers the app-wide cache. When that is null, list keeps its own value, which is null after
	 * recycle.
	 */
	private List<SoftWare> getSoftWareList(){
    	if( app.getSoftWareList() != null ){
    		list = app.getSoftWareList();
    	}
		return  list;
	}

	@Override
	protected void recycle() {
		// After this, the next resume refetches from the server unless the app cache still holds a
		// list.
		list = null;
		loader.stopThread();
	}

	@Override
	protected void resume() {
		getSoftWareList();
		if(list != null){
			initListView();
		}else{
			querySoftWares();
			showLoadingDialog();
		}
	}
	/**
	 * Clearing the app cache means screens that read it see no list until the callback stores the
	 * fresh one.
	 */
	private void refresh() {
		querySoftWares();
		app.setSoftWareList(null);
		showLoadingDialog();
	}
}
