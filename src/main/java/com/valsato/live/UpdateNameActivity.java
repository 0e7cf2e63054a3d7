/*
 * Lets the user change their nickname. The trimmed text is posted with the stored token to the
 * update-name endpoint. On success the new name is saved under "nickname" in SharedPreferences and
 * the screen closes. UserInfoActivity reads that key again in onResume, so it shows the new name
 * on return.
 */
package com.valsato.live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改用户昵称Activity
 */
@ContentView(R.layout.activity_update_name)
public class UpdateNameActivity extends BaseActivity {

    private Context context;

    @ViewInject(R.id.et_update_username)
    private EditText nameEdit;

    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * 处理修改昵称点击事件
     * @param view
     */
    @Event(R.id.button_update_username)
    private void updateUsername(final View view) {

        // Disabling the button blocks duplicate submissions while a request is running. Every exit
        // path, including empty input, makes it clickable again.
        view.setClickable(false);

        final String username = nameEdit.getText().toString().trim();

        // Empty or whitespace-only input sends nothing.
        if (!"".equals(username)) {

            String token = PrefsUtil.getString(context, "token");

            RequestParams params = RequestFactory.buildParams("https://www.appserver.example/api/updateName");
            params.addParameter("token",token);
            params.addParameter("name",username);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    view.setClickable(true);

                    JSONObject object = JSON.parseObject(result);
                    // When the server answers with an "err" key, the screen stays open so the user
                    // can try again.
                    if (object.containsKey("err")) {
                        ToastUtil.showToast(object.getString("err"));
                    }
                    else {
                        // Only this branch updates the cached nickname and finishes; onFinished
                        // restores clickability in every case.
                        ToastUtil.showToast("修改成功");
                        // 修改昵称
                        PrefsUtil.put(context, "nickname", username);
                        finish();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showError(ex);
                    view.setClickable(true);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.setClickable(true);
                }

                @Override
                public void onFinished() {
                    view.setClickable(true);
                }
            });
        }
        else {
            view.setClickable(true);
        }
    }

    /**
     * 响应返回按钮点击事件
     * @param view
     */
    @Event(R.id.tv_update_name_back)
    private void back(View view) {
        finish();
    }

}
