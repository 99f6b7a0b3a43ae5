/*
 * Edit form for the user's name, email, QQ account and blog, filled from the Person cached in the
 * app. Submit checks only the email and then sends all four fields with request 10002. On success
 * the cached person is cleared so other screens query it again, and a dialog closes this screen.
 * Views change only in the handler, which the callback posts to.
 */
package com.e.web.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.Person;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;
import com.soldanix.view.ExitDialog;

/**
 * 
 * @ClassName: UserInfoActivity
 * @Description: 用户资料
 * 
 */
public class UserInfoActivity extends BaseActivity {

	public static final String TAG = "userinfo";
	private EditText idText;
	private EditText emailtText;
	private EditText qqtText;
	private EditText weiboText;
	private Button submitBtn;
	private YCApp app;
	private Person person;

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.personal_info_layout);

		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null,
				getString(R.string.user_personal_info));
		idText = (EditText) this.findViewById(R.id.user_info_id_et);
		emailtText = (EditText) this.findViewById(R.id.user_info_email_et);
		qqtText = (EditText) this.findViewById(R.id.user_info_qq_et);
		weiboText = (EditText) this.findViewById(R.id.user_info_weibo_et);
		submitBtn = (Button) this.findViewById(R.id.user_info_submit_btn);
		submitBtn.setOnClickListener(listener);
		app = (YCApp) getApplication();

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.user_info_submit_btn:
				if (isValid()) {
					updateInfo();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Keeps the previously held person when the app cache is empty.
	 */
	private void getPersonInfo() {
		if (app.getPerson() != null) {
			person = app.getPerson();
		}
	}

	/**
	 * Only the first userinfo entry fills the fields; with no profile they keep their current
	 * text.
	 */
	private void initView() {
		if (person != null && person.userinfo != null) {
			idText.setText(person.userinfo.get(0).username);
			emailtText.setText(person.userinfo.get(0).email);
			qqtText.setText(person.userinfo.get(0).bindacc);
			weiboText.setText(person.userinfo.get(0).blog);
		}
	}

	/**
	 * Only the email field is validated: an empty value shows the hint string and a malformed one
	 * shows an error toast.
	 */
	private boolean isValid() {
		boolean ret = false;
		String email = emailtText.getText().toString();
		if (Validator.isEmpty(email)) {
			showToast(getString(R.string.login_email_hint));
		} else if (!Validator.isEmail(email)) {
			showToast("请输入正确的邮箱地址");
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	protected void recycle() {
	}

	@Override
	protected void resume() {
		getPersonInfo();
		initView();
	}

	/**
	 * Sends the same request as UploadActivity's upload, but without an avatar.
	 */
	private void updateInfo() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		para.blog = weiboText.getText().toString();
		para.qqacc = qqtText.getText().toString();
		para.email = emailtText.getText().toString();
		para.username = idText.getText().toString();
		app.request("10002", para, callback);
		showLoadingDialog();
	}

	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse response = app.getObject(jsonStr,
					TotalResponse.class);
			// The reply is posted even when parsing gave null; the handler then only closes the
			// dialog.
			handler.sendMessage(handler.obtainMessage(0, response));
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 0) {
				TotalResponse response = (TotalResponse) msg.obj;
				if (response != null) {
					if (response.res.st.equals("1")) {
						// Clearing the cached person makes UserCenterActivity fetch the edited
						// profile again.
						app.setPerson(null);
						showSuccessDialog();
					} else {
						showToast(response.res.msg);
					}
				}
			}
		};
	};

	private void showSuccessDialog() {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage("信息修改成功");
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				groupManager.finishActivity(TAG);
			}
		});
		ExitDialog dialog = builder.create();
		dialog.show();

	}

}
