/*
 * Handles the business-type dialog: the chosen index picks a code from bizItemsCode, and the
 * merchants stored for that code decide the next step. With one or more merchants, a second dialog
 * lists them and the chosen merchant number is sent along; with none, the card screen opens
 * directly. Both paths end in gotoConsum, which starts SwiperActivity with the terminal, amount
 * and transType given at construction and finishes the activity.
 */
package com.miradex.mpos.action.amount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.bean.MultiMerchBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MultiMerchDao;

import java.util.List;

public class BizTypeAction implements DialogInterface.OnClickListener {
	private MultiMerchDao multiMerchDao;
	private CharSequence[] bizItemsName;
	private TermBean term;
	private String[] bizItemsCode;
	private String amount;
	private String transType;
	private Activity activity;

	public BizTypeAction(Activity activity, TermBean term, CharSequence[] bizItemsName, String[] bizItemsCode, String transType, String amount) {
		this.activity = activity;
		this.term = term;
		this.bizItemsName = bizItemsName;
		this.bizItemsCode = bizItemsCode;
		this.transType = transType;
		this.amount = amount;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 选择商户类别
		try {
			multiMerchDao = new MultiMerchDao(activity);
			// which indexes bizItemsCode, so the codes must be parallel to the names shown in the
			// dialog.
			String typeId = bizItemsCode[which];
			List<MultiMerchBean> merch = multiMerchDao.listMerch(typeId);
			int size = merch.size();
			LogUtil.info("找到[" + size + "]条多费率信息, typeId = [" + typeId + "]");
			if (size > 0) {
				CharSequence[] names = new CharSequence[size];
				// names and values are parallel, so the second dialog's index maps to the merchant
				// number at the same position.
				String[] values = new String[size];
				for (int i = 0; i < size; i++) {
					MultiMerchBean m = merch.get(i);
					names[i] = m.getMerchName();
					values[i] = m.getMerchno();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("选择商户类别");

				builder.setItems(names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here which is the second dialog's index; typeId is the code chosen in
						// the first dialog.
						gotoConsum(typeId,values[which]);
					}

				});

				AlertDialog merchDialog = builder.create();
				merchDialog.show();
			} else {
				// 不存在商户类别
				gotoConsum(typeId,null);
			}

		} catch (Exception e) {
			// Failures are only printed, so no screen opens and the user gets no message.
			e.printStackTrace();
		}

	}

	/**
	 * 跳转到刷卡界面
	 * 
	 * @param bizType
	 * @param merchno
	 */
	private void gotoConsum(String bizType,String merchno) {
		Intent intent = new Intent(activity, SwiperActivity.class);
		intent.putExtra("serialno", term.getSerialno());
		intent.putExtra("termType", term.getTermType());
		intent.putExtra("amount", amount);
		// payMerchCode is added only when a merchant was chosen.
		if(merchno != null)intent.putExtra("payMerchCode", merchno);
		intent.putExtra("bizType", bizType);
		intent.putExtra("transType", transType);
		activity.startActivity(intent);
		activity.finish();
	}

}
