/*
 * Shows the app version and lets the user check for updates. onCreate fills the version label and
 * builds an UpdateChecker whose listener acts only on a result and on cancellation. Tapping the
 * about row runs the check. Other taps open the terms screen or close the activity.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsato.live.account.ToastUtil;
import com.valsato.live.account.UpdateChecker;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    private UpdateChecker updateChecker;
    private Context context;

    @ViewInject(R.id.tv_about_version)
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        versionText.setText("V " + UpdateChecker.getVersionName(this));
        initUpdateChecker();
    }

    @Override
    protected void enableReceiver() {
        // Setting the flag makes BaseActivity register the notification receiver in onResume and
        // unregister it in onStop. BaseActivity only calls this method for stored characters 2 and
        // 3.
        receiverEnabled = true;
    }

    void initUpdateChecker() {
        updateChecker = new UpdateChecker(this);
        updateChecker.setUpdateListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onResult(boolean result) {
                // A false result is taken to mean no update is available, so a toast says the app
                // is already current. Nothing is shown here for a true result.
                if (!result) {
                    ToastUtil.showToast("已经是最新版本");
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onCancel() {
                // Cancelling the update flow closes this screen as well.
                finish();
            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onDownloadFinish() {

            }
        });
    }

    @Event(R.id.tv_register_to_term)
    private void tv_register_to_term(View view) {
        startActivity(new Intent(this, TermActivity.class));
    }

    @Event(R.id.rl_item_about)
    private void about(View view) {
        // initUpdateChecker runs in onCreate, so the checker exists before any tap reaches here.
        updateChecker.checkUpdate();
    }

    @Event(R.id.iv_back_about)
    private void back(View view) {
        finish();
    }
}
