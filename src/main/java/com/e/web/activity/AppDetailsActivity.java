/*
 * Shows details for one software entry and lets the user download and install it. The entry is
 * identified by the static softid, which is set before navigating here; resume looks it up in the
 * app's cached software list, fills the text views and lays out screenshots. The download button
 * asks the server for a download path, and AppHelper saves the file into the app directory. Its
 * finish listener posts to callBackHandler, which installs the file (what 0) or shows a failure
 * toast (1); what 2 reports that the download has started. The back key and the title back button
 * close this page through groupManager.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e.web.R;
import com.e.web.download.ImageLoader;
import com.e.web.model.DownloadPath;
import com.e.web.model.Para;
import com.e.web.model.ScreenShot;
import com.e.web.model.SoftWare;
import com.e.web.model.TotalResponse;
import com.soldanix.util.AppHelper;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;

import java.io.File;
import java.util.List;

@SuppressLint("HandlerLeak") public class AppDetailsActivity extends BaseActivity{

	public static final String TAG = "appdetails";
	
	private ImageLoader loader;
	
	private ImageView iconView;
	
	private TextView
		appNameView,    //软件名称
		authorView, 	//软件开发商
		versonView, 	//软件版本
		pubdateView, 	//发布日期
		sizeView,   	//文件大小
		summaryView;	//软件摘要

	/** 软件图片展示布局(动态添加图片) */
	private LinearLayout imagesLayout;
	
	private SoftWare softWare;
	
	private AppHelper appHelper;
	
	/**
	 * Static, so the list screen can assign it before opening this page; only initView reads it.
	 */
	public static String softid;
	
	private View.OnClickListener listener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) { 
            switch (v.getId()) {  
            case R.id.title_left_btn:
            	groupManager.finishActivity(TAG);
            	break;

            case R.id.app_download_btn:
            	querySoftWareUrl();
            	break;
            }  
        }  
    };
    
	@Override
	public void setActivityGroup(HomeActivity activityGroupHome) {
		groupManager = activityGroupHome;
	}

    /**
     * 初始化对象
     */
	@Override
	protected void initialize() {
		setContentView(R.layout.program_detail_layout);
		
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.apply_detail));
		
		iconView = (ImageView) findViewById(R.id.program_iv);//软件图标
		appNameView =    (TextView) findViewById(R.id.app_name_tv); //软件名称
		authorView =     (TextView) findViewById(R.id.app_author_tv); //软件作者
		versonView =     (TextView) findViewById(R.id.app_version_tv); //软件版本号
		pubdateView =    (TextView) findViewById(R.id.app_publishtime_tv); //软件发布时间
		sizeView =      (TextView) findViewById(R.id.app_file_size_tv);  //软件文件大小
		summaryView = (TextView) findViewById(R.id.app_detail_tv);  //软件简介
		imagesLayout = (LinearLayout) findViewById(R.id.app_detail_iv_layout); //图片展示
		loader = new ImageLoader(this);
		
		findViewById(R.id.app_download_btn).setOnClickListener(listener);
		
	}
	
	/**
	 * The back key is consumed (returns true) and closes just this page within the group.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			groupManager.finishActivity(TAG);
		} else {
			state = super.onKeyDown(keyCode, event);
		}

		return state;
	}
	
    private void initView(){
    	// A linear scan in which a later match overwrites an earlier one. With no match, softWare
    	// keeps its old value, which is null after recycle, and the views are left as they were.
    	if(getApp().getSoftWareList() != null && softid != null){
	    	for(int i = 0; i < getApp().getSoftWareList().size(); i++){
	    		if(softid.equals(getApp().getSoftWareList().get(i).getSoftid()))
	    			softWare = getApp().getSoftWareList().get(i);
	    	}
    	}
    	if(softWare != null){
	    	/** 加载软件图标 */
	    	loader.display(softWare.getIcon(), iconView);
	    	
	    	appNameView.setText(softWare.getSoftname());
	    	authorView.setText(getString(R.string.apply_author)+softWare.getAuthor());
	    	versonView.setText(getString(R.string.apply_versions)+softWare.getVersion());
	    	
	    	pubdateView.setText("   "+softWare.getPubdate());
	    	sizeView.setText(softWare.getSize());
	    	summaryView.setText(softWare.getDesc());
	    	
	    	setImageLayout(softWare.getScreenshot());
    	}
	}
    
    /**
     * Removing the old views first stops screenshots from piling up when resume runs again. Each
     * screenshot sits in its own wrapper layout and is sized 150 by 200 dp.
     */
    private void setImageLayout(List<ScreenShot> list){
    	imagesLayout.removeAllViews();
    	for(int i = 0 ; i < list.size(); i++){
    		LinearLayout layout = new LinearLayout(this);
    		ImageView imageView = new ImageView(this);
    		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		imageView.setBackgroundResource(R.drawable.bg3);
    		
    		loader.display(list.get(i).getPic(), imageView);
    		
    		LinearLayout.LayoutParams mParams = 
    			new LinearLayout.LayoutParams(getImageWidth(), getImageHeight());
    		// Margins are 5 dp. The first item gets only a right margin, the last only a left one,
    		// and middle items both, so neighbours are 10 dp apart. With one screenshot the i == 0
    		// branch applies.
    		if(i == 0){
    			mParams.setMargins(0, 0, (int)DensityUtil.dp2Px(this, 5f), 0);
    		}else if( i == list.size()-1){
    			mParams.setMargins((int)DensityUtil.dp2Px(this, 5f), 0, 0, 0);
    		}else{
    			mParams.setMargins((int)DensityUtil.dp2Px(this, 5f), 0,
    					(int)DensityUtil.dp2Px(this, 5f), 0);
    		}
    		imageView.setPadding((int)DensityUtil.dp2Px(this, 5f), (int)DensityUtil.dp2Px(this, 5f),
    				(int)DensityUtil.dp2Px(this, 5f), (int)DensityUtil.dp2Px(this, 5f));
    		layout.addView(imageView, mParams);
    		imagesLayout.addView(layout);
    	}
    }
    
    /**
     * 返回动态添加图片宽度
     */
    private int getImageWidth(){
    	return (int)DensityUtil.dp2Px(this, 150f);
    }

    /**
     * 返回动态添加图片高度
     */
    private int getImageHeight(){
    	return (int)DensityUtil.dp2Px(this, 200f);
    }
	
	@Override
	protected void recycle() {
		softWare = null;
		// Stops the image loader's worker thread along with dropping the displayed entry.
		loader.stopThread();
	}

	@Override
	protected void resume() {
		// Rebuilds the page from softid on every resume and closes any loading dialog left open by
		// an earlier download request.
		initView();
		dimissLoadingDialog();
	}

	/**
	 * Runs install and toast UI work for the download listener and the request callback.
	 */
	private Handler callBackHandler = new Handler(){

		public void handleMessage(Message msg) {
			dimissLoadingDialog();
			super.handleMessage(msg);
			if(msg.what == 0){
				// For what 0, msg.obj carries the downloaded file name passed by downfinish.
				appHelper.install(AppDetailsActivity.this, 
						new FileOperator().getAPPDIR(), (String)msg.obj);
			}else if(msg.what ==1){
				Toast.makeText(AppDetailsActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2){
				showToast("正在下载该软件");
			}
		};
	};
	
	private AppHelper.DownloadFinishListener downloadFinishListener = new AppHelper.DownloadFinishListener(){

		public void downfinish(String filename, boolean result) {
			if(result){
				callBackHandler.sendMessage(callBackHandler.obtainMessage(0, filename));
			}else{
				callBackHandler.sendEmptyMessage(1);
			}
		}
		
	};
	
	/**
	 * 查询软件下载地址并开始下载
	 */
	private void querySoftWareUrl(){
		// Does nothing until an entry with a non-empty id has been resolved. Each tap creates a
		// new AppHelper with its own finish listener.
		if(softWare != null && !TextUtils.isEmpty(softWare.getSoftid())){
			appHelper = new AppHelper();
			appHelper.setDownloadFinish(downloadFinishListener);
	        Para para = new Para();
	        para.trainid = getApp().getUserInfo().Tranid;
	        para.caller  = getApp().getUserInfo().caller;
	        para.softid = softWare.getSoftid();
	        getApp().request("10007", para, new ICallBack(){
	
				@Override
				public void call(String strBack) {
					super.call(strBack);
					TotalResponse response = getApp().getObject(jsonStr, TotalResponse.class);
					
					DownloadPath path = getApp().getObject(getApp().decode(response.inf), DownloadPath.class);
					// Message 2 is sent once the response is parsed, before checking the path, so
					// the in-progress toast appears even when no path comes back.
					callBackHandler.sendEmptyMessage(2);
					if(path != null && path.Softpath != null){
						String url = path.Softpath;
						// File.getName keeps only the last path segment of softname plus ".apk".
						// For example, "a/b" becomes "b.apk".
						appHelper.download(url, new FileOperator().getAPPDIR(), 
								new File(softWare.getSoftname()+".apk").getName());
					}
				}
	        });
	        
	        // Shown after the request is issued; the next message handled by callBackHandler
	        // dismisses it.
	        showLoadingDialog();
		}
    }
}
