/*
 * When the confirm button is pressed, this builds a bind bean for the terminal model picked in the
 * bind screen and starts a search for that terminal. The model string decides which search is
 * used. Some models go to their own Discovery object's validate() call. The rest go to
 * startDiscovery, which turns Bluetooth on in a background thread, registers a BlueToothDiscovery
 * receiver and runs it on a second thread. Progress and error messages go through a MessageHandler
 * that wraps the progress dialog.
 */
package com.miradex.mpos.action.term;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;

import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.BlueToothDiscovery;
import com.miradex.mpos.comm.bluetooth.impl.I21aDiscovery;
import com.miradex.mpos.comm.bluetooth.impl.Mi1210Discovery;
import com.miradex.mpos.comm.bluetooth.impl.S100Discovery;
import com.miradex.mpos.comm.bluetooth.inter.Discovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.ic.TermIC;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

/**
 * 选择终端型号后，点击确定按钮进行的搜索处理
 * 
 * 
 */
public class TermModelSelectAction implements View.OnClickListener {
	private TermBindActivity activity;

	private TermBindBean termBind;

	private ProgressDialog progress;

	/**
	 * Replaced on every click; UIUtil uses it to close the dialog and show messages, from the
	 * click thread and from the background threads.
	 */
	private MessageHandler handler;

	/**
	 * The adapter is static, so each new instance, including one of TermStatusAction's separate
	 * field, replaces it with the device default; it may be null where the device has no
	 * Bluetooth, and the null-pointer exception this causes in startDiscovery is caught in
	 * its thread.
	 */
	private static BluetoothAdapter adapter;

	public TermModelSelectAction(TermBindActivity activity) {
		this.activity = activity;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void onClick(View v) {
		try {
			termBind = new TermBindBean();
			// The four TermIC arrays are read at the same selectedIndex, which
			// TermTypeSelectAction moves, so they must stay equally long and in the same order.
			termBind.setImg(TermIC.termImg[TermBindActivity.selectedIndex]);
			termBind.setSrc(TermIC.termSrc[TermBindActivity.selectedIndex]);
			termBind.setModel(TermIC.termModel[TermBindActivity.selectedIndex]);
			termBind.setComm(TermIC.termComm[TermBindActivity.selectedIndex]);

			ProgressDialog progress = UIUtil.createProgressDialog(activity, "正在搜索设备...");
			this.handler = MessageHandler.buildMessageHandler(progress, activity, TermIC.termModel[TermBindActivity.selectedIndex]);

			String termType = TermIC.termModel[TermBindActivity.selectedIndex];
			// A blank model or the leading prompt entry stops here, and the dialog is closed
			// before any search starts.
			if (StrUtil.isEmpty(termType) || termType.startsWith("请选择")) {
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "请先选择设备型号之后，再搜索设备");
				return;
			}
			// These are substring checks tried in order, and the first hit wins: a model string
			// containing ME30 gets a Bluetooth search keyed ME30, whatever else the string holds.
			if (termType.indexOf("ME30") > -1) {
				startDiscovery("ME30");
			} else if (termType.indexOf("ME15") > -1) {
				startDiscovery("ME15");
			} else if (termType.indexOf("I21B") > -1) {
				startDiscovery("I21B");
			} else if (termType.indexOf("I21A") > -1) {
				// This model, S100 and MI1210 skip startDiscovery, and their validate() runs on
				// the click thread.
				I21aDiscovery discovery = new I21aDiscovery(activity, handler, termBind);
				discovery.validate();
			} else if (termType.indexOf("S100") > -1) {
				S100Discovery discovery = new S100Discovery(activity, handler, termBind);
				discovery.validate();
			} else if (termType.indexOf("M368") > -1) {
				startDiscovery("M368");
			} else if (termType.indexOf("M188") > -1) {
				startDiscovery("M188");
			} else if (termType.indexOf("MI1210") > -1) {
				Discovery discovery = new Mi1210Discovery(activity, handler, termBind);
				discovery.validate();
			} else if (termType.indexOf("RY8100") > -1) {
				startDiscovery("RY8100");
			} else {// 未知终端型号
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "未知的终端型号[" + termType + "]");
			}
		} catch (Exception e) {
			LogUtil.error("搜索失败", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "搜索失败,原因:" + e.getMessage());
		}
	}

	/**
	 * 处理蓝牙设备的搜索
	 */
	private void startDiscovery(final String termType) throws Exception {
		// 等待蓝牙启动会阻塞，因此和搜索一起放到新线程中执行
		new Thread() {
			public void run() {
				try {
					// This may block this thread for up to 10 seconds (10 polls of 1000 ms) while the
					// adapter is switched on; InterruptedException from the sleep reaches the catch below.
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
					// The second check covers two cases in one test: an adapter that was on
					// already, and one that stayed off through the whole wait.
					if (!adapter.isEnabled()) {// 蓝牙启动失败
						UIUtil.stopProgressDialog(handler);
						UIUtil.showMessage(handler, "蓝牙启动失败");
					} else {
						LogUtil.info("需要进行蓝牙搜索，搜索的终端类型为:" + termType);
						// 需要进行蓝牙设备的搜索，开启伪线程进行蓝牙设备的搜索
						BlueToothDiscovery discovery = new BlueToothDiscovery(activity, handler, adapter, termType, termBind);
						IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
						// The receiver is registered for found-device broadcasts before the scan
						// starts, so devices reported early are not missed.
						activity.registerReceiver(discovery, filter);
						UIUtil.showProgressText(handler, "开始搜索蓝牙设备...");
						LogUtil.info("开始搜索蓝牙设备...");
						adapter.startDiscovery();
						// 搜索过程会阻塞，因此放到新线程中执行
						Thread thread = new Thread(discovery);
						thread.start();
					}
				} catch (Exception e) {
					LogUtil.error("搜索失败", e);
					UIUtil.stopProgressDialog(handler);
					UIUtil.showMessage(handler, "搜索失败,原因:" + e.getMessage());
				}
			}
		}.start();
	}
}
