/*
 * Splash screen that shows its layout, starts an address lookup through GPSUtil, and leaves the
 * timing of the next step to LauncherHandler.delay.
 */
package com.miradex.mpos.launch.activity;

import android.app.Activity;
import android.os.Bundle;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.login.LauncherHandler;
import com.miradex.mpos.util.GPSUtil;

/**
 * 启动界面: 开始定位,1秒后进入登录界面(版本检查在登录界面进行)
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		GPSUtil.getInstance().fetchAddress(this);
		new LauncherHandler(this).delay();
	}
}
