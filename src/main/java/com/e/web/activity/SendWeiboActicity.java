/*
 * Lets the user edit and post a text to the weibo service named by `ConfigUtil`'s current setting
 * ("sina", "qq" or "wangyi"). Each `resume` sets the title, fills the editor from the static
 * `content` and runs the service's authorization unless the screen has just returned from an auth
 * result. `onActivityResult` finishes the authorization, or closes the screen on failure. Send
 * results come back through `handler`, which closes the loading dialog and shows a message dialog.
 * Pressing OK in that dialog also closes the screen.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.weibo.ConfigUtil;
import com.e.web.weibo.Oauth2;
import com.e.web.weibo.SinaWeiBo;
import com.e.web.weibo.TencentWeibo;
import com.e.web.weibo.WangYiWeibo;
import com.soldanix.util.Validator;
import com.soldanix.view.ExitDialog;

/**
 * 分享到微博
 */
@SuppressLint("HandlerLeak")
public class SendWeiboActicity extends BaseActivity
{
    public static final String TAG = "sendweibo";

    // 微博分享内容
    public static String content = "";

    private EditText editText;

    // 新浪授权
    private SinaWeiBo sina = new SinaWeiBo();
    // 腾讯授权
    private TencentWeibo qq = TencentWeibo.getInstance();
    // 网易微博
    private WangYiWeibo wy = WangYiWeibo.getInstance();

    /**
     * 是否授权
     */
    public boolean resume = true;

    // 腾讯微博响应码
    private int sendCode = 1000;

    @Override
    public void setActivityGroup(HomeActivity group)
    {
        groupManager = group;
    }

    @Override
    protected void initialize()
    {
        setContentView(R.layout.sendweibo_layout);
        editText = (EditText)findViewById(R.id.weibo_content_ev);
    }

    @Override
    protected void recycle()
    {

    }

    @Override
    protected void resume()
    {
        // 打开此界面，去授权
        setTitle(R.drawable.title_back_btn,
                "返回",
                listener,
                R.drawable.refresh_btn,
                "发表",
                listener,
                getWeiboTitle());
        // Runs before `oauth`, so the editor is filled even while an auth page is opening.
        editText.setText(content);
        oauth();
    }

    /**
     * 信息反馈
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dimissLoadingDialog();
            if (msg.what == 1)
            {
                // Message 1 means success; an optional string in `obj` is placed first, for
                // example obj "abc" gives "abc 分享信息成功". Message 0 means failure. Any other value
                // only closes the loading dialog.
                String str = "";
                if (msg.obj != null)
                {
                    str += (String)msg.obj + " ";
                }
                str += "分享信息成功";
                showDialog(str);
            }
            else if (msg.what == 0)
            {
                String str = "分享失败";
                showDialog(str);
            }
        }

    };

    private void oauth()
    {
        if (resume)
        {
            // 加载 授权页面
            if (ConfigUtil.getInstance().getCurWeibo().equals("sina"))
            {
                sina.author(SendWeiboActicity.this, handler);
            }
            else if (ConfigUtil.getInstance().getCurWeibo().equals("qq"))
            {
                // 腾讯微博授权
                String[] key = qq.getKey(this);
                // Stored Tencent keys are reused only when both parts are non-blank. Otherwise a
                // fresh authorization starts with request code 0.
                if (key[0].trim().length() > 0 && key[1].trim().length() > 0)
                {
                    qq.init(key[0], key[1]);

                }
                else
                {
                    qq.init();
                    qq.startOauth(SendWeiboActicity.this, 0);
                }
            }
            else if (ConfigUtil.getInstance().getCurWeibo().equals("wangyi"))
            {
                String[] key = wy.getKey(SendWeiboActicity.this);
                // NetEase needs all three stored parts to be non-blank before reusing them.
                if (key[0].trim().length() > 0 && key[1].trim().length() > 0
                        && key[2].trim().length() > 0)
                {
                    wy.init(SendWeiboActicity.this, key);
                }
                else
                {
                    wy.startOauth(SendWeiboActicity.this, 0);
                }

            }
        }
        resume = true;
    }

    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {

                case R.id.title_left_btn:
                    groupManager.finishActivity(SendWeiboActicity.TAG);
                    break;

                case R.id.title_right_btn:// 发表微博
                    send();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 分享到 微博
     */
    private void send()
    {
        String msg = editText.getText().toString();
        // Empty input only shows a toast; no loading dialog is shown.
        if (Validator.isEmpty(msg))
        {
            showToast("请输入分享内容");
        }
        else
        {
            // Each branch hands the text to that service's helper along with `handler`, which
            // receives the result message.
            if (ConfigUtil.getInstance().getCurWeibo().equals("sina"))
            {
                // 新浪微博分享
                sina.sendWeibo(handler, msg, YCApp.getLat(), YCApp.getLon());
            }
            else if (ConfigUtil.getInstance().getCurWeibo().equals("qq"))
            {
                // 腾讯微博分享
                qq.startSend(this, handler, msg, 1);
            }
            else if (ConfigUtil.getInstance().getCurWeibo().equals("wangyi"))
            {

            }
            // Shown after any branch runs; it is closed when the handler receives a message.
            showLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means authorization succeeded; any other code closes the screen.
        if (resultCode == 1)
        {// 认证成功，想得到校验码verifier
            resume = false;
            if (ConfigUtil.getInstance().getCurWeibo().equals("qq"))
            {
                // 腾讯微博
                if (data.getExtras().getString("verifier") != null
                        && data.getExtras().getString("verifier").length() > 0)
                {
                    qq.verifi(handler, this, data, sendCode);
                }
                else
                {
                    groupManager.finishActivity(TAG);
                }

            }
            else if (ConfigUtil.getInstance().getCurWeibo().equals("wangyi"))
            {
                // NetEase success is judged by whether `Oauth2` holds an access token, not by the
                // returned intent.
                if (Validator.isEmpty(Oauth2.getInstance().getAccessToken()))
                {
                    showToast("授权失败");
                    groupManager.finishActivity(TAG);
                }
                else
                {
                    // Saves the keys from the returned intent so the next `oauth` can reuse them.
                    wy.setKey(this, data);
                }
            }

        }
        else
        {
            groupManager.finishActivity(TAG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes this screen through the activity group and reports the key as handled.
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
     * 发起对话框
     */
    private void showDialog(String msg)
    {
        ExitDialog.Builder builder = new ExitDialog.Builder(SendWeiboActicity.this);
        builder.setMessage(msg);
        builder.setPositiveText("确定");
        // OK closes both the dialog and the screen, so every send result ends the sharing screen.
        builder.setPositiveButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                groupManager.finishActivity(TAG);
            }
        });
        ExitDialog dialog = builder.create();
        dialog.show();
    }

    // 返回当前微博名称
    private String getWeiboTitle()
    {
        // Any setting other than the three known names is titled "搜狐微博".
        return  ConfigUtil.getInstance().getCurWeibo().equals("sina") ? "新浪微博"
                : ConfigUtil.getInstance().getCurWeibo().equals("qq") ? "腾讯微博"
                        : ConfigUtil.getInstance().getCurWeibo().equals("wangyi") ? "网易微博"
                                : "搜狐微博";
    }

}
