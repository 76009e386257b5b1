/*
 * Maps a terminal model string to its Discovery implementation, matching case-insensitively
 * against eight models: ME30, ME15, I21A, I21B, S100, RY8100, M368 and M188. The first overload
 * passes only the Bluetooth bean. The second first copies the Bluetooth bean's terminal name into
 * the bind bean as its Bluetooth name, then passes the bind bean on. An unknown model yields null,
 * so callers must check the result; a null termType throws NullPointerException at the first
 * comparison.
 */
package com.miradex.mpos.comm.bluetooth;

import android.app.Activity;
import android.os.Handler;

import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.impl.I21aDiscovery;
import com.miradex.mpos.comm.bluetooth.impl.I21bDiscovery;
import com.miradex.mpos.comm.bluetooth.impl.M188Discovery;
import com.miradex.mpos.comm.bluetooth.impl.M368Discovery;
import com.miradex.mpos.comm.bluetooth.impl.Me15Discovery;
import com.miradex.mpos.comm.bluetooth.impl.Me30Discovery;
import com.miradex.mpos.comm.bluetooth.impl.RY8100Discovery;
import com.miradex.mpos.comm.bluetooth.impl.S100Discovery;
import com.miradex.mpos.comm.bluetooth.inter.Discovery;

/**
 * 搜索蓝牙处理
 */
public class DiscoveryFactory {

	/**
	 * 搜索返回结果
	 * 
	 * @param termType
	 *            机器型号
	 * @return 搜索到蓝牙对象
	 */
	public static Discovery newInstance(Activity activity, Handler handler, BlueToothBean blueTooth, String termType) {
		// equalsIgnoreCase lets "me30" or "Me30" select the same implementation as "ME30".
		if (termType.equalsIgnoreCase("ME30")) {
			return new Me30Discovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("ME15")) {
			return new Me15Discovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("I21A")) {
			return new I21aDiscovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("I21B")) {
			return new I21bDiscovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("S100")) {
			return new S100Discovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("RY8100")) {
			return new RY8100Discovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("M368")) {
			return new M368Discovery(activity, handler, blueTooth);
		} else if (termType.equalsIgnoreCase("M188")) {
			return new M188Discovery(activity, handler, blueTooth);
		} else {
			// null is the only signal that the model is unsupported.
			return null;
		}
	}

	public static Discovery newInstance(Activity activity, Handler handler, BlueToothBean blueTooth, TermBindBean termBind, String termType) {
		// 设置蓝牙名称
		termBind.setBtName(blueTooth.getTermName());
		if (termType.equalsIgnoreCase("ME30")) {
			return new Me30Discovery(activity, handler, blueTooth, termBind);
		} else if (termType.equalsIgnoreCase("ME15")) {
			return new Me15Discovery(activity, handler, blueTooth, termBind);
		} else if (termType.equalsIgnoreCase("I21A")) {
			// In this overload the I21A and S100 constructors receive only termBind, so the
			// Bluetooth bean reaches them only as the btName stored on termBind just above.
			return new I21aDiscovery(activity, handler, termBind);
		} else if (termType.equalsIgnoreCase("I21B")) {
			return new I21bDiscovery(activity, handler, blueTooth, termBind);
		} else if (termType.equalsIgnoreCase("S100")) {
			return new S100Discovery(activity, handler, termBind);
		} else if (termType.equalsIgnoreCase("RY8100")) {
			return new RY8100Discovery(activity, handler, blueTooth, termBind);
		} else if (termType.equalsIgnoreCase("M368")) {
			return new M368Discovery(activity, handler, blueTooth, termBind);
		} else if (termType.equalsIgnoreCase("M188")) {
			return new M188Discovery(activity, handler, blueTooth, termBind);
		} else {
			return null;
		}
	}

}
