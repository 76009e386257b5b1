/*
 * Drives a BBPOS EmvSwipeController for the MI1210 reader through three message codes:
 * MI1210_VALID fetches the device's serial number, SWIPER_MI1210 starts card reading, and
 * INPUT_PASS_MI1210 shows a six-digit masked PIN dialog. Both start paths take the listener from
 * msg.obj and bind it to the controller with getInstance and setController. They then start the
 * audio link, turn on device-change detection and ask for device info only if a device is already
 * present. Errors are only logged.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bbpos.emvswipe.EmvSwipeController;
import com.miradex.mpos.comm.bluetooth.impl.Mi1210Discovery;
import com.miradex.mpos.comm.swiper.impl.Mi1210SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * Mi1210Handler
 * 
 */
public class Mi1210Handler extends PosHandler {

	public static final int MI1210_VALID = 10012;
	public static final int SWIPER_MI1210 = 12;
	public static final int INPUT_PASS_MI1210 = 17;

	public Mi1210Handler(Activity activity) {
		super(activity);
	}

	public Mi1210Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// PosHandler processes every code before the checks below.
		super.handleMessage(msg);

		// 获取BBPOS的机身号
		if (msg.what == MI1210_VALID) {
			// Senders must put a Mi1210Discovery in obj for this code and a Mi1210SwiperCard for
			// the other two, or the cast fails.
			startFetchSerialnoFromMi1210((Mi1210Discovery) msg.obj);
		}

		// 启动读卡
		else if (msg.what == SWIPER_MI1210) {
			startMi1210((Mi1210SwiperCard) msg.obj);
		}

		// 输入密码
		else if (msg.what == INPUT_PASS_MI1210) {
			Mi1210SwiperCard miListener = (Mi1210SwiperCard) msg.obj;
			// 密码输入框
			final EditText miPwd = new EditText(activity);
			miPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			miPwd.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			miPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The listener keeps the field so that its button callback can read the entered PIN.
			miListener.setPwdObj(miPwd);

			// 对话框
			AlertDialog.Builder miPwdBuild = new AlertDialog.Builder(activity);
			miPwdBuild.setTitle("请持卡人输入密码:");
			miPwdBuild.setView(miPwd);
			miPwdBuild.setPositiveButton("确定", miListener);
			miPwdBuild.setNegativeButton("取消", miListener);
			miPwdBuild.show();
		}

	}

	private void startMi1210(Mi1210SwiperCard listener) {
		try {

			UIUtil.showProgressText(this, "开始连接读卡器...");
			System.out.println("BBPOS刷卡开始");
			// The controller comes back bound to this listener, which receives its callbacks.
			EmvSwipeController emvSwipeController = EmvSwipeController.getInstance(activity, listener);
			listener.setController(emvSwipeController);
			emvSwipeController.startAudio();
			emvSwipeController.setDetectDeviceChange(true);
			// When no device is present yet, nothing more happens here, and further steps must
			// come from the listener's callbacks.
			if (emvSwipeController.isDevicePresent()) {
				UIUtil.showProgressText(this, "已连接到设备,验证机身号...");
				emvSwipeController.getDeviceInfo();
			}

		} catch (Exception e) {
			// Only logged: the progress text set above stays on screen and no message is shown.
			LogUtil.error("刷卡失败", e);
		}
	}

	/**
	 * 连接BBPOS读卡器并获取机身号
	 * 
	 * @param listener
	 */
	private void startFetchSerialnoFromMi1210(Mi1210Discovery listener) {
		try {
			// 初始化BBPOS硬件
			UIUtil.showProgressText(this, "开始连接读卡器...");
			// Same sequence as startMi1210; only the listener type and the progress text differ.
			EmvSwipeController emvSwipeController = EmvSwipeController.getInstance(activity, listener);
			listener.setController(emvSwipeController);
			emvSwipeController.startAudio();
			emvSwipeController.setDetectDeviceChange(true);
			if (emvSwipeController.isDevicePresent()) {
				UIUtil.showProgressText(this, "已连接到设备,获取机身号...");
				emvSwipeController.getDeviceInfo();
			}
		} catch (Exception e) {
			LogUtil.error("获取机身号失败", e);
		}
	}

	/**
	 * 输入密码
	 * 
	 * @param handler
	 * @param listener
	 */
	public static void inputPassword(Handler handler, Mi1210SwiperCard listener) {
		// Posting the code builds the PIN dialog on this handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_MI1210;
		msg.obj = listener;
		handler.sendMessage(msg);

	}
}
