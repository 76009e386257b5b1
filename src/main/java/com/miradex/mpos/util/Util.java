/*
 * Small static helpers: an emptiness test, masking of phone and account numbers for display, and
 * lookups of this app's version name and code through PackageManager.
 */
package com.miradex.mpos.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.miradex.mpos.comm.util.LogUtil;

/**
 * 辅助工具类
 * 
 */
public class Util {
	
	/**
	 * 对象是否为空
	 * 
	 * @param obj
	 * @return boolean
	 */
	public static boolean isEmpty(Object obj) {
		// Null, "" and a whitespace-only toString() all count as empty, for any object type.
		return obj == null || "".equals(obj.toString().trim());
	}

	// 批量设置文本框默认值
	public static void setDefaultValue(EditText obj, String defaultValue) {
		if (!isEmpty(defaultValue)) {
			obj.setText(defaultValue);
		}
	}

	/**
	 * Only an 11-character string is masked. Characters 3 to 6 become *, with spaces after
	 * positions 2 and 6, so 13812345678 becomes "138 **** 5678". Any other length, or null, gives
	 * "".
	 */
	public static String decodeMobile(String mob) {
		if (mob != null && mob.length() == 11) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 11; i++) {
				String substr = mob.substring(i, i + 1);
				if (i >= 3 && i <= 6) {
					sb.append("*");
				} else {
					sb.append(substr);
				}

				if (i == 2 || i == 6) {
					sb.append(" ");
				}
			}
			return sb.toString();

		}

		return "";

	}

	/**
	 * Needs at least 10 characters, otherwise the input is returned unchanged, including null.
	 * Indexes 6 to length-4 are masked, with spaces after 3, 7 and length-4, so 6222021234567890
	 * becomes "6222 02** ***** 890".
	 */
	public static String decodeAccountno(String accountno) {
		if (accountno != null && accountno.length() >= 10) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < accountno.length(); i++) {
				String substr = accountno.substring(i, i + 1);
				if (i >= 6 && i <= accountno.length() - 4) {
					sb.append("*");
				} else {
					sb.append(substr);
				}

				if (i == 3 || i == 7 || i == accountno.length() - 4) {
					sb.append(" ");
				}
			}
			return sb.toString();

		}

		return accountno;

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersion(Activity packActivity) {
		// Any failure is logged and gives "" instead of throwing.
		try {
			PackageManager manager = packActivity.getPackageManager();
			String packname = packActivity.getPackageName();
			PackageInfo info = manager.getPackageInfo(packname, 0);
			return info.versionName;
		} catch (Exception e) {
			LogUtil.error("获取版本号失败", e);
			return "";
		}
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		// pi stays null when the lookup throws, because the exception is only printed.
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
