/*
 * Opens WebActivity with a title and URL fixed at construction, passed as the extras "title" and
 * "url" that WebActivity reads. When needRegister is set, nothing opens unless UIUtil.hadRegister
 * returns true for the activity.
 */
package com.miradex.mpos.action.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.web.WebActivity;
import com.miradex.mpos.util.UIUtil;

/**
 * 打开网页的Action类
 */
public class WebAction implements View.OnClickListener {

	private Activity activity;

	/**
	 * 是否需要已开通的商户(平台自己的申请表单)
	 */
	private boolean needRegister;

	private String title;

	private String url;

	public WebAction(Activity activity, boolean needRegister, String title, String url) {
		this.activity = activity;
		this.needRegister = needRegister;
		this.title = title;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// Returning here leaves the user on the current screen with no intent started.
		if (needRegister && !UIUtil.hadRegister(activity)) {
			return;
		}
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
