/*
 * Runs a timed quiz: it loads questions from the app cache or from service "00017", shows them in
 * a list and starts a ten-minute countdown thread. The adapter records choices through answer and
 * reads them back through getAid, into a list holding one Ans per question. Submitting stops the
 * countdown and sends the answers with the elapsed time to service "10008". Network callbacks and
 * the timer thread reach the UI only through the handler, using what 1 for questions loaded, 2 for
 * submit reply and 3 for a timer tick.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.Ans;
import com.e.web.model.Para;
import com.e.web.model.Question;
import com.e.web.model.QuestionResponse;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.ExitDialog;
import com.soldanix.view.adapter.AnswerAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SoletrarActivity extends BaseActivity {
	public static final String TAG = "soletrar";
	
	private ExitDialog dialog;
	private Button button;
	/**
	 * Last countdown text written by the timer thread and read by the handler on message 3.
	 */
	private String time;
	private ListView listView;
	private TextView timerView;
	private Thread mThread;
	private List<Question> questions;
	private List<Ans> list;
	/**
	 * Start time of the countdown, set by the timer thread after its first second; submitAnswers
	 * measures the duration from it.
	 */
	private long currentTime;
	
	@Override
	public void setActivityGroup(HomeActivity activityGroup) {
		this.groupManager = activityGroup;
	}
	
	@Override
	protected void initialize() {
		setContentView(R.layout.answer_game_layout);
		this.setTitle(R.drawable.title_back_btn, "返回", listener, R.drawable.refresh_btn, "提交", 
				listener, getString(R.string.story_answer_limit_time));
		
		listView = (ListView) findViewById(R.id.answer_list);
		button = (Button) findViewById(R.id.story_check_btn);
		button.setOnClickListener(listener);
		timerView = (TextView) findViewById(R.id.answer_game_timer);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			groupManager.finishActivity(TAG);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void getQuestions(){
		// Questions cached in the app are reused, so only the first visit costs a request and
		// shows the loading dialog.
		if(getApp().getQuestions() != null){
			questions = getApp().getQuestions().questions;
			setListViewAdapter();
		}else{
			queryQuestions();
			showLoadingDialog();
		}
	}
	
	private ICallBack callback = new ICallBack() {

		@Override
		public void call(String jsonStr) {
			super.call(jsonStr);
			TotalResponse tRes = getApp().getObject(this.jsonStr, TotalResponse.class);
			String jStr = tRes == null ? null : getApp().decode(tRes.inf);
			QuestionResponse qRes = getApp().getObject(jStr, QuestionResponse.class);
			if(qRes != null){
				// Caches only the first response, so later rounds keep the same story and question
				// set.
				if(getApp().getQuestions() == null)
					getApp().setQuestions(qRes);
				questions = qRes.questions;
			}
			// Sent even when parsing failed; the handler then dismisses the loading dialog and
			// shows nothing, as questions stays null.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(1);
		}
	};
	
	private void queryQuestions(){
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		getApp().request("00017", para, callback);
	}
	
	private void setListViewAdapter(){
		if(questions != null){
			// Answers are rebuilt before the adapter, so every round starts with one blank Ans per
			// question.
			createAnswers();
			listView.setAdapter(new AnswerAdapter(this, questions));
			startTime();
		}
	}
	
	private void startTime(){
		mThread = new Thread(new TimerRunnable());
		mThread.setDaemon(true);
		mThread.start();
		// Set after start, which is in time because the thread sleeps a full second before it
		// first reads stop.
		stop = false;
	}
	
	private void stopTime(){
		// Interrupt wakes the thread from a sleep, and stop makes its loop exit on the next check.
		stop = true;
		if(mThread != null) {
			mThread.interrupt();
			// A new round's countdown must not run beside the old one.
			try { mThread.join(); }
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared between the UI thread and the timer thread.
	 */
	private boolean stop = false;
	@Override
	protected void recycle() {
		stopTime();
	}
	
	/**
	 * Each time the page is shown a fresh round starts: answers cleared, countdown from the start.
	 */
	@Override
	protected void resume() {
		// Ends a previous round's thread before getQuestions may start a new one.
		stopTime();
		getQuestions();
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the loading dialog, including timer ticks, when none is
			// shown.
			dimissLoadingDialog();
			if(msg.what == 1)
				setListViewAdapter();
			else if(msg.what == 2){
				// Null when the submit request failed, in which case no dialog is shown.
				TotalResponse tRes = (TotalResponse) msg.obj;
				if(tRes != null){
					// Status "1" means accepted; otherwise a non-empty server message is shown
					// instead, and both dialogs close the page on OK.
					if(tRes.res.st.equals("1"))
						showSuccessDialog("答案提交成功");
					else if(tRes.res.msg != null && tRes.res.msg.length() > 0)
						showSuccessDialog(tRes.res.msg);
				}
			}else if(msg.what == 3){
				timerView.setText("倒计时:"+time);
			}
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.title_left_btn:
					groupManager.finishActivity(TAG);
					break;
				case R.id.title_right_btn:
					submitAnswers();
					break;
				case R.id.story_check_btn:
					showStory();
					break;
			}
		}
	};
	
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private long timeLimit = 10*60*1000;
	/**
	 * Counts down to a fixed deadline instead of summing sleeps, so slow loops do not stretch the
	 * limit.
	 */
	class TimerRunnable implements Runnable{

		public void run() {
			Date date = new Date();
			StringWriter sw = new StringWriter();
			// The writer's own buffer is reused and cleared after each tick, so each format call
			// yields only the current time.
			StringBuffer sb = sw.getBuffer();
			PrintWriter fmt = new PrintWriter(sw);
			try { Thread.sleep(1000); }
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			currentTime = System.currentTimeMillis();
			long deadline = currentTime + timeLimit;
			while(true) {
				long time = deadline - System.currentTimeMillis();
				if (time <= 0) {
					break;
				}
				if (!stop) {
					date.setTime(time);
					// Formats only the minute and second fields of a Date holding the remaining
					// milliseconds.
					fmt.format("%1$tM:%1$tS", date);
					fmt.flush();
					SoletrarActivity.this.time = sb.toString();
					sendMessage();
					sb.setLength(0);
					try {
						// Re-formats about every 6 ms, so the UI thread gets many tick messages
						// per second.
						Thread.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// Written when the deadline passes or the round is stopped; no tick message follows,
			// so the label keeps its last text.
			SoletrarActivity.this.time = "00:00";
		}
		
	}
	
	private void sendMessage(){
		handler.sendEmptyMessage(3);
	}
	
	
	private void showSuccessDialog(String content) {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				groupManager.finishActivity(TAG);
			}
		});
		
		ExitDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showStory(){
		if(getApp().getQuestions() != null){
			if(getApp().getQuestions().story != null){
				// The story dialog is built once and reused on later taps.
				if(dialog == null){
					ExitDialog.Builder builder = new ExitDialog.Builder(this);
					builder.setMessage(getApp().getQuestions().story);
					builder.setPositiveText("确定");
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog = builder.create();
				}
				dialog.show();
			}
		}
	}
	
	private void createAnswers(){
		list = new ArrayList<Ans>();
		for(int i=0;i<questions.size();i++){
			Ans answer = new Ans();
			list.add(answer);
		}
	}
	
	private void submitAnswers(){
		stopTime();
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		// Elapsed milliseconds from the countdown start to submitting, sent as text.
		para.duration = System.currentTimeMillis()-currentTime + "";
		para.ans = list;
		getApp().request("10008", para, new ICallBack(){

			@Override
			public void call(String jsonStr) {
				super.call(jsonStr);
				TotalResponse tRes = getApp().getObject(this.jsonStr, TotalResponse.class);
				handler.sendMessage(handler.obtainMessage(2, tRes));
			}

			@Override
			public void error() {
				handler.sendEmptyMessage(2);
			}
			
		});
		
		showLoadingDialog();
	}
	
	/**
	 * Replaces the blank Ans at questionIndex with the question's qid and the chosen index as
	 * text; questionIndex must be within the list.
	 */
	public void answer(int questionIndex, int answerIndex) {
		Ans answer = new Ans();
		answer.qid = questions.get(questionIndex).qid;
		answer.aid = answerIndex + "";
		list.set(questionIndex, answer);
	}
	
	public String getAid(int questionIndex) {
		return list.get(questionIndex).aid;
	}
	
}
