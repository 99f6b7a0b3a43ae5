/*
 * Shows the signed-in user's profile header (name, phone, QQ account, ranking, grade icon, avatar)
 * above a menu of seven entries that each open another screen. On every resume the list is rebuilt
 * and the profile is taken from the app cache or fetched with request 00006. The callback decodes
 * the reply, caches the Person in the app and signals the handler, which refreshes the views on
 * the main thread. refreshView retries the query once when no person could be obtained. Tapping
 * the avatar opens UploadActivity, and a pending camera capture there redirects resume to that
 * screen.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.download.ImageLoader;
import com.e.web.model.ItemClickListener;
import com.e.web.model.MoreItem;
import com.e.web.model.Para;
import com.e.web.model.Person;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.adapter.UserInfoAdapter;

import java.util.ArrayList;

/**
 * 
 * 
 * @ClassName: UserCenterActivity
 * 
 * @Description:用户中心
 * 
 */
@SuppressLint("HandlerLeak")
public class UserCenterActivity extends BaseActivity {

  private ListView listView;
  private ImageView headView, gradeView1, gradeView2, gradeView3;
  private TextView nameView, numView, qqView, rankingView;
  private Person person;
  private YCApp app;
  public static final String TAG = "user";
  private ImageLoader loader;
  /** Set once the further query for a reply that yields no person has gone out. */
  private boolean retried;

  @Override
  protected void initialize() {
    setContentView(R.layout.user_center_layout);
    setTitle(0, "", null, 0, "", null, getString(R.string.user_center));
    headView = (ImageView) this.findViewById(R.id.user_info_head_iv);
    nameView = (TextView) this.findViewById(R.id.user_info_name_tv);
    numView = (TextView) this.findViewById(R.id.user_phone_tv);
    qqView = (TextView) this.findViewById(R.id.user_qq_tv);
    headView.setOnClickListener(headClickListener);
    rankingView = (TextView) this.findViewById(R.id.user_rank_tv);
    gradeView1 = (ImageView) this.findViewById(R.id.user_info_grade1_iv);
    gradeView2 = (ImageView) this.findViewById(R.id.user_info_grade2_iv);
    gradeView3 = (ImageView) this.findViewById(R.id.user_info_grade3_iv);
    app = (YCApp) getApplication();
    loader = new ImageLoader(this);
  }

  /**
   * A cached person is shown at once. Otherwise the retry flag is reset so refreshView may query
   * once more, the request is sent and the loading dialog is shown.
   */
  private void getPersonInfo() {
    if (app.getPerson() != null) {
      person = app.getPerson();
      if (person != null) {
        refreshView();
        return;
      }
    }
    retried = false;
    queryUserInfo();
    showLoadingDialog();
  }

  private void queryUserInfo() {
    Para para = new Para();
    para.trainid = app.getUserInfo().Tranid;
    para.caller = app.getUserInfo().caller;
    // The same callback serves both the first query and the retry in refreshView.
    app.request("00006", para, callback);
  }

  /**
   * Parses the reply, decodes its inf field into a Person and caches it in the app; a reply that
   * cannot be parsed yields no person. Views are updated only through the handler. A failed
   * request only closes the loading dialog.
   */
  private ICallBack callback = new ICallBack() {
    @Override
    public void call(String strBack) {
      super.call(strBack);
      TotalResponse response = app.getObject(jsonStr, TotalResponse.class);
      // The inf field is passed through app.decode before it is parsed as a Person; a missing
      // reply leaves info null.
      String info = response != null ? app.decode(response.inf) : null;
      person = app.getObject(info, Person.class);
      // The result is cached even when it is null, so a failed parse means the next resume queries
      // again.
      app.setPerson(person);
      handler.sendEmptyMessage(0);
    }

    @Override
    public void error() {
      handler.sendEmptyMessage(1);
    }
  };

  /**
   * A what of 0 follows a reply and refreshes the views; 1 follows a failed request and only
   * closes the dialog.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      dimissLoadingDialog();
      if (msg.what == 0) {
        refreshView();
      }
    }
  };

  /**
   * Items appear in the order they are added. Each carries the ItemClickListener that the adapter
   * runs for its position.
   */
  private ArrayList<MoreItem> createList() {
    ArrayList<MoreItem> list = new ArrayList<MoreItem>();
    MoreItem showInfo = new MoreItem();
    showInfo.setTitle("个人信息");
    showInfo.setListener(new ShowInfo());
    list.add(showInfo);

    MoreItem showRanking = new MoreItem();
    showRanking.setTitle("活跃度排名");
    showRanking.setListener(new ShowRanking());
    list.add(showRanking);

    MoreItem recommend = new MoreItem();
    recommend.setTitle("好友推荐");
    recommend.setListener(new Recommend());
    list.add(recommend);

    MoreItem recharge = new MoreItem();
    recharge.setTitle("充值记录");
    recharge.setListener(new Recharge());
    list.add(recharge);

    MoreItem productReg = new MoreItem();
    productReg.setTitle("当前订购服务");
    productReg.setListener(new ProductReg());
    list.add(productReg);

    MoreItem iGiftList = new MoreItem();
    iGiftList.setTitle("礼包列表");
    iGiftList.setListener(new IGiftList());
    list.add(iGiftList);

    MoreItem account = new MoreItem();
    account.setTitle("赠币账户");
    account.setListener(new Account());
    list.add(account);

    return list;
  }

  private View.OnClickListener headClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.user_info_head_iv:
        // Uses the "upload" key, which equals UploadActivity.TAG, so that screen can finish
        // itself.
        groupManager.go2Activity("upload", UploadActivity.class);
        break;
      }
    }
  };

  protected void refreshView() {
    // With no person yet, one further query is sent; when its reply yields no person either, the
    // user is told and no more requests go out.
    if (person == null) {
      Log.i(TAG, "null==person");
      if (!retried) {
        retried = true;
        // The handler has already closed the loading dialog, so the retry runs without one, and
        // its reply comes back through the same handler and into this method.
        queryUserInfo();
      } else {
        showToast("获取数据错误");
      }
    } else if (person.userinfo != null) {
      if (nameView != null && person.userinfo.get(0).username != null) {
        nameView.setText(person.userinfo.get(0).username);
      }
      if (numView != null && person.userinfo.get(0).caller != null) {
        numView.setText(person.userinfo.get(0).caller);
      }
      if (qqView != null && person.userinfo.get(0).bindacc != null) {
        qqView.setText(person.userinfo.get(0).bindacc);
      }

      if (rankingView != null && person.userinfo.get(0).quarterranking != null) {
        rankingView.setText(person.userinfo.get(0).quarterranking);
      }

      // Only the values "1", "2" and "3" reveal a grade icon; any other value reveals none.
      if (person.userinfo.get(0).lev != null) {
        if (gradeView1 != null && person.userinfo.get(0).lev.equals("1")) {
          gradeView1.setVisibility(View.VISIBLE);
        } else if (gradeView2 != null && person.userinfo.get(0).lev.equals("2")) {
          gradeView2.setVisibility(View.VISIBLE);
        } else if (gradeView3 != null && person.userinfo.get(0).lev.equals("3")) {
          gradeView3.setVisibility(View.VISIBLE);
        }
      }
      if (headView != null && person.userinfo.get(0).avatar != null) {
        loader.display(person.userinfo.get(0).avatar, headView);
      }
    }
  }

  class ShowInfo implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("userinfo", UserInfoActivity.class);
    }
  }

  class ShowRanking implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("ranking", RankingActivity.class);
    }
  }

  class Recommend implements ItemClickListener {
    @Override
    public void onClick() {
      // The referral text from the login info is put into RecomendActivity's static field before
      // that screen opens.
      RecomendActivity.message = getApp().getUserInfo().refSms;
      groupManager.go2Activity("recommend", RecomendActivity.class);
    }
  }

  class Recharge implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("recharge", RechargeActivity.class);
    }
  }

  class ProductReg implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("productser", ProductSerActivity.class);
    }
  }

  class IGiftList implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("gifelists", GiftListActivity.class);
    }
  }

  class Account implements ItemClickListener {
    @Override
    public void onClick() {
      groupManager.go2Activity("freeaccount", FreeAccountActivity.class);
    }
  }

  @Override
  protected void recycle() {
    loader.stopThread();
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Delegates to the adapter, which receives the tapped position.
      UserInfoAdapter adapter = (UserInfoAdapter) parent.getAdapter();
      adapter.onClickListener(position);
    }
  };

  @Override
  public void setActivityGroup(HomeActivity group) {
    this.groupManager = group;
  }

  @Override
  protected void resume() {
    // A non-null name means a camera capture started in UploadActivity has not been used yet, so
    // that screen is opened again instead of the list.
    if (UploadActivity.IMAGE_FILE_NAME != null) {
      groupManager.go2Activity("upload", UploadActivity.class);
    } else {
      listView = (ListView) this.findViewById(R.id.user_info_listview);
      // A new adapter and item list are built on each resume.
      listView.setAdapter(new UserInfoAdapter(this, createList()));
      listView.setOnItemClickListener(onItemClickListener);
      getPersonInfo();
      listView.setFocusable(false);
    }
  }

}
