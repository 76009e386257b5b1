/*
 * Click handler that reads the review state saved under the "status" shared preferences. Depending
 * on that state it opens MyCertInfoActivity, shows a waiting or already-approved message, or
 * reports the state as abnormal. Abnormal states are raised as exceptions inside the try, so the
 * single catch turns every unexpected combination into a message showing the exception text.
 */
package com.miradex.mpos.action.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.activity.system.MyCertInfoActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

public class InitMyCertInfoAction implements View.OnClickListener {
	private Activity activity = null;

	public InitMyCertInfoAction(Activity activity) {
		this.activity = activity;
	}

	@SuppressLint("ShowToast")
    @Override
	public void onClick(View v){
		try {
			Handler handler = new MessageHandler(activity);
			SharedPreferences sp = activity.getSharedPreferences("status",activity.MODE_PRIVATE);
			String status = sp.getString("status", "00");
			String auditStatus = sp.getString("auditStatus", "00");
			String judgStatus = sp.getString("judgStatus", "00");
			LogUtil.info("status" + status + "auditStatus" + auditStatus  + "judgStatus" + judgStatus);
			// Status "0" opens the page at once, and status "1" consults auditStatus; only
			// auditStatus "3" goes on to judgStatus. For example, 1/2/x opens the page, 1/3/1
			// shows the waiting message and 1/3/2 opens the page.
			if ("0".equals(status)) {
				gotoMyInfoActivity();
			} else if ("1".equals(status)) {
				if ("1".equals(auditStatus)) {
					UIUtil.showMessage(handler, "审核中，请耐心等待.");
				} else if ("2".equals(auditStatus)) {
					gotoMyInfoActivity();
				} else if ("3".equals(auditStatus)) {
					if ("1".equals(judgStatus)) {
						UIUtil.showMessage(handler, "审核中，请耐心等待.");
					}else if ("2".equals(judgStatus)) {
						gotoMyInfoActivity();
					} else if ("3".equals(judgStatus)) {
						// Both a final status of "3" and any unknown value throw, and the catch
						// below shows the exception's message.
						throw new Exception("状态[" + status + "/" + auditStatus+ "/" + judgStatus + "]异常");
					} else {
						throw new Exception("终审状态[" + judgStatus + "]异常");
					}
				} else {
					throw new Exception("初审状态[" + auditStatus + "]异常");
				}
			} else if ("2".equals(status)) {
						UIUtil.showMessage(handler, "您已通过审核，无需重复提交资料.");
			} else {
				// A device that never stored the status key reads the default "00", which matches
				// no branch and ends here.
				throw new Exception("状态[" + status + "]异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A new MessageHandler is built here because the one created in the try block is out
			// of scope in the catch.
			UIUtil.showMessage(new MessageHandler(activity), e.getMessage());
		}


	}

	private void gotoMyInfoActivity(){
		// 打开我的信息页面
		Intent intent = new Intent(activity, MyCertInfoActivity.class);
		// The current activity is not finished, so pressing back returns to the screen that
		// registered this listener.
		activity.startActivity(intent);
	}
}
