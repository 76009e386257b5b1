/*
 * Holds static helpers for an S100 terminal whose work is done by vendor classes. RESP_CODE turns
 * a numeric result code into a Chinese message for display. initS100 and addS100IcParam each start
 * S100Init or S100IcParam on a new thread and return at once. readSerialno reads the device serial
 * as hex. swiper starts card reading, with results delivered through the listener. SUPPORT_S100
 * and STATUS are public mutable statics shared with callers, with no locking here.
 */
package com.miradex.mpos.util;

import com.brivanor.api.PayReadCardInfo;
import com.brivanor.usb.CardInfoCallBackFunctionListener;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import vpos.apipackage.Sys;

public class S100Util {
	/**
	 * Keys are codes written as decimal strings, so an int result of -19 must be looked up as
	 * "-19". Codes not listed, such as "-32", give null from get, so callers need a fallback text.
	 */
	public static Map<String,String> RESP_CODE = new HashMap<String, String>();

	static{
		RESP_CODE.put("-999", "返回数据对象为空");
		RESP_CODE.put("-10000", "系统初始化失败");
		RESP_CODE.put("-10001", "刷卡错误请重新刷卡track2为空");
		RESP_CODE.put("-10002", "磁条卡读卡器打开失败,请重试");
		RESP_CODE.put("-10003", "检测到是芯片介质卡,请插卡交易");
		RESP_CODE.put("-10004", "刷卡错误请重新刷卡");
		RESP_CODE.put("-10005", "金额输入有误");
		RESP_CODE.put("-10006", "密码block认证错误");
		RESP_CODE.put("-10007", "文件夹创建失败，文件权限");
		RESP_CODE.put("-10008", "62域数据有误");
		RESP_CODE.put("-10009", "MAC认证失败");
		RESP_CODE.put("-10010", "DES认证失败");
		RESP_CODE.put("-2001", "工作密钥认证失败");
		RESP_CODE.put("-2002", "pin校验失败");
		RESP_CODE.put("-2003", "pin工作密钥写入失败");
		RESP_CODE.put("-2004", "mac校验失败");
		RESP_CODE.put("-2005", "mac工作密钥写入失败");
		RESP_CODE.put("-2006", "des校验失败");
		RESP_CODE.put("-2007", "des工作密钥写入失败");
		RESP_CODE.put("0", "成功");
		RESP_CODE.put("-1", "返回码错");
		RESP_CODE.put("-2", "应用已锁");
		RESP_CODE.put("-3", "卡片里没有EMV应用");
		RESP_CODE.put("-4", "用户取消当前操作或交易");
		RESP_CODE.put("-5", "用户操作超时");
		RESP_CODE.put("-6", "卡片数据错误");
		RESP_CODE.put("-7", "交易不接");
		RESP_CODE.put("-8", "交易被拒");
		RESP_CODE.put("-9", "密钥过期");
		RESP_CODE.put("-10", "没有密码键盘或键盘不可用");
		RESP_CODE.put("-11", "没有密码或用户忽略了密码输入");
		RESP_CODE.put("-12", "认证中心密钥校验和错误");
		RESP_CODE.put("-13", "没有找到指定的数据或元素");
		RESP_CODE.put("-14", "指定的数据元素没有数据");
		RESP_CODE.put("-15", "内存溢出");
		RESP_CODE.put("-16", "无交易日志");
		RESP_CODE.put("-17", "无记录");
		RESP_CODE.put("-18", "目志项目错误");
		RESP_CODE.put("-19", "IC卡复位失败");
		RESP_CODE.put("-20", "IC命令失败");
		RESP_CODE.put("-21", "IC卡锁定");
		RESP_CODE.put("-22", "IC卡无记录");
		RESP_CODE.put("-23", "GEN AC命令返回6985");
		RESP_CODE.put("-24", "非接失败，改用接触界面");
		RESP_CODE.put("-25", "qPBOC卡应用过期");
		RESP_CODE.put("-26", "qPBOC黑名单卡");
		RESP_CODE.put("-27", "GPO响应错误");
		RESP_CODE.put("-28", "使用磁条卡");
		RESP_CODE.put("-29", "读最后条记录失败");
		RESP_CODE.put("-30", "交易超限");
		RESP_CODE.put("-31", "fdda失败");
		RESP_CODE.put("-33", "地址错误");
		RESP_CODE.put("-38", "PIN被锁");
		
	}
	
	/**
	 * Starts false, and no method in this class changes it.
	 */
	public static boolean SUPPORT_S100 = false;

	/** S100状态	0::默认(未作任何初始化)*/
	public static int STATUS = 0;

	/**
	 * 在新线程中初始化S100
	 */
	public static void initS100(){
		// The caller gets no handle to the thread, so it cannot tell from here when initialisation
		// has finished.
		Thread thread = new Thread(new S100Init());
		thread.start();
	}

	/**
	 * Like initS100, this runs S100IcParam on its own thread and does not wait for it to finish.
	 */
	public static void addS100IcParam(){
		Thread thread = new Thread(new S100IcParam());
		thread.start();
	}
	
	/** 读取S100机身号*/
	public static String readSerialno() throws Exception {
		// Fixed 16-byte buffer that Lib_ReadCPUSN fills in place. The call's return value is not
		// checked.
		byte[] snByte = new byte[16];
		Sys.Lib_ReadCPUSN(snByte);
		if (snByte==null || snByte.length==0) {
			System.err.println("读取机身号失败, SN = " + snByte);
			throw new Exception("读取机身号失败");
		}
		
		String serialno = ByteUtil.byte2hex(snByte);
		
		// Keeps at most the first 16 characters of the hex text; shorter strings are returned
		// whole.
		if (serialno.length() >= 16)
			serialno = serialno.substring(0, 16);
		
		LogUtil.info("读取到机身号:" + serialno);
		return serialno;
	}

	/**
	 * Each call builds a new PayReadCardInfo around the listener, and card data reaches the caller
	 * only through that listener.
	 */
	public static void swiper(CardInfoCallBackFunctionListener listener){
		PayReadCardInfo mPayReadCardInfo = new PayReadCardInfo(listener);
		mPayReadCardInfo.init();
	}
}
