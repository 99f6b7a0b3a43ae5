/*
 * Logs a user in with a phone number and password and can remember the credentials. initialize
 * restores the saved number, and when the "flag" preference is "true" it also restores the saved
 * password and the checkbox. The login button validates the fields, sends request "00001" and
 * shows a loading dialog. The callback passes the parsed reply to the handler. On success the
 * handler stores the decoded user info, clears stored data if the account changed, saves
 * preferences, opens HomeActivity and finishes this screen.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.UserInfo;
import com.e.web.weibo.Storage;
import com.soldanix.util.ICallBack;
import com.soldanix.util.JsonUtil;
import com.soldanix.util.Validator;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	EditText numEv;
	EditText passEv;
	CheckBox checkBox;
	Button loginBtn;
	YCApp app;
	/**
	 * num and pass are captured by isValid at click time, and the handler stores these same values
	 * once the reply arrives.
	 */
	String num = "";
	String pass = "";
	/**
	 * Message code for a server reply, kept apart from 0, which signals a network error.
	 */
	private int login = 1000;
	
	@Override
	protected void initialize() {
		setContentView(R.layout.login_layout);
		
		setTitle(0, "", null, 0, "", null, getString(R.string.user_login));
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(onClickListener);
		
		numEv = (EditText)findViewById(R.id.login_phone_num_et);
		passEv = (EditText)findViewById(R.id.login_phone_pwd_et);
		checkBox = (CheckBox)findViewById(R.id.login_remember_cbx);
	
		app = (YCApp)getApplication();
		
		boolean remember = false;
		String flag = app.getPreferences("flag", this);
		// Any stored value other than "true" counts as not remembered.
		if(flag.equals("true")){
			remember = true;
		}
		
		numEv.setText(app.getPreferences("caller", this));
		if(remember){
			checkBox.setChecked(remember);
			// Places the cursor at the end of the restored number.
			numEv.setSelection(numEv.getText().length());
			passEv.setText(app.getPreferences("ppwd", this));
		}
		setBottom();
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		
	}

	private ICallBack callback = new ICallBack(){
    	@Override
    	public void call(String strBack) {
    		super.call(strBack);
    		TotalResponse response = JsonUtil.parseJson(jsonStr, TotalResponse.class);
    		handler.sendMessage(handler.obtainMessage(login, response));
    	}
    	@Override
    	public void error() {
    		super.error();
    		handler.sendEmptyMessage(0);
    	}
    };
    
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		dimissLoadingDialog();
    		if(msg.what == login){
    			TotalResponse response = (TotalResponse)msg.obj;
        		// A null response or missing res only dismisses the loading dialog, with no
        		// message shown.
        		if(response != null && response.res != null){
        			if(response.res.st.equals("1")){
        				String decoded = app.decode(response.inf);
        				UserInfo info = app.getObject(decoded, UserInfo.class);
        				if(info != null){
        					// The decoded info is completed with the credentials the user typed,
        					// so later screens can read caller from it.
        					info.caller = num;
        					info.pwd = pass;
        					app.setUserInfo(info);
        					app.setGoodList(info.goodlist);
        					// clean must run before saveConfig, because it compares num with the
        					// stored caller, which saveConfig overwrites.
        					clean(num);
        					saveConfig();
        					go2Activity(HomeActivity.class);
        					// Finishing removes the login screen, so Back from HomeActivity does
        					// not return to it.
        					finish();
        				}
        			}else{
        				showToast(response.res.msg);
        			}
        		}
    		}else if(msg.what == 0){
    			showToast("网络连接错误，请检查网络设置");
    		}
    	}
    };
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.login_btn:{
					if(isValid()){
						doLogin();
						showLoadingDialog();
					}
				}break;
				case R.id.login_findpwd_btn:
					go2Activity(FindPwdActivity.class);
					break;
				case R.id.login_user_register_btn:
					go2Activity(RegisterActivity.class);
					break;
				case R.id.title_left_btn:
					finish();
					break;
				default:break;
			}
		}
	};
	
	private boolean isValid(){
		boolean success = false;
		num = numEv.getText().toString();
		pass = passEv.getText().toString();
		if(Validator.isEmpty(num)){
			showToast(getString(R.string.register_input_phone_num));
		}else if(Validator.isEmpty(pass)){
			showToast(getString(R.string.register_input_pwd));
		}else{
			success = true;
		}
		return success;
	}
	
	public void doLogin(){
		// Only the number and password are filled in; the other three arguments are empty strings.
		Para para = new Para(num, pass, "","", "");
		app.request("00001", para, callback);
	}
	   
	private void saveConfig(){
		app.setPreferences("caller", num, this);
		// The number is always saved. The password is kept only when the box is checked and is
		// otherwise overwritten with an empty string.
		if(checkBox.isChecked()){
			app.setPreferences("ppwd", pass, this);
			app.setPreferences("flag", "true", this);
		}else{
			app.setPreferences("ppwd", "", this);
			app.setPreferences("flag", "false", this);
		}
	}
	
	// Clears stored data when a different account logs in
	private void clean(String num){
		// Blank or null numbers skip the check, so stored data is cleared only when a non-empty
		// number differs from the saved caller.
		if(num != null && num.trim().length() > 0){
			if(!num.equals(app.getPreferences("caller", this))){
				Storage st = new Storage();
				st.clean(this);
			}
		}
	}
	
	private void setBottom(){
		Button findPwdBtn = (Button)findViewById(R.id.login_findpwd_btn);
		Button userRegBtn = (Button)findViewById(R.id.login_user_register_btn);
		findPwdBtn.setOnClickListener(onClickListener);
		userRegBtn.setOnClickListener(onClickListener);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the exit dialog instead of finishing this screen.
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void recycle() {
		
	}
}
