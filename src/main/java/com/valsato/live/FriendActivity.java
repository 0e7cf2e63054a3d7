/*
 * Volunteer home screen that asks the server about pending help requests once per start. onStart
 * raises shouldRefresh, and onWindowFocusChanged then runs checkPendingInvites and lowers the
 * flag, so further focus changes do not poll again until the next start. A response with entries
 * opens the request confirmation screen. An empty object or one with an err key clears status bar
 * notifications and stops the alert sound.
 */
package com.valsato.live;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.AlertPlayer;
import com.valsato.live.account.LatestHelpRequester;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.bean.XGNotificationInfo;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 志愿者界面，用于显示通知信息、好友信息、通用功能
 */
@ContentView(R.layout.activity_friend)
public class FriendActivity extends BaseActivity{
    //标题栏亲友和好友的分类
    public static int friendType = 1;

    /**
     * Set to the most recently created instance in onCreate and never cleared here.
     */
    public static FriendActivity instance;
    /**
     * False after onCreate and true after each onStart. It resets to false once a check has run.
     */
    private boolean shouldRefresh;

    private LatestHelpRequester notificationPoller;

    private Context context;



    @Override
    protected void enableReceiver() {
        // Turning this on lets BaseActivity register the notification receiver in onResume for
        // characters 2 and 3.
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        //实例化稍后想用的context
        context = this;
        //设置刷新标志
        shouldRefresh = false;
        notificationPoller = new LatestHelpRequester(this);
        //初始化铃声播放器
        AlertPlayer.initPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        shouldRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the home page on every resume. For characters 2 and 3, BaseActivity.onResume has
        // already tracked it once.
        analyticsTracker.trackVolunteerHomePage();
    }

    /**
     * 检查是否有新通知
     */
    private void checkPendingInvites() {
        notificationPoller.requestLatestHelp(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                // An empty object means no pending requests. Otherwise the reply carries either an
                // error message under err or request data.
                if (jsonObject.size() > 0) {
                    if (jsonObject.containsKey("err")) {
                        //有错误的时候，所有都认为无需要处理，只是做了一般的信息提示而已
                        ToastUtil.showToast(jsonObject.getString("err"));
                        //清除状态栏通知显示
                        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                        //关闭提示音
                        AlertPlayer.stopAll();
                    } else {
                        //可能有多条，进入请求确认列表
                        XGNotificationInfo notificationInfo = new XGNotificationInfo("", -1, -1,
                                "", "", response);
                        // The raw response is wrapped as-is, with empty strings and -1 for the
                        // other fields. Its bundle becomes the intent extras.
                        Bundle extras = notificationInfo.getNotificationBundle();
                        Intent intent = new Intent(context, RequestDialogActivity.class);
                        // CLEAR_TOP closes any activities above an existing confirmation screen in
                        // its task, instead of stacking a new one on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                } else {
                    //处理无通知时的情况
                    //清除状态栏通知显示
                    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                    //关闭提示音
                    AlertPlayer.stopAll();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failure only shows a toast. Notifications and the alert sound are left as they
                // are.
                ToastUtil.showToast("查询失败" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Event(R.id.iv_settings)
    private void toSetting(View view){
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_friend_use_learn)
    private void toLearning(View view){
        Intent intent = new Intent(this, UseLearningActivity.class);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus alone is not enough: the flag limits the check to the first focus gain after each
        // onStart.
        if (hasFocus && shouldRefresh) {
            //在此检查是否有未处理通知呼叫同意
            checkPendingInvites();
            shouldRefresh = false;
        }
    }
}
