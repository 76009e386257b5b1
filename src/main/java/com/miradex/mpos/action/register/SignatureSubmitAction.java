/*
 * Uploads a hand-drawn signature once the protocol checkbox is ticked, then moves on to
 * RegisterBasicActivity. onClick creates the progress dialog and its MessageHandler, stores both
 * in fields, and starts a thread running run(), which reads those fields, so run() depends on
 * onClick having set them. run() rejects a signature whose red-pixel share is below 0.01.
 * Otherwise getImageUrl compresses the bitmap, hex-encodes it with an XOR check value, and sends
 * it in one request; the returned server path becomes the "protocol" extra. Any failure in the
 * thread closes the dialog and shows the error through the same handler.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.register.RegisterBasicActivity;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.ic.PospIC;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.SignView;
import com.miradex.mpos.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

public class SignatureSubmitAction implements View.OnClickListener, Runnable {

	private Activity activity;
	
	private ProgressDialog progress;
	private Handler handler;
	
	private GPSUtil gps = GPSUtil.getInstance();
	
	public SignatureSubmitAction(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		CheckBox check = (CheckBox) activity.findViewById(R.id.protocol_confirm_check);
		if(check.isChecked()) {
			progress = UIUtil.createProgressDialog(activity, "正在上传签名,请稍候...");
			// The same handler is passed to the upload and to every UIUtil call in run(), so
			// dialog and message updates go through it rather than touching views from the worker
			// thread.
			handler = new MessageHandler(progress, activity);
			Thread t = new Thread(this);
			t.start();
		}else {
			UIUtil.showMessage(new MessageHandler(activity), "请先同意该协议!");
		}
	}

	@Override
	public void run() {
		try {
			SignView signView = ((SignView) activity.findViewById(R.id.sign_image));
			Bitmap bm = signView.getCacheBitmap();
			// getSignatureRate has already whitened every non-red pixel by this point, so the
			// uploaded image holds only the strokes; for a 400x200 bitmap (80,000 pixels) at least
			// 800 red pixels are needed to pass.
			if(getSignatureRate(bm) < 0.01) {
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "签名过于简单,请用正楷进行签名!");
			}else {
				String url = this.getImageUrl(handler, bm, "1030", "");
				UIUtil.stopProgressDialog(handler);
				// Recycling waits until after getImageUrl, because compress needs the pixel data
				// and the bitmap cannot be drawn afterwards.
				bm.recycle();
				Intent intent = new Intent(activity, RegisterBasicActivity.class);
				intent.putExtra("protocol", url);
				activity.startActivity(intent);
				activity.finish();
			}
		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "签名上传失败,请重新上传！, " + e.getMessage());
			LogUtil.error("签名上传失败,请重新上传！", e);
		}
	}
	
	// Share of red (stroke) pixels; every other pixel is painted white in place.
	private double getSignatureRate(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		int white = Color.parseColor("#FFFFFF");
		int red = Color.parseColor("#FF0000");
		
		int cnt = 0;
		int total = 0;
		
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				++total;
				int color = bmp.getPixel(x, y);
				// Only an exact match with opaque pure red counts as stroke, so any other shade is
				// treated as background.
				if(color == red) {
					++cnt;
				}else {
					bmp.setPixel(x, y, white);
				}
			}
		}
		
		System.out.println("red:" + cnt);
		System.out.println("total:" + total);
		
		double rate = (cnt / (total * 1.0));
		System.out.println("签名比率:" + rate);
		return rate;
	}
	
	private String getImageUrl(Handler handler, Bitmap bm, String fileType, String remark) throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
    		// Quality 30 keeps the payload small, which matters because the hex encoding below
    		// doubles its size.
    		bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
    		byte[] fileByte = baos.toByteArray();
    		
    		baos.reset();
    		
    		LogUtil.info("文件大小: " + (fileByte.length / 1000.0) + "KB");
    		
    		Properties prop = new Properties();
    		prop.put("branchno", "8880110106");
    		prop.put("version", PospIC.MOBILE_VERSION);
    		prop.put("model", PospIC.MOBILE_MODEL);
    		prop.put("address", gps.getAddress() + "");
    		prop.put("fileType", fileType);
    		prop.put("suffix", "jpeg");
    		prop.put("remark", remark);
    		// The whole file goes in one piece: startIndex 0, and both endIndex and totalLength
    		// are the full byte count.
    		prop.put("startIndex", "0");
    		prop.put("endIndex", fileByte.length + "");
    		prop.put("totalLength", fileByte.length + "");
    		prop.put("content", this.byte2hex(fileByte));
    		prop.put("checkValue", this.generateCheckValue(fileByte));
    		
    		Properties ret = new PospCommImpl(handler, "file").receiveBySend(prop, false);
    		// Only "00" counts as success; any other code throws with the server's message, which
    		// run() catches and shows.
    		if("00".equals(ret.getProperty("respCode"))) {
    			String path = ret.getProperty("filePath");
    			LogUtil.info("文件上传成功,路径:" + path);
    			return path;
    		}else {
    			throw new Exception("文件上传失败,请重新上传！," + ret.getProperty("message"));
    		}
		} finally {
			if(baos != null) {
				baos.close();
			}
		}
	}
	
	/**
	 * XORs every byte into one and returns it as two hex digits; bytes 0x12 and 0x34 give 0x26,
	 * "26", and an empty array gives "00".
	 */
	private String generateCheckValue(byte[] fileByte) {
		byte b = 0;
		for (int i = 0; i < fileByte.length; ++i) 
			b = (byte) (b ^ fileByte[i]);
    	return this.byte2hex(new byte[]{b});
    }
    
    private String byte2hex(byte[] b) {
 		StringBuilder sb = new StringBuilder(b.length * 2);
 		for (byte tmp : b) {
 			// tmp is signed, so the shift sign-extends; the 0x0F mask keeps only the high nibble,
 			// turning (byte)0xAB into "a" here and "b" on the next line.
 			sb.append("0123456789abcdef".charAt(0x0F & (tmp >> 4)));
 			sb.append("0123456789abcdef".charAt(tmp & 0x0F));
 		}
 		return sb.toString();
 	}
}
