/*
 * Click handler that checks four text fields on the current screen in a fixed order: real name,
 * merchant name, an 18-character ID number, then address. It stops at the first failing field and
 * shows one message through a MessageHandler bound to the activity, saving nothing. When all four
 * pass, it stores them through MerchDao as the merchant's basic info. It then opens
 * MyCertFileActivity in place of this screen. An exception from the save or the navigation is
 * logged and reported as a failure, and the screen stays open.
 */
package com.miradex.mpos.action.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.system.MyCertFileActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

public class InitMyCertFileAction implements View.OnClickListener {
    private MerchDao merchDao = null;
	private Activity activity = null;
	public InitMyCertFileAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Handler handler = new MessageHandler(activity);
		EditText trueNameObj = (EditText) activity.findViewById(R.id.info_true_name);
		EditText merchNameObj = (EditText) activity.findViewById(R.id.info_merch_name);
		EditText certnoObj = (EditText) activity.findViewById(R.id.info_certno);
		EditText addressObj = (EditText) activity.findViewById(R.id.info_address);
		String trueName = trueNameObj.getText().toString();
		String merchName = merchNameObj.getText().toString();
		String certno = certnoObj.getText().toString();
		String address = addressObj.getText().toString();
		try {
			if (Util.isEmpty(trueName)) {
                UIUtil.showMessage(handler, "请输入真实姓名");
            } else if (Util.isEmpty(merchName)) {
                UIUtil.showMessage(handler, "请输入商户名称");
            } else if (Util.isEmpty(certno)) {
                UIUtil.showMessage(handler, "请输入身份证号");
            }  else if (certno.length() != 18){
                UIUtil.showMessage(handler, "请输入有效的身份证号");
            }  else if (Util.isEmpty(address)) {
                UIUtil.showMessage(handler, "请输入经营地址");
            } else {
                MerchBean merch = new MerchBean();
                merch.setTrueName(trueName);
                merch.setMerchName(merchName);
                merch.setIdentityCard(certno);
                merch.setAddress(address);

                // A new MerchDao is built on each successful click, and the field keeps only the
                // most recent one.
                this.merchDao = new MerchDao(activity);
                this.merchDao.setBasicInfo(merch);

                // 打开证件照片页面
            Intent intent = new Intent(activity, MyCertFileActivity.class);
            activity.startActivity(intent);
            // Finishing this activity removes it from the back stack, so pressing back on the
            // photo page does not return to this form.
            activity.finish();
            }
		} catch (Exception e) {
			LogUtil.error("修改商户信息失败", e);
            UIUtil.showMessage(handler, "修改商户信息失败");
		}
	}
}
