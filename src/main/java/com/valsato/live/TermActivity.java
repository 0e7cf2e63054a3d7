/*
 * Shows the terms of service page in an embedded WebView and keeps link navigation inside it. The
 * back label closes the screen.
 */
package com.valsato.live;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Class for terms and privacy policies
 *
 */
@ContentView(R.layout.activity_term)
public class TermActivity extends BaseActivity {

    @ViewInject(R.id.wv_term)
    private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView.loadUrl("https://www.service.example/term_service.html");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void enableReceiver() {
        receiverEnabled = true;
	}
	
	@Event(R.id.tv_term_back)
	private void back(View view){
		TermActivity.this.finish();
	}
}
