/*
 * Lets a user claim bonus coins to a QQ account. On start it queries the balance (request 00012)
 * under a loading dialog, and the handler shows the result. The amount field opens a dropdown of
 * preset values, and submit checks the amount and two matching QQ entries before sending request
 * 10003. Both replies end in the handler under separate message codes, 1 for the balance and 2 for
 * the claim, and the balance field is shared state that both read and write.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Account;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;

@SuppressLint("HandlerLeak")
public class FreeAccountActivity extends BaseActivity {
	public static final String TAG = "freeaccount";
	private EditText accountText;
	private Button submitBtn;
	private EditText qqText;
	private EditText qqcText;
	private TextView numText;

	/**
	 * Kept as a decimal string because it is both displayed and parsed for subtraction after a
	 * successful claim.
	 */
	private String balance = "0";

	private YCApp app;

	private PopupWindow win;

	private ICallBack callback = new ICallBack() {
		public void call(String result) {
			super.call(result);
			TotalResponse res = app.getObject(jsonStr, TotalResponse.class);
			String info = app.decode(res.inf);
			Account account = app.getObject(info, Account.class);
			// If the decoded account is null, the previous balance is kept; a blank value becomes
			// "0". Message 1 is sent in every case so the loading dialog closes.
			if (account != null) {
				if (account.account != null && !account.account.trim().equals("")) {
					balance = account.account;
				} else {
					balance = "0";
				}
			}
			handler.sendEmptyMessage(1);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				numText.setText("账户余额：" + balance + " 个");
			} else if (msg.what == 2) {
				TotalResponse res = (TotalResponse) msg.obj;
				if (res != null) {
					if (res.res.st.equals("1")) {
						// The balance is updated locally instead of being queried again: a balance
						// of "50" with an amount of "10" becomes "40".
						balance = (Integer.parseInt(balance) - Integer.parseInt(accountText.getText().toString())) + "";
						numText.setText("账户余额：" + balance + " 个");
						showMsgDialog("领取赠币成功");
					} else {
						showMsgDialog(res.res.msg);
					}
				}
			}
		};
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the amount field opens the preset list just below it, shifted up 3
			// pixels. Returning false lets the field handle the touch as well.
			win.showAsDropDown(accountText, 0, -3);
			return false;
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity("freeaccount");
				break;
			// The popup's preset buttons share this listener, which createPopupWindow registers on
			// them.
			case R.id.pull_down_4_btn:
			case R.id.pull_down_5_btn:
			case R.id.pull_down_6_btn:
				setAccountChose(v.getId());
				break;
			case R.id.exchange_submit_btn:
				if (isValid()) {
					submit();
					showLoadingDialog();
				}
				break;
			}
		}

	};

	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.exchange_account_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.give_money_account));
		// The popup is built before the amount field gets the touch listener that shows it.
		// getBalance runs last because queryBalance needs app.
		createPopupWindow();
		submitBtn = (Button) findViewById(R.id.exchange_submit_btn);
		submitBtn.setOnClickListener(listener);

		numText = (TextView) findViewById(R.id.rechagne_title_tv);
		accountText = (EditText) findViewById(R.id.rechange_qq_count_spinner);
		accountText.setText("10");
		qqText = (EditText) findViewById(R.id.rechange_qq_num_et1);
		qqcText = (EditText) findViewById(R.id.rechange_qq_num_et2);
		accountText.setOnTouchListener(onTouchListener);
		app = (YCApp) getApplication();
		getBalance();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity("freeaccount");
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private void getBalance() {
		queryBalance();
		// The loading dialog is closed by the handler when callback sends message 1.
		showLoadingDialog();
	}

	private void queryBalance() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		app.request("00012", para, callback);
	}

	/**
	 * Checks run in order: amount, first QQ entry, second QQ entry, then equality of the two. Only
	 * the first failure is shown.
	 */
	private boolean isValid() {
		boolean res = false;
		String qq1 = qqText.getText().toString();
		String qq2 = qqcText.getText().toString();
		if (Validator.isEmpty(accountText.getText().toString())) {
			showToast("请选择Q币兑换数量");
		} else if (Validator.isEmpty(qq1)) {
			showToast("请输入兑换的QQ号码");
		} else if (Validator.isEmpty(qq2)) {
			showToast("请再次输入兑换的QQ号码");
		} else if (!qq2.equals(qq1)) {
			showToast("两次输入兑换的QQ号码不一致");
		} else {
			res = true;
		}
		return res;
	}

	@Override
	protected void recycle() {
	}

	@Override
	protected void resume() {
	}

	private void setAccountChose(int id) {
		View layout = getLayoutInflater().inflate(R.layout.pull_down_layout, null);
		// The label is read from a freshly inflated copy of the dropdown layout, so the amount is
		// the button's text as defined in that layout.
		Button btn = (Button) layout.findViewById(id);
		String num = btn.getText().toString();
		accountText.setText(num);
		win.dismiss();
	}

	private void submit() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		// After isValid both QQ fields hold the same text, so sending the confirmation field gives
		// the same value.
		para.qqacc = qqcText.getText().toString();
		para.amount = accountText.getText().toString();
		app.request("10003", para, new ICallBack() {
			public void call(String result) {
				super.call(result);
				TotalResponse res = app.getObject(jsonStr, TotalResponse.class);
				handler.sendMessage(handler.obtainMessage(2, res));
			}
		});
	}

	private void createPopupWindow() {
		View layout = getLayoutInflater().inflate(R.layout.pull_down_layout, null);
		// The popup is the full display width, 300 pixels high and focusable; the background
		// drawable lets it close on touches outside it.
		win = new PopupWindow(layout, DensityUtil.getDisPlayWidth(this), 300, true);
		win.setBackgroundDrawable(new BitmapDrawable());
		Button btn1 = (Button) layout.findViewById(R.id.pull_down_4_btn);
		Button btn2 = (Button) layout.findViewById(R.id.pull_down_5_btn);
		Button btn3 = (Button) layout.findViewById(R.id.pull_down_6_btn);
		btn1.setOnClickListener(listener);
		btn2.setOnClickListener(listener);
		btn3.setOnClickListener(listener);
	}
}
