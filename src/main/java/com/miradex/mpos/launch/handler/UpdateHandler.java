/*
 * Checks, on a TYPE_UPDATE message, whether the server offers a newer app version and, if so,
 * shows a modal dialog whose only button opens UpdateActivity. handleMessage compares the
 * installed version code with the integer part of the version string returned by getServerVersion,
 * which makes a blocking "update" request through PospCommImpl. Any failure on this path is caught
 * and only logged, so no dialog appears. That covers a non-"00" response and a version string that
 * can't be parsed.
 */
package com.miradex.mpos.launch.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.launch.activity.UpdateActivity;
import com.miradex.mpos.util.Util;

import java.io.File;
import java.util.Properties;

public class UpdateHandler extends MessageHandler {
	/** 软件更新消息 */
	public static final int TYPE_UPDATE = 1000;

	public UpdateHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// The base handler runs first for every message, so its own message types keep
			// working. An exception from it also skips the update check.
			super.handleMessage(msg);
			
			// 检查更新
			if (msg.what == TYPE_UPDATE) {
				int clientVersion = Util.getVersionCode(activity);
				LogUtil.info("当前APP的版本号:"+clientVersion);
				
				String versionStr = getServerVersion();
				// Only the digits before the first dot count: "12.3" gives 12. A string with no
				// dot makes indexOf return -1, so substring throws and control goes to the catch
				// below.
				int serverVersion = Integer.parseInt(versionStr.substring(0, versionStr.indexOf(".")));
				// Equal versions count as up to date, so the dialog appears only when the server
				// number is strictly larger.
				if (serverVersion<=clientVersion) {
					LogUtil.info("版本号高于正式版,无需更新");
					return ;
				} else {
					LogUtil.error("版本号过低,需要更新");
				}
				
				final AlertDialog dialog = new AlertDialog.Builder(activity).create();
				DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {  
		            @Override  
		            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		                // Consumes the first back press so back cannot close the dialog. Together
		                // with setCancelable(false), this leaves the button as the only way out.
		                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
		                    return true;  
		                } else {  
		                    return false;
		                }
		            }  
		        };  
		        dialog.setOnKeyListener(keylistener);
		        dialog.setCancelable(false);// 声明Dialog是否能响应取消事件，有ALT+F4等功能键
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				// The custom layout is set after show(), because AlertDialog builds its own
				// content when first shown and would replace a layout set earlier.
				Window win = dialog.getWindow();
				win.setContentView(R.layout.dialog_singlebutton);
				TextView title = (TextView)win.findViewById(R.id.dialog_title);
				title.setText("温馨提醒");
				TextView context = (TextView)win.findViewById(R.id.dialog_context);
				context.setText("发现最新版本["+serverVersion+"],请升级!");

				Button okBtn = (Button)win.findViewById(R.id.dialog_btn_ok);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, UpdateActivity.class);
						// The parsed integer, not the full version string, is passed on as the
						// "version" extra.
						intent.putExtra("version", serverVersion);
						activity.startActivity(intent);
						
						dialog.dismiss();
					}
                });
			}
		} catch (Exception e) {
			LogUtil.error("查询服务器版本失败",e);
		}
	}
	
	/**
	 * 获取服务器的版本号
	 */
	private String getServerVersion() throws Exception {
		LogUtil.info("从服务器上查询最新的APP版本号");
		PospCommImpl comm = new PospCommImpl(this);
		Properties props = comm.buildPlainRequest();
		Properties dataProp = comm.receiveBySend("update", props, false);
		String respCode = dataProp.getProperty("respCode"); //响应码
		String message = dataProp.getProperty("message");  //响应描述
		// On success the server puts the version string in the message field. Any other respCode
		// turns that field into the exception text instead.
		if (!"00".equals(respCode)) {
			LogUtil.error("查询版本号失败,原因:"+message);
			throw new Exception(message);
		}
		LogUtil.info("查询版本号成功:"+message);
		
		// Each version query also creates mpos/images under external storage if it is missing.
		String filePath = Environment.getExternalStorageDirectory().toString();
		File file = new File(filePath + "/mpos/images/");
		if (!file.exists()) {
			file.mkdirs();
		}
		System.out.println("filePath = "+filePath);
		
		return message;
	}
}
