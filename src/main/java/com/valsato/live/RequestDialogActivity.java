/*
 * Asks a volunteer whether to accept a help request that arrived as a notification. The request's
 * details come as a JSON string in the notification_extra_data extra. It is parsed on creation and
 * again in onNewIntent when a later request reaches the open dialog. Accepting calls
 * LatestHelpRequester and, if the server reports no error, opens RemoteFriendActivity with the
 * same extras. Declining stops the alert sounds and closes the dialog.
 */
package com.valsato.live;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.AlertPlayer;
import com.valsato.live.account.LatestHelpRequester;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.remote.RemoteFriendActivity;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_friend_dialog)
public class RequestDialogActivity extends BaseActivity {

    /**
     * Extras of the most recently delivered request, forwarded unchanged to RemoteFriendActivity
     * on accept.
     */
    private Bundle requestExtras;
    @ViewInject(R.id.tv_activity_dialog_msg)
    private TextView messageView;

    private LatestHelpRequester responseHelper;
    private String requestKey;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification from the app as soon as the dialog opens.
        manager.cancelAll();
        responseHelper = new LatestHelpRequester(this);
        context = this;
        setTitle("");
        requestExtras = this.getIntent().getExtras();
        if (requestExtras != null) {
            JSONObject extraData = JSON.parseObject(requestExtras.getString("notification_extra_data"));
            if (extraData != null) {
                // Without a name key, the message keeps its layout text and the dialog stays open.
                if (extraData.containsKey("name")) {
                    String name = extraData.getString("name");
                    requestKey = extraData.getString("key");
                    messageView.setText(Html.fromHtml("是否接受来自视障者<font color='red'>" + name + "</font>的请求"));
                }
            } else {
                ToastUtil.showToast("无法获取视障者信息");
                finish();
            }
        } else {
            ToastUtil.showToast("无法获取视障者信息");
            finish();
        }
    }

    @Override
    protected void enableReceiver() {

    }

    @Event(R.id.btn_dialog_submit)
    private void submit(View view) {
        // The sound stops before the request is sent, so the alert is silent even if the request
        // fails.
        AlertPlayer.stopSound();//关闭声音
        sendAcceptResponse();
        analyticsTracker.trackVolunteerAccept();

    }

    @Event(R.id.btn_dialog_cancel)
    private void cancel(View view) {
        // Declining makes no server call; it only silences the alerts and closes.
        AlertPlayer.stopSound();
        AlertPlayer.stopAll();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTitle("");
        // A new request replaces both the extras and the message, so accepting answers the most
        // recent one.
        requestExtras = intent.getExtras();
        if (requestExtras != null) {
            JSONObject extraData = JSON.parseObject(requestExtras.getString("notification_extra_data"));
            if (extraData != null) {
                if (extraData.containsKey("name")) {
                    String name = extraData.getString("name");
                    requestKey = extraData.getString("key");
                    messageView.setText(Html.fromHtml("是否接受来自视障者<font color='red'>" + name + "</font>的请求"));
                }
            } else {
                ToastUtil.showToast("无法获取视障者信息");
                finish();
            }
        } else {
            ToastUtil.showToast("无法获取视障者信息");
            finish();
        }
    }

    private void sendAcceptResponse() {
        responseHelper.requestLatestHelp(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject extraData = JSON.parseObject(result);
                // An err key means the request cannot be taken. The message is shown,
                // notifications are cleared and the dialog closes.
                if (extraData.containsKey("err")) {
                    String errorMsg = extraData.getString("err");
                    ToastUtil.showToast(errorMsg);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                    finish();
                } else {
                    if (requestExtras != null) {
                        Intent i = new Intent(context, RemoteFriendActivity.class);
                        i.putExtras(requestExtras);
                        // Opens RemoteFriendActivity with the clear-top and new-task flags. The
                        // dialog then closes whether or not extras were present.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        ToastUtil.showToast("获取数据失败");
                    }
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the dialog stays open, so the volunteer can tap accept again.
                ex.printStackTrace();
                ToastUtil.showToast("查询失败" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
