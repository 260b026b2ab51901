/*
 * Shows a web page under a title bar. initView reads both the "title" and "url" extras, sends back
 * to finish, turns JavaScript on and loads the url. WebFanliActivity and WebTaobaoActivity add
 * nothing, so they behave exactly like this class.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;

/**
 * Opens the "url" extra in a WebView under a title bar showing the "title" extra.
 */
public class WebActivity extends BaseActivity {
	private MQuery mq;
	private WebView webView;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.title).text(getIntent().getStringExtra("title"));
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		// The url is loaded exactly as received; MipcaCaptureActivity passes the decoded text of a
		// code here unchanged.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
