/*
 * Enables the terminal shown on the screen. It reads the serial number and model from the screen's
 * labels and loads the stored terminal. For listed Bluetooth models with no stored Bluetooth
 * record, it starts a Bluetooth search in a background thread instead of enabling. In every other
 * case it marks the terminal enabled through TermDao at once. Progress and results are reported
 * through a MessageHandler built on each click.
 */
package com.miradex.mpos.action.term;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.bluetooth.BlueToothDiscovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * 终端启用
 * 
 * 
 */
public class TermStatusAction implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; the constructor resets it to the device default.
	 */
	private static BluetoothAdapter adapter;

	private Activity activity;

	private String serialno;

	private MessageHandler handler;

	private TermDao termDao;

	private BlueToothDao blueToothDao;

	private String termType;

	public TermStatusAction(Activity activity) {
		this.activity = activity;
		termDao = new TermDao(activity);
		blueToothDao = new BlueToothDao(activity);
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void onClick(View v) {
		try {
			TextView termSerialnoComp = (TextView) activity.findViewById(R.id.term_serialno);
			TextView termTypeComp = (TextView) activity.findViewById(R.id.term_model);
			// Both values come from the labels that TermSelectAction fills, so the action applies
			// to the entry being shown.
			serialno = termSerialnoComp.getText().toString();
			termType = termTypeComp.getText().toString();

			ProgressDialog progress = UIUtil.createProgressDialog(activity, "获取终端信息...");
			handler = MessageHandler.buildMessageHandler(progress, activity, termType);

			UIUtil.startProgress(handler, "获取终端信息...");
			LogUtil.info("根据机身号[" + serialno + "]获取终端信息");
			TermBean term = termDao.getBySerialno(serialno);
			if (term == null) {
				LogUtil.error("找不到终端[" + serialno + "]");
				throw new Exception("找不到终端[" + serialno + "]");
			}
			startTerm(term);
		} catch (Exception e) {
			// If the failure came before the handler was built, a plain handler is made so the
			// message can still be shown; otherwise the open dialog is closed first.
			if (this.handler == null) {
				this.handler = new MessageHandler(activity);
			} else {
				UIUtil.stopProgressDialog(handler);
			}
			LogUtil.error("启用设备失败", e);
			UIUtil.showMessage(handler, "启用设备失败," + e.getMessage());
		}
	}

	private void startTerm(TermBean term) {
		try {
			UIUtil.showProgressText(handler, "正在启用终端...");
			LogUtil.info("正在启用终端...");
			// These are exact matches, not the substring checks used in TermModelSelectAction; any
			// other model skips the Bluetooth record check.
			if (termType.equals("ME30") || termType.equals("M368") || termType
					.equals("M188") || termType.equals("ME15") || termType.equals("I21B") || termType
							.equals("RY8100")) {// 蓝牙设备
				BlueToothBean blueTooth = blueToothDao.getBySerialno(serialno);
				// With no stored record, the method returns once the search has started, so
				// termDao.startTerm is not called on this path.
				if (blueTooth == null) {
					startDiscovery(term);
					return;
				} else
					LogUtil.info("蓝牙设备已存在，无需再次搜索");
			}

			// 已经存在于数据库当中，将这个终端设置为正常状态
			LogUtil.info("修改终端状态");
			termDao.startTerm(serialno);

			// 处理完成，通知成功
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "终端[" + serialno + "]启用成功");
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "终端[" + serialno + "]启用失败");
		}
	}

	/**
	 * 处理蓝牙设备的搜索
	 */
	private void startDiscovery(final TermBean term) throws Exception {
		// 等待蓝牙启动会阻塞，因此和搜索一起放到新线程中执行
		new Thread() {
			public void run() {
				try {
					// Same enable-and-wait as in TermModelSelectAction: up to 10 polls of 1000 ms on this
					// thread before giving up.
					if (!adapter.isEnabled()) {// 蓝牙没启动，进行启动操作
						adapter.enable();
						// 等待10秒，进行蓝牙的启动操作
						for (int i = 0; i < 10; i++) {
							Thread.sleep(1000);
							if (adapter.isEnabled()) {// 启动成功了，跳出循环
								break;
							}
						}
					}
					if (!adapter.isEnabled()) {// 蓝牙启动失败
						UIUtil.stopProgressDialog(handler);
						UIUtil.showMessage(handler, "蓝牙启动失败");
					} else {
						LogUtil.info("需要进行蓝牙搜索，搜索的终端类型为:" + term.getTermType());
						// 需要进行蓝牙设备的搜索，开启伪线程进行蓝牙设备的搜索
						BlueToothDiscovery discovery = new BlueToothDiscovery(activity, handler, adapter, term.getTermType(), term.getSerialno());
						IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
						// As in TermModelSelectAction, the receiver is registered before the scan
						// begins.
						activity.registerReceiver(discovery, filter);
						UIUtil.showProgressText(handler, "开始搜索蓝牙设备...");
						LogUtil.info("开始搜索蓝牙设备...");
						adapter.startDiscovery();
						// 搜索过程会阻塞，因此放到新线程中执行
						Thread thread = new Thread(discovery);
						thread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.stopProgressDialog(handler);
					UIUtil.showMessage(handler, "终端[" + serialno + "]启用失败");
				}
			}
		}.start();
	}
}
