/*
 * Writes a byte array to a file, creating the directory first, and reports success as a boolean
 * instead of throwing.
 */
package com.miradex.mpos.util;

import com.miradex.mpos.comm.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具类
 */
public class Untilly {

	/**
	 * 将数据写入目录dir下的文件fileName(覆盖原有文件)
	 */
	public static boolean writeToSdcard(byte[] data, String dir, String fileName) {
		FileOutputStream out = null;
		try {
			// The result of mkdirs is not checked; if the directory cannot be made, the
			// FileOutputStream constructor throws and false is returned.
			new File(dir).mkdirs();
			out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
			return true;
		} catch (Exception e) {
			LogUtil.error("写文件[" + dir + fileName + "]失败", e);
			return false;
		} finally {
			// close runs in finally for both outcomes, and a close failure is only logged, so the
			// value already being returned does not change.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogUtil.error("关闭文件失败", e);
				}
			}
		}
	}
}
