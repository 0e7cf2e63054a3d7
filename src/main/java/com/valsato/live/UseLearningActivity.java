/*
 * Shows a guide image from the app server in a WebView. Wide viewport and overview mode scale the
 * image to the screen width, and zoom is allowed so it can be enlarged.
 */
package com.valsato.live;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能说明Activity
 */
@ContentView(R.layout.activity_use_learning)
public class UseLearningActivity extends BaseActivity {

    @ViewInject(R.id.wv_use_guide)
    private WebView guideWebView;

    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideWebView.getSettings().setUseWideViewPort(true);
        guideWebView.getSettings().setSupportZoom(true);
        guideWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        guideWebView.getSettings().setLoadWithOverviewMode(true);
        guideWebView.loadUrl("https://www.appserver.example/img/app-guide.png");

        // Returning true after loadUrl keeps any followed link inside this WebView.
        guideWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 响应返回按钮点击事件
     * @param view
     */
    @Event(R.id.tv_use_learning_back)
    private void back(View view) {
        finish();
    }

}
