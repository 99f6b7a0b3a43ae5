/*
 * Lets a user request a password reset by phone number and email. The submit button validates both
 * fields, sends request code 20002 through the application's request method and shows a loading
 * dialog. The callback parses the reply and passes it to the handler, which hides the dialog and
 * shows either a confirmation dialog or an error toast. The success and error callbacks post the
 * same message code, so the handler tells them apart only by whether msg.obj is null.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.util.JsonUtil;
import com.soldanix.util.Validator;

@SuppressLint("HandlerLeak")
public class FindPwdActivity extends BaseActivity {
	private Button submitBtn;
	private EditText numeEditText;
	private EditText emailEditText;

	private YCApp app;
	private String num;
	private String email;

	/**
	 * Runs on the handler's thread. A status of "1" opens the confirmation dialog, any other
	 * status shows the server's message, and a null response (posted by error()) shows the network
	 * error toast. When the response exists but its res part is null, only the loading dialog is
	 * dismissed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			TotalResponse res = (TotalResponse) msg.obj;
			if (res != null) {
				if (res.res != null) {
					if (res.res.st.equals("1")) {
						showDialog();
					} else {
						showToast(res.res.msg);
					}
				}
			} else {
				showToast("网络连接错误，请检查网络设置");
			}
		}
	};

	private ICallBack callBack = new ICallBack() {
		public void call(String result) {
			super.call(result);
			// A null parse result reaches the handler as a null msg.obj and is reported as a
			// network error, the same as the error() path.
			TotalResponse res = JsonUtil.parseJson(jsonStr, TotalResponse.class);
			handler.sendMessage(handler.obtainMessage(0, res));
		}

		public void error() {
			handler.sendEmptyMessage(0);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.login_find_btn:
				// 验证输入
				if (isValid()) {
					findPwd();
					showLoadingDialog();
				}
				break;
			}
		};
	};

	@Override
	protected void recycle() {

	}

	@Override
	protected void initialize() {
		setContentView(R.layout.login_findpwd_layout);
		setTitle(R.drawable.title_back_btn, "返回", onClickListener, 0, "", null, getString(R.string.login_find_pwd));
		submitBtn = (Button) findViewById(R.id.login_find_btn);
		numeEditText = (EditText) findViewById(R.id.login_find_phone_num_et);
		emailEditText = (EditText) findViewById(R.id.login_find_email_et);
		submitBtn.setOnClickListener(onClickListener);
		app = (YCApp) getApplication();
	}

	@Override
	protected void resume() {

	}

	private void findPwd() {
		Para para = new Para();
		para.caller = numeEditText.getText().toString();
		para.email = emailEditText.getText().toString();
		// Sends the field text as read at click time; the reply arrives in callBack.
		app.request("20002", para, callBack);
	}

	private void showDialog() {
		com.soldanix.view.ExitDialog.Builder builder = new com.soldanix.view.ExitDialog.Builder(this);
		builder.setMessage("新密码已下发至您手机");
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		com.soldanix.view.ExitDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Checks run in a fixed order: both fields for emptiness, then the phone format, then the
	 * email format. Only the first failure is shown as a toast, so an empty phone with a malformed
	 * email reports only the missing phone.
	 */
	private boolean isValid() {
		boolean res = false;
		num = numeEditText.getText().toString();
		email = emailEditText.getText().toString();
		if (Validator.isEmpty(num)) {
			showToast(getString(R.string.register_input_phone_num));
		} else if (Validator.isEmpty(email)) {
			showToast(getString(R.string.login_email_hint));
		} else if (!Validator.isMobileNO(num)) {
			showToast("请输入正确的手机号码");
		} else if (!Validator.isEmail(email)) {
			showToast("请输入正确的邮箱地址");
		} else {
			res = true;
		}
		return res;
	}

	@Override
	public void setActivityGroup(HomeActivity group) {

	}
}
