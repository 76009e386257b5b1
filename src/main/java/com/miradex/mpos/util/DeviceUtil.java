/*
 * Static helpers that read app and device facts from Android services: the app's version name from
 * PackageManager, the model from Build, the telephony device id, whether an active network is
 * available, whether external storage is mounted, and an application label. No state is kept
 * between calls, and each method that needs system services takes a Context.
 */
package com.miradex.mpos.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备编号工具类
 * 
 */
public class DeviceUtil {

	
	/**
	 * 获取APP版本号
	 * 
	 * @param context
	 * 
	 * @return String
	 */
	public static String getVersion(Context context) {
		// Stays null when the package lookup throws, so callers can receive null.
		String rs = null;

		// 包管理器
		PackageManager pm = context.getPackageManager();

		// 得到应用包信息
		try {

			// Flags 0 request only the basic PackageInfo, which is enough for versionName.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			rs = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * 获取设备型号
	 * 
	 * @return String
	 */
	public static String getModel() {

		return Build.MODEL;
	}

	/**
	 * 获取设备编号信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// On Android this call needs the phone-state permission.
		return telephonyMgr.getDeviceId();
	}

	/**
	 * 判定网络的可用性
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		boolean isNetwork = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no default network, and that case leaves
		// the result false.
		if (connManager.getActiveNetworkInfo() != null) {
			// 表明网络可用
			isNetwork = connManager.getActiveNetworkInfo().isAvailable();
		}

		return isNetwork;
	}
	
	public static boolean hasSdcard(){
		// Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	
	public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            // Looks up a fixed package name rather than context.getPackageName(), so the label
            // belongs to that package.
            applicationInfo = packageManager.getApplicationInfo("com.safeepay.mpos", 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
