/*
 * Loads the URL from extra "url" into a WebView with JavaScript enabled and shows extra "title" in
 * the title bar.
 */
package com.miradex.mpos.activity.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;

/**
 * 显示网页: extra "title"为标题, "url"为网址
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		WebView web = (WebView) findViewById(R.id.web_view);
		// Without this, scripts on the loaded pages would not run in this WebView.
		web.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		web.setWebViewClient(new WebViewClient());
		// Loading happens after the client is set, so links on the first page are already handled
		// inside this screen.
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
