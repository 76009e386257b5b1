/*
 * Builds command frames for a card-reader terminal, sends them through a caller-supplied
 * SendCommand callback and waits for a matching reply. Each command method checks input sizes,
 * returns -1 or -2 without sending on bad input, and otherwise calls communication, which frames
 * the bytes, sends 19-byte chunks and polls for the reply. Bytes arriving via setRcvbuf are
 * reassembled by checkTmpBuff into a verified payload, read back through getRcvbuf and getSt and
 * decoded by the unpack_ methods. All state is static and shared by every instance, and
 * setSendCommand must be called before any command.
 */
package com.dorridex.device.sdk.protocol;

import com.dorridex.device.sdk.ble.BLEStatusListeners;
import com.dorridex.device.sdk.tool.Logger;
import com.dorridex.device.sdk.tool.Utils;
import com.dorridex.device.sdk.tool.errCode;
import com.dorridex.device.sdk.tool.timeSleep;

import java.text.SimpleDateFormat;
import java.util.Date;

public class bleCommand {
	private static final String TAG = "bleCommand";
	
	/**
	 * Results of communication: 0 means a reply echoing the opcode with status 0x00; the negatives
	 * name how the exchange ended otherwise.
	 */
	public static final int ECMD_SUCC = 0x00;
	public static final int ECMD_SEND = -204;
	public static final int ECMD_RECV = -205;
	public static final int ECMD_TIMEOUT = -206;
	public static final int ECMD_ESC = -207;
	/**
	 * Results of checkTmpBuff: CRC mismatch, frame not yet complete, or one verified frame copied
	 * to mbRcv.
	 */
	public static final int ERCV_XOR = -200;
	public static final int ERCV_WAITTING = -201;
	public static final int ERCV_SUCC = 01;
	/**
	 * The device mode is sent in byte 20 of both read-card commands, and MODE_UPAY also turns on
	 * trailing-F stripping in unpack_CardInfo.
	 */
	public static final int MODE_UPAY = 00;
	public static final int MODE_ALLDES = 01;
	
	/**
	 * Payload of the last verified reply (opcode byte, status byte, data) and its length.
	 */
	private static volatile byte[] mbRcv = null;
	private static volatile int miRcvln = 0;
	/**
	 * Raw incoming bytes appended by setRcvbuf, how many are filled, and the scan cursor
	 * checkTmpBuff advances through them.
	 */
	private static volatile byte[] mbtmp = null;
	private static volatile int mitmpln = 0;
	private static volatile int mipos = 0;
	
	private static byte CMD_GetFW_Version = (byte)0x10;		// 获取固件版本
	private static byte CMD_GetHW_Version = (byte)0x11;		// 获取硬件版本
	private static byte CMD_GetBLE_Version = (byte)0x12;	// 获取蓝牙版本
	private static byte CMD_GetDEV_Version = (byte)0x13;	// 获取设备版本
	private static byte CMD_GetSN = (byte)0x14;				// 获取设备SN号
	private static byte CMD_GetKSN = (byte)0x15;			// 获取密钥SN号
	
	private static byte CMD_SetMK_DES = (byte)0x20;		    // 设置DES主密钥
	private static byte CMD_CheckMK_DES = (byte)0x21;	    // 校验DES主密钥
	private static byte CMD_SetMK_MAC = (byte)0x22;		    // 设置MAC主密钥
	private static byte CMD_CheckMK_MAC = (byte)0x23;		// 校验MAC主密钥
	private static byte CMD_SetMK_PIN = (byte)0x24;		    // 设置PIN主密钥
	private static byte CMD_CheckMK_PIN = (byte)0x25;		// 校验PIN主密钥
	
	private static byte CMD_SetWK_DES = (byte)0x30;		    // 设置DES工作密钥
	private static byte CMD_CheckWK_DES = (byte)0x31;	    // 校验DES工作密钥
	private static byte CMD_SetWK_MAC = (byte)0x32;		    // 设置MAC工作密钥
	private static byte CMD_CheckWK_MAC = (byte)0x33;		// 校验MAC工作密钥
	private static byte CMD_SetWK_PIN = (byte)0x34;		    // 设置PIN工作密钥
	private static byte CMD_CheckWK_PIN = (byte)0x35;		// 校验PIN工作密钥
	
	private static byte CMD_CalcDES = (byte)0x40;	    	// DES计算
	private static byte CMD_CalcMAC = (byte)0x41;	    	// MAC计算
	private static byte CMD_CalcPIN = (byte)0x42;	    	// PIN计算
	
	private static byte CMD_SetAID = (byte)0x50;		 	// 设置AID列表
	private static byte CMD_SetCAPK = (byte)0x51;	    	// 设置CAPK列表
	
	private static byte CMD_ReadCard = (byte)0x60;	   		// 读卡
	private static byte CMD_ReadCardEnc = (byte)0x61;    	// 读卡，pin加密
	private static byte CMD_WriteIC = (byte)0x62;	    	// 写IC卡数据
	
	private static SendCommand mSendCommand;
	/**
	 * Last imode passed to unpack_CardInfo; unpack_WriteIC uses it to choose sTrack2 (value 1) or
	 * sDTrack2, and it is 0 until a card is parsed.
	 */
	private static int mEnMode = 00;
	private static int mDeviceMode = MODE_UPAY;

	private static BLEStatusListeners mbleStsLListeners;
	
	/**
	 * The listener is stored statically, so creating another instance replaces it for all
	 * instances.
	 */
	public bleCommand(BLEStatusListeners ls)
	{
		mbleStsLListeners = ls;
		init();
	}
	/**
	 * Must return false when a chunk cannot be sent; communication then stops and returns
	 * ECMD_SEND.
	 */
	public interface SendCommand {  
		boolean onSendCommand(byte[] data);  
	}
	
	/**
	 * Abort flag set by setESC and checked once per poll; init clears it, so an abort requested
	 * before a command starts is lost.
	 */
	private static int mESC;
	public void setSendCommand(SendCommand sm) {   
		mSendCommand = sm;   
	}  
	
	/**
	 * Runs at the start of every exchange so bytes left from an earlier reply cannot be matched to
	 * the new command.
	 */
	private synchronized void init()
	{
		mbRcv = new byte[1024];
		miRcvln = 0;
		mbtmp = new byte[4096];
		mitmpln = 0;
		mipos = 0;
		mESC = 0;
	}
	
	public synchronized void setRcvbuf(byte[] brcv)
	{
		// A null chunk, or one larger than the free space, is dropped whole; with 4000 of 4096
		// bytes used, a 100-byte chunk is lost. Space is reclaimed only when checkTmpBuff or init
		// replaces the buffer.
		if (brcv == null || brcv.length > mbtmp.length - mitmpln) {
			Logger.e(TAG, "rcv buffer overflow");
			return;
		}
		System.arraycopy(brcv, 0, mbtmp, mitmpln, brcv.length);		
		mitmpln += brcv.length;
	}
	
	// 设置AID列表
	public int SetAID(byte[] para, byte idx)
	{
		// Command is the opcode, the caller's index byte, then para as given; the 2 is the reply
		// wait passed to communication, about 2.1 s.
		int iRet;
		byte[] bCmd = new byte[2+para.length];
		bCmd[0] = CMD_SetAID;
		bCmd[1] = idx;
		System.arraycopy(para, 0, bCmd, 2, para.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置CAPK列表
	public int SetCAPK(byte[] para, byte idx)
	{
		// Same layout and wait as SetAID, with its own opcode.
		int iRet;
		byte[] bCmd = new byte[2+para.length];
		bCmd[0] = CMD_SetCAPK;
		bCmd[1] = idx;
		System.arraycopy(para, 0, bCmd, 2, para.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	/**
	 * No range check; only the low 8 bits reach the device.
	 */
	public void SetDeviceMode(int imode)
	{
		mDeviceMode = imode;
	}
	
	// 设置DES主密钥
	public int SetMK_DES(byte[] key)
	{
		int iRet = -1;
		// Keys must be exactly 28 bytes, otherwise -1 is returned without contacting the device;
		// the other Set methods for keys keep the same rule.
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetMK_DES;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验DES主密钥
	public int CheckMK_DES(byte[] bchk)
	{
		int iRet = -1;
		// Check values must be exactly 4 bytes; each Check method keeps this rule.
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckMK_DES;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置MAC主密钥
	public int SetMK_MAC(byte[] key)
	{
		int iRet = -1;
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetMK_MAC;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验MAC主密钥
	public int CheckMK_MAC(byte[] bchk)
	{
		int iRet = -1;
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckMK_MAC;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置PIN主密钥
	public int SetMK_PIN(byte[] key)
	{
		int iRet = -1;
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetMK_PIN;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验PIN主密钥
	public int CheckMK_PIN(byte[] bchk)
	{
		int iRet = -1;
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckMK_PIN;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置DES工作密钥
	public int SetWK_DES(byte[] key)
	{
		int iRet = -1;
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetWK_DES;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验DES工作密钥
	public int CheckWK_DES(byte[] bchk)
	{
		int iRet = -1;
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckWK_DES;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置MAC工作密钥
	public int SetWK_MAC(byte[] key)
	{
		int iRet = -1;
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetWK_MAC;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验MAC工作密钥
	public int CheckWK_MAC(byte[] bchk)
	{
		int iRet = -1;
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckWK_MAC;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// 设置PIN工作密钥
	public int SetWK_PIN(byte[] key)
	{
		int iRet = -1;
		if (key.length != 28) {
			return iRet;
		}
		byte[] bCmd = new byte[1+key.length];
		bCmd[0] = CMD_SetWK_PIN;
		System.arraycopy(key, 0, bCmd, 1, key.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// 校验PIN工作密钥
	public int CheckWK_PIN(byte[] bchk)
	{
		int iRet = -1;
		if (bchk.length != 4) {
			return iRet;
		}
		byte[] bCmd = new byte[1+bchk.length];
		bCmd[0] = CMD_CheckWK_PIN;
		System.arraycopy(bchk, 0, bCmd, 1, bchk.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	// DES计算
	public int CalcDes(byte[] data)
	{
		int iRet = -1;
		// Exactly one 8-byte block is accepted.
		if (data.length != 8) {
			return iRet;
		}
		byte[] bCmd = new byte[1+data.length];
		bCmd[0] = CMD_CalcDES;
		System.arraycopy(data, 0, bCmd, 1, data.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	/**
	 * Returns the first 8 reply bytes as 16 hex characters, ignoring any extra; input shorter than
	 * 8 bytes yields null instead of a result object.
	 */
	public CalcDataRet unpack_calc(final byte[] t)
	{
		CalcDataRet cRet = new CalcDataRet();
		if (t.length < 8)
		{
			cRet.eResult = errCode.eRet_failed;
			cRet = null;
		} else {
			byte[] stmp = new byte[8];
			System.arraycopy(t, 0, stmp, 0, 8);
			cRet.sResult = Utils.bytesToHexString(stmp);
			cRet.eResult = errCode.eRet_success;
		}
		return cRet;
	}
	
	// MAC计算
	public int CalcMAC(byte imode, byte[] data)
	{
		int iRet = -1;
		// Any multiple of 8 passes, including an empty array; 16 data bytes give an 18-byte
		// command with the mode byte after the opcode.
		if (data.length%8 != 0) {
			return iRet;
		}
		byte[] bCmd = new byte[2+data.length];
		bCmd[0] = CMD_CalcMAC;
		bCmd[1] = imode;
		System.arraycopy(data, 0, bCmd, 2, data.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	// PIN计算
	public int CalcPIN(byte[] data)
	{
		int iRet = -1;
		// Same multiple-of-8 rule as CalcMAC, but with no mode byte.
		if (data.length%8 != 0) {
			return iRet;
		}
		byte[] bCmd = new byte[1+data.length];
		bCmd[0] = CMD_CalcPIN;
		System.arraycopy(data, 0, bCmd, 1, data.length);
		iRet = communication(bCmd, 2);
		return iRet;
	}
	
	/**
	 * Each version and serial query is a lone opcode byte with a wait of 1 unit, 11 polls of 100
	 * ms.
	 */
	public int GetFW_Version()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetFW_Version;
		return  communication(bCmd, 1);
	}
	
	
	public int GetHW_Version()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetHW_Version;
		return  communication(bCmd, 1);
	}
	
	public int GetBLE_Version()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetBLE_Version;
		return  communication(bCmd, 1);
	}
	
	public int GetDEV_Version()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetDEV_Version;
		return  communication(bCmd, 1);
	}
	
	public int GetSN()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetSN;
		return  communication(bCmd, 1);
	}
	
	public int GetKSN()
	{
		byte[] bCmd = new byte[1];
		bCmd[0] = CMD_GetKSN;
		return  communication(bCmd, 1);
	}
	
	/**
	 * Decodes the first 4 bytes with Utils.bytesToString and ignores the rest; a shorter reply
	 * gives eRet_failed with sResult left null.
	 */
	public CalcDataRet unpack_Version(final byte[] t)
	{
		CalcDataRet cRet = new CalcDataRet();
		if (t.length < 4)
		{
			cRet.eResult = errCode.eRet_failed;
		} else {
			byte[] stmp = new byte[4];
			System.arraycopy(t, 0, stmp, 0, 4);
			cRet.sResult = Utils.bytesToString(stmp);
			cRet.eResult = errCode.eRet_success;
		}
		return cRet;
	}
	/**
	 * Same as unpack_Version but over 20 bytes.
	 */
	public CalcDataRet unpack_SN(final byte[] t)
	{
		CalcDataRet cRet = new CalcDataRet();
		if (t.length < 20)
		{
			cRet.eResult = errCode.eRet_failed;
		} else {
			byte[] stmp = new byte[20];
			System.arraycopy(t, 0, stmp, 0, 20);
			cRet.sResult = Utils.bytesToString(stmp);
			cRet.eResult = errCode.eRet_success;
		}
		return cRet;
	}
	
	// 写IC卡数据
	public int WriteIC(String sAuthCode, String sF55)
	{
		int iRet = -1;
		// The auth code must be 2 characters, each sent as its low 8 bits; a wrong length returns
		// -1, while an odd-length sF55 returns -2.
		if (sAuthCode.length() != 2) {
			return iRet;
		}
		if ((sF55.length() % 2) != 0) {
			return -2;
		}
		byte[] bCmd = new byte[3+sF55.length()/2];
		bCmd[0] = CMD_WriteIC;
		bCmd[1] = (byte)sAuthCode.charAt(0);
		bCmd[2] = (byte)sAuthCode.charAt(1);
		// An empty sF55 is allowed and gives a 3-byte command; 10 hex characters would add 5
		// bytes.
		if (sF55.length() > 0) {
			byte[] b55 = Utils.hexStringToBytes(sF55);
			System.arraycopy(b55, 0, bCmd, 3, b55.length);
		}
		iRet = communication(bCmd, 3);
		return iRet;
	}
	
	/**
	 * The listener is notified before parsing, even when the reply turns out too short.
	 */
	public CardInfo unpack_WriteIC(final byte[] t)
	{
		CardInfo cardInfo = new CardInfo();		
		String stmp = Utils.bytesToHexString(t);
		mbleStsLListeners.onWaitingOper();
		
		// Needs 29 bytes (58 hex characters): type 1 byte, serial 1, validity 3, track 2 24, then
		// the rest as TC field 55.
		if (stmp.length() < 58)
		{
			cardInfo.eResult = errCode.eRet_writecard_failed;
		} else {
			cardInfo.sCardType = stmp.substring(0, 2);
			cardInfo.sIccSeriNo = stmp.substring(2, 4);
			cardInfo.sIccValidDate = stmp.substring(4, 10);
			if (mEnMode == 1) {
				cardInfo.sTrack2 = stmp.substring(10, 58);
			} else {
				cardInfo.sDTrack2 = stmp.substring(10, 58);
			}
			cardInfo.sIccTCF55 = stmp.substring(58, stmp.length());
			cardInfo.eResult = errCode.eRet_success;
		}
		return cardInfo;
	}
	
	public int ReadCardEnc(int amt, byte btransType, byte[] rand, int itmouts)
	{
		// Layout: opcode, transaction type, amount in 4 bytes, 9 timestamp bytes, timeout, 4
		// random bytes, device mode.
		byte[] bCmd = new byte[21];
		bCmd[0] = CMD_ReadCardEnc;
		bCmd[1] = btransType;
		// Amount is big-endian, so 1000 (0x3E8) becomes 00 00 03 E8.
		bCmd[2] = (byte)((amt>>24)&0xff);
		bCmd[3] = (byte)((amt>>16)&0xff);
		bCmd[4] = (byte)((amt>>8)&0xff);
		bCmd[5] = (byte)(amt&0xff);
		// The pattern yields 18 digits; hexStringToBytes packs two digits per byte into the 9
		// bytes at offsets 6 to 14.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String TimeStr = formatter.format(curDate);
		Logger.i(TAG, "time:"+TimeStr);
		System.arraycopy(Utils.hexStringToBytes(TimeStr), 0, bCmd, 6, 9);
		// The device gets only the low byte of itmouts while communication waits the full value,
		// so the two differ above 255.
		bCmd[15] = (byte)(itmouts&0xff);
		// rand must hold at least 4 bytes.
		System.arraycopy(rand, 0, bCmd, 16, 4);
		bCmd[20] = (byte)(mDeviceMode&0xff);
		// Notifies the listener first; the call then blocks for up to about itmouts seconds.
		mbleStsLListeners.onWaitingcard();
		return  communication(bCmd, itmouts);
	}
	
	// 读卡
	public int ReadCard(int amt, byte btransType, int itmouts)
	{
		// Same layout as ReadCardEnc, except that bytes 16 to 19 stay zero.
		byte[] bCmd = new byte[21];
		bCmd[0] = CMD_ReadCard;
		bCmd[1] = btransType;
		bCmd[2] = (byte)((amt>>24)&0xff);
		bCmd[3] = (byte)((amt>>16)&0xff);
		bCmd[4] = (byte)((amt>>8)&0xff);
		bCmd[5] = (byte)(amt&0xff);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String TimeStr = formatter.format(curDate);
		Logger.i(TAG, "time:"+TimeStr);
		System.arraycopy(Utils.hexStringToBytes(TimeStr), 0, bCmd, 6, 9);
		bCmd[15] = (byte)(itmouts&0xff);
		bCmd[20] = (byte)(mDeviceMode&0xff);
		mbleStsLListeners.onWaitingcard();
		return  communication(bCmd, itmouts);
	}
	
	public CardInfo unpack_CardInfo(final byte[] t, int imode)
	{
		CardInfo cardInfo = new CardInfo();		
		mbleStsLListeners.onWaitingOper();
		// Remembered for a later unpack_WriteIC.
		mEnMode = imode;
		String stmp = Utils.bytesToHexString(t);
		
		// The first byte selects the parse: 0x02 for an IC reply, 0x01 for a magstripe reply,
		// anything else gives eRet_readcard_failed.
		if (t[0] == 0x02) {
			// Needs 53 bytes (106 hex characters): type 2 characters, transaction number 8, PAN
			// 40, serial 2, validity 6, track 2 48, then field 55.
			if (stmp.length() < 106)
			{
				cardInfo.eResult = errCode.eRet_ic_read_failed;
			} else {
				cardInfo.sCardType = stmp.substring(0, 2);
				cardInfo.sTransNo = stmp.substring(2, 10);
				cardInfo.sPan = decodePan(stmp.substring(10, 50));
				cardInfo.sIccSeriNo = stmp.substring(50, 52);
				cardInfo.sIccValidDate = stmp.substring(52, 58);				
				// Mode 1 fills sTrack2, any other mode fills sDTrack2, and in MODE_UPAY trailing F
				// padding is cut from either.
				if (imode == 1) {
					cardInfo.sTrack2 = stmp.substring(58, 106);
					if (mDeviceMode == MODE_UPAY) {
						cardInfo.sTrack2 = deleteRtF(cardInfo.sTrack2);
					}
				} else {
					cardInfo.sDTrack2 = stmp.substring(58, 106);
					if (mDeviceMode == MODE_UPAY) {
						cardInfo.sDTrack2 = deleteRtF(cardInfo.sDTrack2);
					}
				}
				cardInfo.sIccF55 = stmp.substring(106, stmp.length());
				cardInfo.eResult = errCode.eRet_success;
			}
		} else if (t[0] == 0x01)
		{
			// The magstripe data follows the type byte and needs 104 bytes: transaction number 4,
			// PAN 20, track 2 24, track 3 56; extra bytes are ignored.
			byte[] bx = new byte[t.length-1];
			System.arraycopy(t, 1, bx, 0, t.length-1);
			
			if (bx.length <= 0) {
				cardInfo.eResult = errCode.eRet_mag_read_failed;
			} else if (bx.length < 104) {
				cardInfo.eResult = errCode.eRet_mag_read_failed;
			} else {
				byte[] btno = new byte[4];
				byte[] bpan = new byte[20];
				byte[] btrack2 = new byte[24];
				byte[] btrack3 = new byte[56];
				System.arraycopy(bx, 0, btno, 0, 4);
				System.arraycopy(bx, 4, bpan, 0, 20);
				System.arraycopy(bx, 24, btrack2, 0, 24);
				System.arraycopy(bx, 48, btrack3, 0, 56);
				
				cardInfo.sTransNo = Utils.bytesToHexString(btno);
				cardInfo.sCardType = stmp.substring(0, 2);
				cardInfo.sPan = decodePan(Utils.bytesToHexString(bpan));
				if (imode == 1) {
					cardInfo.sTrack3 = Utils.bytesToHexString(btrack3);
					cardInfo.sTrack2 = Utils.bytesToHexString(btrack2);
					if (mDeviceMode == MODE_UPAY) {
						cardInfo.sTrack2 = deleteRtF(cardInfo.sTrack2);
						cardInfo.sTrack3 = deleteRtF(cardInfo.sTrack3);
					}
				} else {
					cardInfo.sDTrack3 = Utils.bytesToHexString(btrack3);
					cardInfo.sDTrack2 = Utils.bytesToHexString(btrack2);
					if (mDeviceMode == MODE_UPAY) {
						cardInfo.sDTrack2 = deleteRtF(cardInfo.sDTrack2);
						cardInfo.sDTrack3 = deleteRtF(cardInfo.sDTrack3);
					}
				}
				cardInfo.eResult = errCode.eRet_success;
			}
		} else {
			cardInfo.eResult = errCode.eRet_readcard_failed;
		}
		return cardInfo;
	}
	/**
	 * Trailing uppercase F characters become NUL characters, which trim then removes along with
	 * other edge characters up to a space; "1234FFF" becomes "1234" and an all-F string becomes
	 * "".
	 */
	private String deleteRtF(final String str)
	{
		char[] ary = str.toCharArray();
		for (int i=str.length()-1; i>=0; i--) {
			if (ary[i] == 'F') {
				ary[i] = 0;
			} else {
				break;
			}
		}
		return new String(ary).trim();
	}
	/**
	 * Removes every uppercase F, interior ones included: "62F1FF" becomes "621".
	 */
	private String decodePan(final String span)
	{
		String s = new String();		
		return span.replace("F", "");
		
	}
	/**
	 * Returns the text before the first 'D' or '='; "1234D5678" gives "1234", and a string that
	 * starts with one or has neither gives "".
	 */
	private String decodeStack2(final String str)
	{
		int i = 0;
		for (i=0; i<str.length(); i++)
		{
			if ((str.getBytes()[i] == 0x44) || (str.getBytes()[i] == 0x3D))
			{
				break;
			}
		}
		if ((i > 0) && (i < str.length()))
		{
			return str.substring(0, i);
		}
		return "";
	}
	/**
	 * CRC-8 starting at 0 that takes each byte least significant bit first, shifting right and
	 * XORing 0x8c when the low bit of crc^data is 1. It both builds outgoing frames and checks
	 * incoming ones.
	 */
	private byte getCRC(byte[] bt)
	{
		byte crcValue = 0;
		byte data;

		for (int j = 0; j < bt.length; j++)
		{
			data = bt[j];
			for (int i = 0; i < 8; i++)
			{
				crcValue = (byte) ((((crcValue ^ data) & 1) == 1) ? (((crcValue & 0xff) >> 1) ^ 0x8c) : ((crcValue & 0xff) >> 1));
				data >>= 1;
			}
		}
		return crcValue;
	}
	/**
	 * Returns the reply data after the opcode and status bytes as a new array, or null when
	 * nothing has been verified since the last init.
	 */
	public byte[] getRcvbuf()
	{
		byte[] bs = null;
		if ((miRcvln > 0) && (mbRcv != null))
		{
			bs = new byte[miRcvln-2];
			System.arraycopy(mbRcv, 2, bs, 0, miRcvln-2);
		}
		return bs;
	}
	private byte getCmd()
	{
		return mbRcv[0];
	}
	/**
	 * Reads the status byte; communication counts only 0x00 as success.
	 */
	public byte getSt()
	{
		return mbRcv[1];
	}
	private int getRcvLength()
	{
		return miRcvln;
	}
	
	/**
	 * Meant to be called from another thread while communication polls; it takes effect within
	 * about 100 ms.
	 */
	public void setESC(){
		mESC = 1;
	}
	/**
	 * Frame is 0xAA, payload length, payload, then a CRC over all bytes before it. Returns 0 or
	 * one of the ECMD_ codes.
	 */
	private int communication(byte[] send, int tm_s)
	{
		int ln = send.length + 3;
		int tx = ln/19;
		int tc = ln%19;
		init();
		byte[] tmpS = new byte[ln];		
		tmpS[0] = (byte)0xAA;
		// Only the low 8 bits are sent, so a payload must stay within 255 bytes to match the
		// length checkTmpBuff reads back.
		tmpS[1] = (byte)(send.length&0xFF);
		
		System.arraycopy(send, 0, tmpS, 2, send.length);
		byte[] btmp = new byte[ln-1];
		System.arraycopy(tmpS, 0, btmp, 0, ln-1);
		tmpS[ln-1] = getCRC(btmp);
		int i = 0;
		// A 29-byte key command makes a 32-byte frame: one 19-byte chunk, a 30 ms pause, then 13
		// bytes.
		for (i=0; i<tx; i++)
		{
			byte[] bto = new byte[19];
			System.arraycopy(tmpS, i*19, bto, 0, 19);
			if (!mSendCommand.onSendCommand(bto)){
				return ECMD_SEND;
			}
			timeSleep.sleep(30);
		}
		if (0 != tc)
		{
			byte[] bto = new byte[tc];
			System.arraycopy(tmpS, i*19, bto, 0, tc);
			if (!mSendCommand.onSendCommand(bto)){
				return ECMD_SEND;
			}
		}

		// Runs tm_s*10+1 polls of 100 ms, so tm_s 2 gives 21 polls, about 2.1 s.
		for (int icount=tm_s*10; icount>=0; icount--)
		{		
			if (mESC == 1) {
				mESC = 0;
				return ECMD_ESC;
			}
			timeSleep.sleep(100); 
			int rcvRet = checkTmpBuff();
			if (rcvRet != ERCV_WAITTING)
			{
				if (rcvRet == ERCV_SUCC)
				{
					// A verified reply with another opcode or a non-zero status ends the wait at
					// once rather than waiting for a later frame.
					if ((getCmd() == send[0]) && (getSt() == 0x00)) {
						Logger.i(TAG, "rcv succ:");
						return 0;
					} else {
						return ECMD_RECV;
					}
					
				} else {
					// A CRC mismatch also ends the wait immediately.
					Logger.i(TAG, "rcv failed");
					return ECMD_RECV;
				}
			}
		}
		Logger.i(TAG, "rcv timeOut.or esc.");
		return ECMD_TIMEOUT;
	}
	/**
	 * Takes at most one frame per call, from the cursor onward.
	 */
	private synchronized int checkTmpBuff()
	{
		int iRet = ERCV_WAITTING;
		// Skips bytes up to the 0xAA start byte; if none remain, the whole buffer is replaced and
		// the call reports waiting.
		while ((mbtmp[mipos] & 0xFF) != 0xaa)
		{
			mipos++;
			if (mipos >= mitmpln)
			{
				mitmpln = 0;
				mipos = 0;
				mbtmp = new byte[4096];
				return iRet;
			}
		}
		if (mipos + 1 > mitmpln)
		{
			return iRet;
		}
		// A frame spans its payload length plus 3 bytes, so length 5 waits for 8 bytes from the
		// start byte.
		int itln = ((int)mbtmp[mipos+1]) & 0xFF;
		if (itln + 3 > mitmpln - mipos)
		{
			return iRet;
		}
		
		byte[] brcv = new byte[itln+3];
		System.arraycopy(mbtmp, mipos, brcv, 0, itln+3);
		// The cursor moves past the frame before the CRC check, so a corrupt frame is not examined
		// again.
		mipos = mipos + itln + 3;
		byte[] btmp = new byte[brcv.length - 1];
		System.arraycopy(brcv, 0, btmp, 0, brcv.length - 1);
		byte txor = getCRC(btmp);
		if (txor != brcv[brcv.length - 1])
		{
			iRet = ERCV_XOR;
			Logger.e(TAG, "err xor");
			return iRet;
		}
		
		iRet = ERCV_SUCC;
		// Header, length and CRC are left out; mbRcv keeps just the opcode, status and data.
		System.arraycopy(brcv, 2, mbRcv, 0, brcv.length - 3);
		miRcvln = brcv.length - 3;
		return iRet;
	}	
}
