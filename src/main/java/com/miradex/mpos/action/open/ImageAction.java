/*
 * Click listener that asks where a photo should come from and opens the matching app, with the
 * result returned to the activity under the request code held in type. While ALLOW_CHOOSE_IMAGE is
 * false, the dialog lists only the camera item, so every choice opens the camera.
 */
package com.miradex.mpos.action.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * 拍照，相册
 */
public class ImageAction implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Decides both which dialog items are listed and how the chosen index is read in the dialog
	 * callback.
	 */
	private boolean ALLOW_CHOOSE_IMAGE = false;
	
	private Activity activity;

	private int type;

	public ImageAction(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		CharSequence[] items = null;
		if (ALLOW_CHOOSE_IMAGE) {
			items = new CharSequence[] { "本地相册", "相机拍照" };
		} else {
			items = new CharSequence[] { "相机拍照" };
		}
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择照片来源");
		builder.setItems(items, this);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 从相册选择图片
		if (ALLOW_CHOOSE_IMAGE && which == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent = Intent.createChooser(intent, "选择图片");
			activity.startActivityForResult(intent, type);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the camera app writes the full image to cache.tmp under DCIM
			// rather than returning it in the result intent.
			Uri uri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "/DCIM/cache.tmp"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, type);
		}
	}
}
