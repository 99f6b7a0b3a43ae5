/*
 * FAQ and feedback screen. initialize lists the FAQ entries held in the application's user info
 * and wires the submit and back buttons. Submitting non-empty text sends request 10011 with the
 * user's ids and the message and shows the loading dialog. The callback posts message 1 with the
 * parsed response, or an empty message 0 on failure. The handler always closes the loading dialog
 * and shows a message dialog only for message 1 with a non-null res.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.FAQ;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.UserInfo;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;
import com.soldanix.view.adapter.FAQAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FAQActivity extends BaseActivity {
	
	public static final String TAG = "faq";
	private ListView fqaListView = null;
	private EditText msgText;
	private Button feedbackBtn;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.faq_submit_btn:
				if (isValid())
					feedback();
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			}
		}
	};
	
	@Override
	protected void initialize() {
		setContentView(R.layout.faq_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.fqa));
		feedbackBtn = (Button) findViewById(R.id.faq_submit_btn);
		msgText = (EditText) findViewById(R.id.faq_feedback_ev);
		feedbackBtn.setOnClickListener(listener);
		fqaListView = (ListView) findViewById(R.id.faq_list_view);
		// The adapter is built once from data already cached in the user info; no request is made
		// for the FAQ list here.
		fqaListView.setAdapter(new FAQAdapter(this, getFAQList()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)  { 
			groupManager.finishActivity(TAG);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void recycle() {
		
	}

	@Override
	protected void resume() {
		
	}
	
	private List<FAQ> getFAQList() {
		UserInfo info = ((YCApp)getApplication()).getUserInfo();
		// Missing user info or a missing FAQ list gives an empty list, so the adapter never
		// receives null.
		if (info != null && info.faq != null)
			return info.faq;
		else
			return new ArrayList<FAQ>();
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}
	
	private boolean isValid() {
		// Only emptiness, as Validator.isEmpty decides it, is checked; no length limit is applied.
		String msg = msgText.getText().toString();
		if (Validator.isEmpty(msg)) {
			showToast("请输入反馈内容");
			return false;
		}
		return true;
	}
	
	private void feedback() {
		Para req = new Para();
		req.trainid = ((YCApp)getApplication()).getUserInfo().Tranid;
		req.caller = ((YCApp)getApplication()).getUserInfo().caller;
		// The text is read from the field again rather than reused from isValid.
		req.contents = msgText.getText().toString();
		((YCApp)getApplication()).request("10011", req, callback);
		showLoadingDialog();
	}
	
	private ICallBack callback = new ICallBack() {
		
		@Override
		public void call(String strBack) {
			super.call(strBack);
			TotalResponse res = ((YCApp)getApplication()).getObject(jsonStr, TotalResponse.class);
			if (res != null) {
				handler.sendMessage(handler.obtainMessage(1, res));
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(0);
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			// Message 0 (error or unparsable reply) only closes the dialog, so failures show
			// nothing.
			if (msg.what == 1) {
				TotalResponse res = (TotalResponse) msg.obj;
				if (res.res != null) {
					if (res.res.st.equals("1")) {
						showMsgDialog("反馈提交成功！");
					} else {
						showMsgDialog(res.res.msg);
					}
				}
			}
		}
	};

}
