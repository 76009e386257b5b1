/*
 * Has the camera app photograph a payment code into a fixed temporary file, decodes that image
 * with ZXing, and returns the decoded text and a small preview to the caller. onClick starts the
 * capture with CAPTURE_CODE, and onActivityResult reads the file back only for that code with
 * RESULT_OK. A failed decode leaves the screen open with a message, so the user can take another
 * photo.
 */
package com.miradex.mpos.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

import java.io.File;

/**
 * 拍照识别顾客的付款码: 返回extra "result"(付款码)和"bitmap"(拍到的图片)
 */
public class QrcodeCaptureActivity extends Activity implements View.OnClickListener {

	private static final int CAPTURE_CODE = 1;

	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		((TextView) findViewById(R.id.title_text)).setText("扫描付款码");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		Button capture = (Button) findViewById(R.id.capture_btn);
		capture.setOnClickListener(this);
		// The file sits in the DCIM folder of external storage and is overwritten by every
		// capture.
		photo = new File(Environment.getExternalStorageDirectory(), "/DCIM/qrcode.tmp");
	}

	/**
	 * 打开相机拍摄付款码
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, CAPTURE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and results for other request codes are ignored, and the photo file
		// is not read.
		if (requestCode != CAPTURE_CODE || resultCode != RESULT_OK) {
			return;
		}
		try {
			// decodeFile returns null if the file is missing or cannot be decoded; getWidth then
			// throws, and the catch block shows the retry message.
			Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One int per pixel: a 3000 by 4000 photo needs 12,000,000 entries, about 48 MB.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// HybridBinarizer turns the luminance values into black and white, and
			// MultiFormatReader tries its supported formats; if nothing decodes, its exception
			// goes to the catch block.
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));

			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			// 只返回缩小的图片,避免数据过大
			intent.putExtra("bitmap", Bitmap.createScaledBitmap(bitmap, 240, 240 * height / width, false));
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			LogUtil.error("识别付款码失败", e);
			UIUtil.showMessage(new MessageHandler(this), "未识别到付款码,请重新拍照!");
		}
	}
}
