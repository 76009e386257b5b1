/*
 * Worker for the flow where the customer scans the merchant's code. It asks the server for a
 * payment code for the last logged-in user and the amount, encodes it as a 500x500 QR bitmap,
 * hands that to the FileHandler for display, then polls the order status. A paid status opens
 * QrcodeResultActivity and finishes the calling activity; any exception ends the run and shows its
 * message through the handler. The wxpay_finish view gets a NewQrcodeStatusQueryAction, so the
 * same order can be queried by hand while polling goes on.
 */
package com.miradex.mpos.qrcode.thread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.qrcode.action.NewQrcodeStatusQueryAction;
import com.miradex.mpos.qrcode.activity.QrcodeResultActivity;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

/**
 * 扫码支付线程
 * 
 * 
 */
public class ScanPayThread implements Runnable {
	private Activity activity;
	private FileHandler handler;
	private String amount;
	private String transType;
	private TextView btn;

	// 数据库操作数据
	private UserDao userDao;
	private TermDao termDao;
	private MerchDao merchDao;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param handler
	 * @param btn
	 * @param amount
	 * @param transType
	 */
	public ScanPayThread(Activity activity, FileHandler handler, TextView btn,
			String amount, String transType) {
		this.activity = activity;
		this.handler = handler;
		this.btn = btn;
		this.amount = amount;
		this.transType = transType;
	}

	/**
	 * 线程运行
	 */
	public void run() {
		try {
			// 操作变量
			userDao = new UserDao(activity);
			termDao = new TermDao(activity);
			merchDao = new MerchDao(activity);

			// The user returned here is dereferenced without a check, so a missing user ends in
			// the catch block.
			UserBean userBean = userDao.getLastUser();
			merchDao.getLastMerch();
			termDao.listAll();

			// 获取公共发送类
			PospComm pospComm = new PospCommImpl(handler);

			// 设置发送属性
			Properties sData = new Properties();
			sData.put("userName", userBean.getLoginName());
			sData.put("amount", amount);

			// 发送
			Properties rData = pospComm.receiveBySend("passiveQrcodePay", sData,
					true);

			// 取出数据
			String respCode = rData.getProperty("respCode");
			rData.getProperty("message");
			String refno = rData.getProperty("refno");
			String barCode = rData.getProperty("barCode");
			// A missing code may arrive as empty or as the literal text "null". Either case
			// becomes an exception whose message, carrying respCode, is shown to the user.
			if (Util.isEmpty(barCode) || barCode.equals("null")) {
				throw new Exception("生成二维码失败[" + respCode + "]");
			}

			// 注册状态监听
			// 注册按钮
			btn.setOnClickListener(new NewQrcodeStatusQueryAction(activity,
					handler, userBean.getLoginName(), amount, refno, transType));

			// 转图片
			Bitmap data = generateQRCode(barCode);

			// 显示图片
			FileHandler.showImage(handler, data);
			UIUtil.stopProgressDialog(handler);

			// 循环等待12次
			Thread.sleep(15 * 1000);

			for (int i = 0; i < 12; i++) {
				// 查询交易状态
				// 1. 检查activity是否被异常退出退出
				if (activity.isFinishing()) {
					LogUtil.info("二维码扫描已经被取消");
					break;
				}

				// 2. 准备发送请求
				Thread.sleep(3 * 1000);

				// A fresh PospCommImpl and request are built for each round. Each query carries
				// the refno from the first call as orderno.
				PospComm pospComm2 = new PospCommImpl(handler);

				// 2.1设置发送属性
				Properties sData2 = new Properties();
				sData2.put("userName", userBean.getLoginName());
				sData2.put("orderno", refno);
				sData2.put("amount", amount);

				// 2.3 执行发送
				Properties rData2 = pospComm2.receiveBySend(
						"qrcodeOrderQuery", sData2, true);
				String respCode2 = rData2.getProperty("respCode");
				rData2.getProperty("message");
				// Status "0" means still waiting and "1" means paid. A non-"00" response or any
				// other status is only logged, and the next round runs.
				if ("00".equals(respCode2)) {
					LogUtil.info("00");
					// 获取交易状态
					String status = rData2.getProperty("status");
					if ("0".equals(status)) {
						LogUtil.info("等待支付");
					} else if ("1".equals(status)) {
						// 取出数据
						String payType = rData2.getProperty("payType");
						String channelOrderno = rData2
								.getProperty("channelOrderno");

						// 启动结果显示的界面
						Intent intent = new Intent(activity,
								QrcodeResultActivity.class);
						intent.putExtra("channelOrderno", channelOrderno);
						intent.putExtra("amount", amount);
						intent.putExtra("payType", payType);
						// The result screen is started before this activity finishes, so the user
						// lands on it; the break then ends polling.
						activity.startActivity(intent);
						activity.finish();
						break;
					} else {
						LogUtil.info("支付失败!");
					}
				} else {
					LogUtil.info("支付失败!");
				}
			}

			// Reached after payment, after cancellation, or after all 12 rounds end without
			// payment. The dialog was already stopped once, after the image was shown.
			UIUtil.stopProgressDialog(handler);
		} catch (Exception e) {
			LogUtil.error("", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
		}
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param barCode
	 * @return
	 */
	private Bitmap generateQRCode(String barCode) {
		Bitmap bitmap = null;

		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		BitMatrix bitMatrix = null;
		try {
			// QRCodeWriter throws WriterException for content it cannot encode. That exception is
			// logged and null is returned instead of a bitmap.
			bitMatrix = qrCodeWriter.encode(barCode, BarcodeFormat.QR_CODE,
					500, 500);
			bitmap = bitMatrix2Bitmap(bitMatrix);
		} catch (WriterException e) {
			LogUtil.error("", e);
		}

		return bitmap;
	}

	/**
	 * 根据二维码数据生成二维码图片
	 * 
	 * @param bitmatrix
	 * @return
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix bitmatrix) {
		int w = bitmatrix.getWidth();
		final int h = bitmatrix.getHeight();
		final int[] rawData = new int[w * h];
		// i walks columns (x) and j walks rows (y), and pixels are stored row by row. For width
		// 500, the module at x=3, y=2 lands at index 3 + 2 × 500 = 1003. Set modules become opaque
		// black and clear ones opaque white.
		for (int i = 0; i < w; ++i) {
			for (int j = 0; j < h; ++j) {
				int color = 0xFFFFFFFF;
				if (bitmatrix.get(i, j))
					color = 0xFF000000;
				rawData[i + (j * w)] = color;
			}
		}

		// RGB_565 has no alpha channel, which is enough for a pure black and white image.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

}
