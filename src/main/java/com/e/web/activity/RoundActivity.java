/*
 * Shows a quiz screen with two tabs chosen by a radio group: a story text with buttons that open
 * the answering and summary screens, and a ranking list. The story comes from the app-wide
 * question cache when present; otherwise request "00017" fetches it. The ranking is fetched
 * through request "00018" each time its tab is chosen or refreshed. Both network callbacks parse
 * the reply and post a message to `handler`. The handler runs on the main thread, closes the
 * loading dialog and then updates the matching view (1 for the story, 2 for the ranking).
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.e.web.R;
import com.e.web.model.Para;
import com.e.web.model.QuestionRanking;
import com.e.web.model.QuestionResponse;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.AlignTextView;
import com.soldanix.view.adapter.RoundAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RoundActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Key under which the activity group tracks this screen; passed to `finishActivity` by the
     * back key and the title's left button.
     */
    public static final String TAG = "round";

    private RelativeLayout buttonLayout;
    private Button begeinBtn;

    private Button showsBtn;

    private LinearLayout storyLayout;
    private LinearLayout rankingLayout;

    /**
     * Latest parsed question reply; set to null by a failed or unparsable reply and by `recycle`.
     */
    private QuestionResponse questions;
    /**
     * Stays null until a ranking reply arrives; `setListViewAdapter` substitutes an empty list so
     * the adapter never receives null.
     */
    private List<QuestionRanking> rankList;

    /**
     * The questions tab; `refresh` reads its checked state to decide whether the story or the
     * ranking is reloaded.
     */
    private RadioButton button;

    private AlignTextView storyTv;

    private ListView roundList;

    @Override
    public void setActivityGroup(HomeActivity group)
    {
        groupManager = group;
    }

    @Override
    protected void initialize()
    {
        setContentView(R.layout.answer_main_layout);
        // Both title buttons share `listener`, which tells them apart by the ids `title_left_btn`
        // and `title_right_btn`.
        setTitle(R.drawable.title_back_btn,
                "返回",
                listener,
                R.drawable.refresh_btn,
                "刷新",
                listener,
                getString(R.string.story_answer_limit_time));
        buttonLayout = (RelativeLayout)findViewById(R.id.answer_game_btn_layout);
        begeinBtn = (Button)findViewById(R.id.begin_to_answer_btn);
        showsBtn = (Button)findViewById(R.id.answer_game_summary_btn);
        begeinBtn.setOnClickListener(listener);
        showsBtn.setOnClickListener(listener);

        storyLayout = (LinearLayout)findViewById(R.id.story_content_layout);
        rankingLayout = (LinearLayout)findViewById(R.id.ranking_listview_layout1);

        RadioGroup gp = (RadioGroup)findViewById(R.id.anser_game_radiogroup);
        gp.setOnCheckedChangeListener(this);

        button = (RadioButton)findViewById(R.id.anser_game_questions_rbn);

        // 文字
        storyTv = (AlignTextView)findViewById(R.id.round_storyTv);

        roundList = (ListView)findViewById(R.id.round_list);
        // The header is added once, before any adapter is set. Older Android versions require
        // headers to be added before `setAdapter`.
        roundList.addHeaderView(this.getLayoutInflater().inflate(R.layout.round_list_header, null));
        // Only the story is loaded at start; the ranking waits until its tab is checked.
        getQuestions();
    }

    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // One listener serves the two game buttons and the two title buttons.
            switch (v.getId())
            {
                case R.id.begin_to_answer_btn:
                    groupManager.go2Activity("soletrar", SoletrarActivity.class);
                    break;

                case R.id.answer_game_summary_btn:
                    groupManager.go2Activity("gameshows", GameShowsActivity.class);
                    break;

                case R.id.title_left_btn:
                    groupManager.finishActivity(TAG);
                    break;

                case R.id.title_right_btn:
                    refresh();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and closes this screen through the activity group instead of the
        // default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            groupManager.finishActivity(TAG);
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * 从缓存拿问题 如果没有 就去请求
     */
    private void getQuestions()
    {
        // On a cache hit the story is shown at once and no dialog appears. On a miss the request
        // is sent and a loading dialog is shown, which the handler closes when message 1 arrives.
        if (getApp().getQuestions() != null)
        {
            questions = getApp().getQuestions();
            setView();
        }
        else
        {
            queryQuestions();
            showLoadingDialog();
        }
    }

    /**
     * 去拿 问题排行
     */
    private void getQuestionRankList()
    {

        // No cache is used here, so every call goes to the network.
        queryQuestionRanking();
        showLoadingDialog();

    }

    private void setListViewAdapter()
    {
        if (rankList == null)
        {
            rankList = new ArrayList<QuestionRanking>();
        }
        // A new adapter is built on each reply. With rankList null, the list shows only the header
        // over an empty adapter.
        roundList.setAdapter(new RoundAdapter(this, rankList));
    }

    private void setView()
    {
        // With no questions (a failed reply) the story keeps its previous text.
        if (questions != null)
        {
            storyTv.setText(questions.story);
        }
    }

    private ICallBack callback = new ICallBack()
    {

        @Override
        public void call(String strBack)
        {
            super.call(strBack);
            // Parses the `jsonStr` field inherited from ICallBack, not the `strBack` parameter.
            TotalResponse res = getApp().getObject(jsonStr, TotalResponse.class);
            // Two-stage parse: the outer envelope, then its `inf` field decoded and parsed as a
            // QuestionResponse. A null at either step leaves `questions` null.
            questions = res == null ? null : getApp().getObject(getApp().decode(res.inf), QuestionResponse.class);
            if (questions != null)
            {
                // The cache is written only when it is empty. `refresh` clears it first, so a
                // refreshed reply replaces the old one.
                if (getApp().getQuestions() == null)
                {
                    getApp().setQuestions(questions);
                }
            }
            handler.sendEmptyMessage(1);
        }

        @Override
        public void error()
        {
            // Errors post the same message as success, so the loading dialog is always closed.
            handler.sendEmptyMessage(1);
        }
    };

    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Runs for every message, so any reply dismisses the dialog before the view update.
            dimissLoadingDialog();
            if (msg.what == 1)
            {
                setView();
            }
            else if (msg.what == 2)
            {
                setListViewAdapter();
            }
        }
    };

    private void queryQuestions()
    {
        Para para = new Para();
        // Both requests send the user's training id and caller; `getUserInfo` must be non-null
        // here.
        para.trainid = getApp().getUserInfo().Tranid;
        para.caller = getApp().getUserInfo().caller;
        getApp().request("00017", para, callback);
    }

    private void queryQuestionRanking()
    {
        Para para = new Para();
        para.trainid = getApp().getUserInfo().Tranid;
        para.caller = getApp().getUserInfo().caller;
        getApp().request("00018", para, new ICallBack()
        {

            @Override
            public void call(String str)
            {
                super.call(str);
                TotalResponse res = getApp().getObject(jsonStr, TotalResponse.class);
                // Same envelope-then-`inf` parse as the question callback. Only `ranklist` is used
                // from it.
                QuestionResponse rs = res == null ? null : getApp().getObject(getApp().decode(res.inf), QuestionResponse.class);
                if (rs != null)
                {
                    // On a failed reply rankList keeps its previous value, so the old ranking is
                    // shown again.
                    rankList = rs.ranklist;
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public void error()
            {
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void refresh()
    {

        // With the questions tab checked, the cache is cleared so `getQuestions` takes the network
        // path.
        if (button.isChecked())
        {
            getApp().setQuestions(null);
            // 去请求问题
            getQuestions();
        }
        else
        {
            // 去请求排行
            getQuestionRankList();
        }
    }

    @Override
    protected void recycle()
    {
        // Drops both loaded replies; the shared question cache in the app is left as it is.
        questions = null;
        rankList = null;
    }

    @Override
    protected void resume()
    {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Switches which layouts are visible. Every switch to the ranking tab sends a new ranking
        // request.
        if (checkedId == R.id.anser_game_questions_rbn)
        {
            storyLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            rankingLayout.setVisibility(View.GONE);
        }
        else if (checkedId == R.id.anser_game_ranking_rbn)
        {
            buttonLayout.setVisibility(View.GONE);
            storyLayout.setVisibility(View.GONE);
            rankingLayout.setVisibility(View.VISIBLE);

            getQuestionRankList();
        }
    }
}
