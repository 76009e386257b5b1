/*
 * Downloads an install package on a worker thread and hands it to the system installer. onCreate
 * reads the target version from the intent and starts run. run asks the backend for the file path,
 * copies the file into app-specific external storage and then opens it with ACTION_VIEW. Progress
 * and errors reach the screen only through showStatus, which posts to the UI thread because run
 * executes off it.
 */
package com.miradex.mpos.launch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

/**
 * 软件更新: 从后台下载新版本的安装包(extra "version"为新的版本号),下载完成后交给系统安装
 */
public class UpdateActivity extends Activity implements Runnable {

	private TextView status;

	private int version;

	private MessageHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		((TextView) findViewById(R.id.title_text)).setText("软件更新");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		status = (TextView) findViewById(R.id.update_status);
		// A missing extra gives 0, which then appears both in the status text and in the file name
		// mpos_0.apk.
		version = getIntent().getIntExtra("version", 0);
		handler = new MessageHandler(this);

		new Thread(this).start();
	}

	/**
	 * 下载安装包(后台线程)
	 */
	@Override
	public void run() {
		try {
			showStatus("正在获取版本[" + version + "]的安装包...");
			PospCommImpl comm = new PospCommImpl(handler, "update");
			Properties ret = comm.receiveBySend(comm.buildPlainRequest(), false);
			// A respCode other than "00" becomes an exception carrying the backend's message,
			// which the catch block then shows.
			if (!"00".equals(ret.getProperty("respCode"))) {
				throw new Exception(ret.getProperty("message"));
			}

			File apk = new File(getExternalFilesDir(null), "mpos_" + version + ".apk");
			InputStream in = new URL(PospCommImpl.fileUrl(ret.getProperty("filePath"))).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int total = 0;
			int len;
			// read returns -1 at the end of the stream, and the loop also stops if it returns 0.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				total += len;
				// total counts bytes and is shown in whole kilobytes: after 10,000 bytes the text
				// reads 9KB, because of integer division.
				showStatus("正在下载新版本,已下载" + total / 1024 + "KB");
			}
			out.close();
			in.close();
			LogUtil.info("安装包下载完成:" + apk);

			showStatus("下载完成,请安装新版本");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Uri.fromFile gives a file URI for the saved package, and the package-archive MIME
			// type is set alongside it.
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			// A failure at any step, whether network, backend or file, ends up here and is shown
			// in the status line; startActivity is then not reached.
			LogUtil.error("下载新版本失败", e);
			showStatus("下载新版本失败," + e.getMessage());
		}
	}

	private void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				status.setText(text);
			}
		});
	}
}
