/*
 * Registers a new account. The user first asks for an SMS verification code; that sends request
 * "00021" and starts a 60-second countdown on the verify button. Submitting runs isValid, which
 * copies the form into the num, pass, email and recommend fields. register then sends request
 * "00002" with those fields and the code. The reply goes through a Handler. On status "1" the
 * decoded UserInfo and the entered credentials are stored in the app and in preferences, then
 * HomeActivity opens and this screen finishes.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.UserInfo;
import com.e.web.weibo.TextUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.util.JsonUtil;
import com.soldanix.util.Validator;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	Button registerButton;
	/**
	 * Written by isValid and read later by register, the reply handler and saveInfo, so isValid
	 * must run before register.
	 */
	String num, pass, email, recommend;
	private Button verifyBtn;
	private EditText vetifyEdit;
	private YCApp app;
	/**
	 * Message code that marks the registration reply in handler.
	 */
	private final int register = 1001;

	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.register_btn:
				if (isValid()) {
					register();
					// The dialog opens after the request is sent and is dismissed only by handler.
					showLoadingDialog();
				}
				break;

			case R.id.register_verify:
				getVerify();
				break;
			}
		}

	};
	private int seconds = 0;
	// counts down on the verify button once per second
	private Handler secondsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Starting from 60 it shows "60", "59" … "0", one per second. At -1 the count resets
			// to 60, the label is restored and the button can be clicked again.
			verifyBtn.setText(seconds + "");
			seconds--;
			if (seconds >= 0) {
				secondsHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				seconds = 60;
				verifyBtn.setText("获取验证码");
				verifyBtn.setClickable(true);
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.register_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				onClickListener, 0, "", null, getString(R.string.register));
		registerButton = (Button) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(onClickListener);
		vetifyEdit = (EditText) findViewById(R.id.register_vetify_et);
		verifyBtn = (Button) findViewById(R.id.register_verify);
		verifyBtn.setOnClickListener(onClickListener);
		app = (YCApp) getApplication();
	}

	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {
	}

	private void getVerify() {
		String phoneNum = ((EditText) findViewById(R.id.register_phone_num_et))
				.getText().toString().trim();
		// The empty check comes before the format check, so each case gets its own toast.
		if (TextUtil.isEmpty(phoneNum)) {
			showToast(getString(R.string.register_input_phone_num));
			
		}else if(!Validator.isMobileNO(phoneNum)){
			showToast("请输入正确的手机号码");
		}
		else {
			Para para = new Para();
			para.caller = phoneNum;
			app.request("00021", para, verifyCallback);
			// The toast and countdown start as soon as the request is sent, before any reply; the
			// reply's own message comes later through verifyHandler.
			showToast("验证码已发送，请注意查收");
			seconds = 60;
			verifyBtn.setClickable(false);
			secondsHandler.sendEmptyMessage(0);
		}
	}

	private ICallBack verifyCallback = new ICallBack() {
		@Override
		public void call(String str) {
			super.call(str);
			TotalResponse response = JsonUtil
					.parseJson(jsonStr, TotalResponse.class);
			// The response may be null, and verifyHandler checks for that before showing res.msg.
			verifyHandler.sendMessage(verifyHandler.obtainMessage(
					0, response));
		}
	};
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TotalResponse resp = (TotalResponse) msg.obj;
			if (resp != null && resp.res != null) {
				showToast(resp.res.msg);
			}
		}
	};

	private void register() {
		// The verification code is trimmed, but the other four fields are sent as typed.
		Para para = new Para(num, pass, email, recommend, "");
		para.vcode = vetifyEdit.getText().toString().trim();
		app.request("00002", para, _callback);
	}

	private ICallBack _callback = new ICallBack() {
		public void call(String string) {
			super.call(string);
			TotalResponse response = JsonUtil.parseJson(jsonStr,
					TotalResponse.class);
			handler.sendMessage(handler.obtainMessage(register, response));
		};
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == register) {
				dimissLoadingDialog();
				TotalResponse response = (TotalResponse) msg.obj;
				if (response != null && response.res != null) {
					showToast(response.res.msg);
					// Any status other than "1" only shows the server's message.
					if (response.res.st.equals("1")) {
						String jsonStr = app.decode(response.inf);
						UserInfo userinfo = app.getObject(jsonStr,
								UserInfo.class);
						if (userinfo != null) {
							// The decoded user info receives the entered number and password
							// before it is stored.
							userinfo.caller = num;
							userinfo.pwd = pass;
							app.setUserInfo(userinfo);
							app.setGoodList(userinfo.goodlist);
							// Saves caller, ppwd and flag="true" to the app preferences.
							saveInfo();
							go2Activity(HomeActivity.class);
							finish();
						}

					}
				}

			}

		}

	};

	/**
	 * All four fields are read first. The checks then run in this order: empty number, empty code,
	 * empty password, empty email, number format, password rule, email format. The first failure
	 * shows a toast and returns false. For example, " ab12c " trims to length 5 and is rejected as
	 * too short.
	 */
	private boolean isValid() {
		this.num = ((EditText) findViewById(R.id.register_phone_num_et))
				.getText().toString();
		this.pass = ((EditText) findViewById(R.id.register_pwd_et)).getText()
				.toString();
		this.email = ((EditText) findViewById(R.id.register_email_et))
				.getText().toString();
		this.recommend = ((EditText) findViewById(R.id.register_recommend_num_et))
				.getText().toString();
		if (Validator.isEmpty(this.num)) {
			showToast(getString(R.string.register_input_phone_num));
			return false;
		}
		
		String s = vetifyEdit.getText().toString().trim();
		if (TextUtil.isEmpty(s)) {
			showToast("请输入短信验证码");
			return false;
		}
		if (Validator.isEmpty(this.pass)) {
			showToast(getString(R.string.register_input_pwd));
			return false;
		}
		if (Validator.isEmpty(this.email)) {
			showToast(getString(R.string.login_email_hint));
			return false;
		}
		if (!Validator.isMobileNO(this.num)) {
			showToast("请输入正确的手机号码");
			return false;
		}
		if(Validator.isContainsSpecialCharacters(this.pass)||this.pass.trim().length()<6){
			showToast("密码格式不正确");
			return false;
		}
		if (!Validator.isEmail(this.email)) {
			showToast("请输入正确的邮箱地址");
			return false;
		} 
		
		return true;
	}

	private void saveInfo() {
		app.setPreferences("caller", this.num, this);
		app.setPreferences("ppwd", this.pass, this);
		app.setPreferences("flag", "true", this);

	}

	/**
	 * Left empty, so groupManager is never set here; this screen closes with finish().
	 */
	@Override
	public void setActivityGroup(HomeActivity group) {
	}
}
