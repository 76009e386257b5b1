/*
 * Drives a card terminal over Bluetooth LE. openDevice opens the shared BluetoothLeClass link,
 * registers callbacks and waits until service discovery finds the fff6 characteristic. After that,
 * terminal queries, key loading and checks, DES/MAC/PIN-block calculation, card reads and writes,
 * and AID and CA certificate updates all go through a bleCommand. Each request checks its hex
 * input, calls a bleCommand method and, when that returns 0, decodes getRcvbuf() with a matching
 * unpack_ call. Frames leave through mSendCommand, which writes the fff6 characteristic, and
 * replies come in through onCharacteristicWrite, which stores them as the receive buffer.
 * mBleIsConnect gates terminal, card and update calls, so openDevice must succeed first.
 */
package com.dorridex.device.sdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dorridex.device.sdk.protocol.CalcDataRet;
import com.dorridex.device.sdk.protocol.CardInfo;
import com.dorridex.device.sdk.protocol.TerminalInfo;
import com.dorridex.device.sdk.protocol.bleCommand;
import com.dorridex.device.sdk.tool.Logger;
import com.dorridex.device.sdk.tool.Utils;
import com.dorridex.device.sdk.tool.errCode;
import com.dorridex.device.sdk.tool.timeSleep;
import com.dorridex.device.sdk.tool.version;

import java.util.List;

public class BLEController {

	private static final String TAG="BLEController";
	/**
	 * Set to true only by displayGattServices when the fff6 characteristic is found. Cleared by
	 * the disconnect callback and by closeDevice; openDevice polls it to decide success.
	 */
	private boolean mBleIsConnect=false;
	private final boolean mbletmp=false;
	private final Context mCxt;
	private BLEDeviceInfo mBeacon;
	/**
	 * Static, so every controller shares the one link; openDevice closes and replaces it, and the
	 * disconnect and service callbacks act on whichever instance is current.
	 */
	private static BluetoothLeClass mBLE;
	private final BLEStatusListeners mStatusLs;
	/**
	 * Holds the most recently constructed controller, overwritten by each constructor call.
	 */
	private static BLEController m_Instance;
	private final bleCommand mBleCommand;
	public static String UUID_CHAR6	=	"0000fff6-0000-1000-8000-00805f9b34fb";
	/**
	 * Static target for every outgoing frame; mSendCommand sends nothing while this is null.
	 */
	static BluetoothGattCharacteristic gattCharacteristic_char6	=	null;
	public BluetoothGattCharacteristic Characteristic_cur	= null;
	
	
	/**
	 * Mode selectors passed to toSetKey and toChecKey, which switch on them to choose the
	 * bleCommand set or check call; master keys use 0x01–0x03 and work keys 0x11–0x13.
	 */
	private final int keyMK_des	= 0x01;
	private final int keyMK_mac	= 0x02;
	private final int keyMK_pin	= 0x03;

	private final int keyWK_des	= 0x11;
	private final int keyWK_mac	= 0x12;
	private final int keyWK_pin	= 0x13;
	
	private final int keyTDK_ORI=0x21;
	private final int keyTDK=0x22;
	/**
	 * Runs six queries in a fixed order: firmware, hardware, BLE and device versions, then serial
	 * number and key serial number. There is a 100 ms pause after each of the first five. The
	 * first failed send or unpack returns at once with eRet_getterminfo_failed, keeping the fields
	 * already filled. MAC and name come from mBeacon, which openDevice set. A key serial failure
	 * still returns the earlier fields, with the failure code.
	 */
	public final TerminalInfo geTerminalInfo(){
		TerminalInfo tmInfo	=	new TerminalInfo();
		if(!isBleConnect()){
			tmInfo.eResult=errCode.eBLE_not_connect;
			return tmInfo;
		}
		tmInfo.eResult=errCode.eRet_success;
		tmInfo.sAddrMac=mBeacon.sAddrMac;
		tmInfo.sName=mBeacon.sName;
		CalcDataRet	cRet;
		int ret=mBleCommand.GetFW_Version();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		cRet=mBleCommand.unpack_Version(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		tmInfo.sFWversion	=	cRet.sResult;
		timeSleep.sleep(100);
		ret=mBleCommand.GetHW_Version();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		cRet=mBleCommand.unpack_Version(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		tmInfo.sHWversion	=	cRet.sResult;	
		timeSleep.sleep(100);
		ret=mBleCommand.GetBLE_Version();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		cRet=mBleCommand.unpack_Version(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		tmInfo.sBLEversion	=	cRet.sResult;
		timeSleep.sleep(100);
		ret=mBleCommand.GetDEV_Version();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		cRet=mBleCommand.unpack_Version(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		tmInfo.sDEVversion=cRet.sResult;	
		timeSleep.sleep(100);
		ret=mBleCommand.GetSN();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		// Both the serial and key serial replies are decoded with unpack_SN.
		cRet=mBleCommand.unpack_SN(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		tmInfo.sSerialNo=cRet.sResult;
		timeSleep.sleep(100);
		ret=mBleCommand.GetKSN();
		if(ret!=0){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
			return tmInfo;
		}
		cRet=mBleCommand.unpack_SN(mBleCommand.getRcvbuf());
		if(cRet.eResult!=errCode.eRet_success){
			tmInfo.eResult=errCode.eRet_getterminfo_failed;
		}else
			tmInfo.sKeySerialNo=cRet.sResult;	
			return tmInfo;
	}
	


	/**
	 * Builds a 28-byte frame: 24 key bytes at offsets 0–23, then the 4-byte check value at 24–27.
	 * key must be 16, 32 or 48 hex chars (8, 16 or 24 bytes); other lengths give eRet_param_err.
	 * keychk must be exactly 8 hex chars. The do/while(false) lets each check break out to the
	 * single return of ec.
	 */
	private final errCode.ErrorCode toSetKey(final int imode,String key,String keychk){
		errCode.ErrorCode ec;
		final byte[] tmp	=	new byte[28];
		do{
			if(key.length()%16!=0){
				ec=errCode.eRet_param_err;
				break;
			}
			if(keychk.length()!=8){
				ec=errCode.eRet_param_err;
				break;
			}
			final byte[] bkey=Utils.hexStringToBytes(key);
			final int bkln=bkey.length;
			// A 24-byte key is copied as is. A 16-byte key K1K2 becomes K1K2K1 by repeating its
			// first 8 bytes at offset 16. An 8-byte key K is written three times. For example, 32
			// hex chars give 16 bytes, laid out as bytes 0–15, then bytes 0–7 again.
			if(bkln==24){
				System.arraycopy(bkey, 0, tmp, 0, bkln);
			}else if(bkln==16){
				System.arraycopy(bkey, 0, tmp, 0, 16);
				System.arraycopy(bkey, 0, tmp, 16, 8);
			}else if(bkln==8){
				System.arraycopy(bkey, 0, tmp, 0, 8);
				System.arraycopy(bkey, 0, tmp, 8, 8);
				System.arraycopy(bkey, 0, tmp, 16, 8);
			}else{
				ec=errCode.eRet_param_err;
				break;
			}
			System.arraycopy(Utils.hexStringToBytes(keychk), 0, tmp, 24, 4);
			int ret=0;
			// A selector with no case returns eRet_param_err directly. Otherwise a non-zero
			// bleCommand result maps to eRet_failed.
			switch (imode) {
			case keyMK_des:
				ret=mBleCommand.SetMK_DES(tmp);
				break;
			case keyMK_mac:
				ret=mBleCommand.SetMK_MAC(tmp);
				break;
			case keyMK_pin:
				ret=mBleCommand.SetMK_PIN(tmp);
				break;
			case keyWK_des:
				ret=mBleCommand.SetWK_DES(tmp);
				break;
			case keyWK_mac:
				ret=mBleCommand.SetWK_MAC(tmp);
				break;
			case keyWK_pin:
				ret=mBleCommand.SetWK_PIN(tmp);
				break;
			default:
				return errCode.eRet_param_err;
			}
			if(ret==0){
				ec	=errCode.eRet_success;
			}else{
				ec	=errCode.eRet_failed;
			}
		}while(false);
		return ec;
	}
	
	public final errCode.ErrorCode setOriKey(String key,String keychk){return toSetKey(keyTDK_ORI,key,keychk);}
	public final errCode.ErrorCode setTDK(String key,String keychk){return toSetKey(keyTDK,key,keychk);}
	public final errCode.ErrorCode setDesMasterKey(String key,String keychk){return toSetKey(keyMK_des,key,keychk);}
	public final errCode.ErrorCode setMacMasterKey(String key,String keychk){return toSetKey(keyMK_mac,key,keychk);}
	public final errCode.ErrorCode setPinMasterKey(String key,String keychk){return toSetKey(keyMK_pin,key,keychk);}
	
	public final errCode.ErrorCode setDesWorkKey(String key,String keychk){return toSetKey(keyWK_des,key,keychk);}
	public final errCode.ErrorCode setMacWorkKey(String key,String keychk){return toSetKey(keyWK_mac,key,keychk);}
	public final errCode.ErrorCode setPinWorkKey(String key,String keychk){return toSetKey(keyWK_pin,key,keychk);}
	
	/**
	 * Sends the 4 bytes of an 8-hex-char check value to the check command chosen by imode. A wrong
	 * length gives eRet_param_err, and a non-zero command result gives eRet_failed.
	 */
	private final errCode.ErrorCode toChecKey(final int imode,String schk){
		errCode.ErrorCode ec;
		final byte[] tmp	=	new byte[4];
		do{if(schk.length()!=8){
			ec=errCode.eRet_param_err;
			break;
			}
			final byte[] bchk=Utils.hexStringToBytes(schk);
			System.arraycopy(bchk, 0, tmp, 0, bchk.length);
			int ret=0;
			switch (imode) {
			case keyMK_des:
				ret=mBleCommand.CheckMK_DES(tmp);
				break;
			case keyMK_mac:
				ret=mBleCommand.CheckMK_MAC(tmp);
				break;
			case keyMK_pin:
				ret=mBleCommand.CheckMK_PIN(tmp);
				break;
			case keyWK_des:
				ret=mBleCommand.CheckWK_DES(tmp);
				break;
			case keyWK_mac:
				ret=mBleCommand.CheckWK_MAC(tmp);
				break;
			case keyWK_pin:
				ret=mBleCommand.CheckWK_PIN(tmp);
				break;
			default:
				return errCode.eRet_param_err;
			}
			if(ret==0){
				ec=errCode.eRet_success;	
			}else
				ec=errCode.eRet_failed;
		}while(false);
		return ec;
	}
	
	public final errCode.ErrorCode checkTdkKey(String keychk){return toChecKey(keyTDK,keychk);}
	public final errCode.ErrorCode checkDesMasterKey(String keychk){return toChecKey(keyMK_des,keychk);}
	public final errCode.ErrorCode checkMacMasterKey(String keychk){return toChecKey(keyMK_mac,keychk);}
	public final errCode.ErrorCode checkPinMasterKey(String keychk){return toChecKey(keyMK_pin,keychk);}
	
	
	public final errCode.ErrorCode checkDesWorkKey(String keychk){return toChecKey(keyWK_des,keychk);}
	public final errCode.ErrorCode checkMacWorkKey(String keychk){return toChecKey(keyWK_mac,keychk);}
	public final errCode.ErrorCode checkPinWorkKey(String keychk){return toChecKey(keyWK_pin,keychk);}
	/**
	 * Encrypts the data 8 bytes at a time, one command per block, and appends each block's hex
	 * reply to sResult. Odd-length hex gives eRet_param_err. Any failed command or unpack returns
	 * at once with eRet_failed, dropping the partial result.
	 */
	public final CalcDataRet calcDes(String sdata){
		CalcDataRet	cRet=new CalcDataRet();
		do{
			if(sdata.length()%2!=0){
				cRet.eResult=errCode.eRet_param_err;
				break;
			}
			final byte[] bin=new byte[8];
			final byte[] btmp=Utils.hexStringToBytes(sdata);
			final int icnt=btmp.length/8;
			final int itt=btmp.length%8;
			cRet.sResult="";

			int i=0;
			for(i=0;i<icnt;i++){
				// Each block is copied into the same 8-byte buffer, so every send fully overwrites
				// the last one.
				System.arraycopy(btmp, i*8, bin, 0, 8);	
				if(mBleCommand.CalcDes(bin)!=0){
					cRet.eResult=errCode.eRet_failed;
					return cRet;
				}
				
				final CalcDataRet unpackRet	=	mBleCommand.unpack_calc(mBleCommand.getRcvbuf());
				if(unpackRet.eResult!=errCode.eRet_success){
					cRet.eResult=errCode.eRet_failed;
					return cRet;
				}
				cRet.sResult+=unpackRet.sResult;
			}
			// A trailing partial block is padded with zero bytes to 8. For example, 20 data bytes
			// give two full blocks plus 4 bytes followed by 4 zeros.
			if(itt!=0){
				final byte[] bx1=new byte[8];
				System.arraycopy(btmp, i*8, bx1, 0, itt);
				if(mBleCommand.CalcDes(bx1)!=0){
					cRet.eResult=errCode.eRet_failed;
					return cRet;
				}
				final CalcDataRet unpackRet	=	mBleCommand.unpack_calc(mBleCommand.getRcvbuf());
				if(unpackRet.eResult!=errCode.eRet_success){
					cRet.eResult=errCode.eRet_failed;
					return cRet;
				}
				cRet.sResult+=unpackRet.sResult;
			}
			Logger.d(TAG,"des Result: "+cRet.sResult);
		}while(false);
		return cRet;
	}
	
	/**
	 * Reads only the first 8 bytes of each array, so both must hold at least 8. The result is a
	 * new array and the inputs are left unchanged.
	 */
	private final byte[] calcXor(byte []b1,byte[] b2){
		final byte[] bret=new byte[8];
		for(int i=0;i<8;i++)
			bret[i]=(byte) (b1[i] ^ b2[i]);
		return bret;
	}
	public final CalcDataRet calcMac(String sdata){
		CalcDataRet	cRet=new CalcDataRet();
		do{
			if(sdata.length()%2!=0){
				cRet.eResult=errCode.eRet_param_err;
				break;
			}
			// XOR all 8-byte blocks, then encrypt the two halves of its hex text in a chain
			byte[] bxor=new byte[8];
			// Input of zero length leaves bxor as all zeros, and that value is still sent through
			// both MAC steps.
			final byte[] btmp=Utils.hexStringToBytes(sdata);
			final int icnt=btmp.length/8;
			final int itt=btmp.length%8;
			int i=0;
			while(i<icnt){
				final byte[] bin=new byte[8];

				System.arraycopy(btmp, i*8, bin, 0, 8);	
				bxor=calcXor(bxor,bin);
				i++;
			}
			// As in calcDes, a short last block is zero-padded before it is XORed in.
			if(itt!=0){
				final byte[] bin=new byte[8];
				System.arraycopy(btmp, i*8, bin, 0, itt);
				bxor=calcXor(bxor,bin);
			}
			// The 16-char hex text of the XOR, not the raw 8 bytes, is what gets split. bx1 holds
			// those 16 characters as bytes: chars 0–7 go to the first MAC command, and chars 8–15
			// are XORed with its decoded reply.
			String s1=Utils.bytesToHexString(bxor);
			final byte[] bx1=s1.getBytes();
			byte[] bin=new byte[8];
			System.arraycopy(bx1, 0, bin, 0, 8);
			
			if(mBleCommand.CalcMAC((byte) 0x00, bin)!=0){
				cRet.eResult=errCode.eRet_failed;
				break;
			}
			CalcDataRet unpackRet= mBleCommand.unpack_calc(mBleCommand.getRcvbuf());
			if(unpackRet.eResult!=errCode.eRet_success){
				cRet.eResult=errCode.eRet_failed;
				break;
			}
			Logger.d(TAG,"mac1 = "+unpackRet.sResult);
			final byte[] bx2=Utils.hexStringToBytes(unpackRet.sResult);
			bin=new byte[8];
			System.arraycopy(bx1, 8, bin, 0, 8);
			Logger.d(TAG,"bx2 ln = "+bx2.length);
			Logger.d(TAG,"bin ln = "+bin.length);
			final byte[] bx3=calcXor(bx2,bin);
			if(mBleCommand.CalcMAC((byte) 0x00, bx3)!=0){
				cRet.eResult=errCode.eRet_failed;
				break;
			}
			unpackRet		= mBleCommand.unpack_calc(mBleCommand.getRcvbuf());
			if(unpackRet.eResult!=errCode.eRet_success){
				cRet.eResult=errCode.eRet_failed;
				break;
			}
			Logger.d(TAG,"mac2 = "+unpackRet.sResult);
			// Only the first 8 hex chars (4 bytes) of the second reply are returned as the MAC.
			cRet.sResult=unpackRet.sResult.substring(0,8);
			cRet.eResult=errCode.eRet_success;
			Logger.d(TAG,"mac Result: "+cRet.sResult);
		}while(false);
		return cRet;
	}
	/**
	 * PIN must be 4 to 12 digits and the PAN at least 13 characters; otherwise eRet_param_err. The
	 * command receives the XOR of a PIN field and a PAN field, and its hex reply is returned.
	 */
	public final CalcDataRet calcPinBlock(String sPin,String sPan){
		final CalcDataRet	cRet=new CalcDataRet();
		do{
			final int len	=sPin.length();
			if((len<4)||(len>12)){
				cRet.eResult=errCode.eRet_param_err;
				break;
			}
			if(sPan.length()<13){
				cRet.eResult=errCode.eRet_param_err;
				break;
			}	
			String sFF=new String();	
			sFF="FFFFFFFFFFFFFFFF";
			// The PIN field is the two-digit length, then the PIN, then F padding, cut to 8 bytes.
			// For PIN 1234 the text "041234FFFF…" becomes bytes 04 12 34 FF FF FF FF FF.
			byte[] btx1 = Utils.hexStringToBytes(String.format("%02d%s%s", sPin.length(), sPin, sFF));
			byte[] bpin = new byte[8];
			System.arraycopy(btx1, 0, bpin, 0, 8);
			// Takes the 12 PAN digits before the last one and prefixes four zeros. For PAN
			// 6228480012345678 that is "480012345678", so the field is 00 00 48 00 12 34 56 78.
			String str1 = sPan.substring(sPan.length() - 13, sPan.length() - 1);
			byte[] bpan = Utils.hexStringToBytes("0000" + str1);
			byte[] bin = calcXor(bpin, bpan);
			final int ret=mBleCommand.CalcPIN(bin);
			if(ret!=0){
				cRet.eResult=errCode.eRet_failed;
				break;
			}	
			CalcDataRet unpackRet	=	mBleCommand.unpack_calc(mBleCommand.getRcvbuf());
			if(unpackRet.eResult!=errCode.eRet_success){
				cRet.eResult=errCode.eRet_failed;
				break;
			}
			cRet.sResult=unpackRet.sResult;
			cRet.eResult=errCode.eRet_success;
		}while(false);
		return cRet;
	}
	
	/**
	 * Like getCardNo, but also sends a 4-byte value parsed from sRand. sRand must decode to at
	 * least 4 bytes, or the arraycopy throws. On success the reply is decoded with unpack_CardInfo
	 * mode 2, and that CardInfo is returned as is.
	 */
	public final CardInfo getCardNo_en(int iamt,byte bTransType,String sRand,int itmouts){
		final CardInfo cardInfo;
		do{
			cardInfo=new CardInfo();
			if(!isBleConnect()){
				cardInfo.eResult=errCode.eBLE_not_connect;
				break;
			}
			
			final byte[] brand=new byte[4];
			byte[] bt	=Utils.hexStringToBytes(sRand);
			System.arraycopy(bt, 0, brand, 0, 4);
			final int ret	=mBleCommand.ReadCardEnc(iamt,bTransType,brand ,itmouts);
			if(ret==0){
				return mBleCommand.unpack_CardInfo(mBleCommand.getRcvbuf(),2);
			}
			// On failure, getSt() is mapped to a result code: 1 timeout, 2 magnetic read failure,
			// 4 IC power-up failure, 5 APDU failure, and anything else a general read failure.
			switch (mBleCommand.getSt()) {
			case 1:
				cardInfo.eResult=errCode.eRet_readcard_timeout;
				break;
			case 2:
				cardInfo.eResult=errCode.eRet_mag_read_failed;
				break;
			case 4:
				cardInfo.eResult=errCode.eRet_ic_powerup_failed;
				break;
			case 5:
				cardInfo.eResult=errCode.eRet_ic_apdu_failed;
				break;
			default:
				cardInfo.eResult	=	errCode.eRet_readcard_failed;
				break;
			}
		}while(false);
		return cardInfo;
	}
	
	
	/**
	 * Sends a read request with amount, transaction type and timeout. On success it returns the
	 * CardInfo decoded by unpack_CardInfo mode 1. Failures map getSt() to the same codes as
	 * getCardNo_en.
	 */
	public final CardInfo getCardNo(int iamt,byte bTransType,int itmouts){
		final CardInfo cardInfo;
		do{
			cardInfo=new CardInfo();
			if(!isBleConnect()){
				cardInfo.eResult=errCode.eBLE_not_connect;
				break;
			}
			final int ret=mBleCommand.ReadCard(iamt,bTransType,itmouts);
			if(ret==0){
				return mBleCommand.unpack_CardInfo(mBleCommand.getRcvbuf(),1);
			}
			switch (mBleCommand.getSt()) {
			case 1:
				cardInfo.eResult=errCode.eRet_readcard_timeout;
				break;
			case 2:
				cardInfo.eResult=errCode.eRet_mag_read_failed;
				break;
			case 4:
				cardInfo.eResult=errCode.eRet_ic_powerup_failed;
				break;
			case 5:
				cardInfo.eResult=errCode.eRet_ic_apdu_failed;
				break;
			default:
				cardInfo.eResult	=	errCode.eRet_readcard_failed;
				break;
			}
		}while(false);
		return cardInfo;
}
	/**
	 * Sends the auth code and field-55 data to the card. Unlike the read methods, status 2 has no
	 * case here, so it falls to eRet_writecard_failed, while 4 means the IC was not powered up.
	 */
	public final CardInfo writeCard(String sAuthCode,String sF55){
		final CardInfo cardInfo;
		do{
			cardInfo	= new CardInfo();
			if(!isBleConnect()){
				cardInfo.eResult=errCode.eBLE_not_connect;
				break;
			}
			final int ret=mBleCommand.WriteIC(sAuthCode,sF55);
			if(ret==0){
				return mBleCommand.unpack_WriteIC(mBleCommand.getRcvbuf());
			}
			switch (mBleCommand.getSt()) {
			case 1:
				cardInfo.eResult=errCode.eRet_writecard_timeout;
				break;
			case 4:
				cardInfo.eResult=errCode.eRet_ic_not_powerup;
				break;
			case 5:
				cardInfo.eResult=errCode.eRet_ic_apdu_failed;
				break;
			default:
				cardInfo.eResult	=	errCode.eRet_writecard_failed;
				break;
			}
		}while(false);
		return cardInfo;
	}
	/**
	 * Odd-length hex is reported as eRet_ic_update_aid rather than eRet_param_err. idx is reduced
	 * to its low byte, so 256 is sent as 0.
	 */
	public final errCode.ErrorCode updateAidParam(String sAidParam,final int idx){
		errCode.ErrorCode ec;
		do{
			if(!isBleConnect()){
				ec=errCode.eBLE_not_connect;
				break;
			}
			if(sAidParam.length()%2!=0){
				ec=errCode.eRet_ic_update_aid;
				break;
			}
			byte[] bt	=Utils.hexStringToBytes(sAidParam);
			final int ret=  mBleCommand.SetAID(bt,(byte) (idx&0xFF));
			if(ret==0){
				ec=errCode.eRet_success;	
			}else
				ec=errCode.eRet_ic_update_aid;
		}while(false);
		return ec;
	}
	/**
	 * Same flow as updateAidParam, with the certificate sent through SetCAPK. Its own error code
	 * covers both odd-length input and a failed command.
	 */
	public final errCode.ErrorCode updateCACert(String sCaCert,final int idx){
		errCode.ErrorCode ec;
		do{
			if(!isBleConnect()){
				ec=errCode.eBLE_not_connect;
				break;
			}
			if(sCaCert.length()%2!=0){
				ec=errCode.eRet_ic_update_ca;
				break;
			}
			byte[] bt	=Utils.hexStringToBytes(sCaCert);
			final int ret=  mBleCommand.SetCAPK(bt,(byte) (idx&0xFF));
			if(ret==0){
				ec=errCode.eRet_success;	
			}else
				ec=errCode.eRet_ic_update_ca;
		}while(false);
		return ec;
		
	}
	/**
	 * Returns true only if connect succeeds and the fff6 characteristic is found within the
	 * polling window. Callbacks are registered before connect so early service discovery is not
	 * missed. A failed initialize reports two errors to the listener, connect-failed then
	 * not-supported.
	 */
	public final boolean openDevice(final BLEDeviceInfo devInfo){
		boolean bRet	=false;
		// Replaces the shared static instance on every open, closing the one it replaces.
		if(mBLE!=null)
			mBLE.close();
		mBLE = new BluetoothLeClass(mCxt);
		do
		{
		if (!mBLE.initialize()) {
			mStatusLs.onError(errCode.eBLE_connect_failed);
			Logger.e(TAG,"Unable to initialize Bluetooth");
			mStatusLs.onError(errCode.eBLE_not_support);
			break;
		}
		Logger.i(TAG,"mBLE = e"+mBLE);
		
		mBLE.setOnConnectListener(mOnConnectListener);
		mBLE.setOnDisconnectListener(mOnDisconnectListener);
		mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
		mBLE.setOnDataAvailableListener(mOnDataAvailable);
		mBeacon=devInfo;
		bRet=mBLE.connect(mBeacon.sAddrMac);
		if(!bRet)
			break;
		Logger.e(TAG,"connect OK");
		// mBleIsConnect is set by displayGattServices, not by onConnect, so a link with no char6
		// times out here and is closed.
		int cnt=400;
		while(cnt!=0){
			if(mBleIsConnect){
				mStatusLs.onConnected();
				break;
			}
			cnt--;
			timeSleep.sleep(10);
		}
		if(cnt==0){
			bRet=false;
			mBLE.close();
		}
		}while(false);
		return bRet;
	}
	
	/**
	 * disConnected is reported even when no link was up. disconnect is called only while the flag
	 * is set, and the flag is then cleared in either case.
	 */
	public final void closeDevice(){
		mStatusLs.disConnected();
		if(mBleIsConnect)
			mBLE.disconnect();
		mBleIsConnect=false;
	}
	/**
	 * Besides answering, each false result reports eBLE_not_connect to the listener. Every guarded
	 * call made while disconnected therefore also raises an error event.
	 */
	public final boolean isBleConnect(){
		if(!mBleIsConnect){
			mStatusLs.onError(errCode.eBLE_not_connect);
			return false;
		}
		return true;
	}
	/**
	 * Wires mSendCommand into the new bleCommand, which gives it its only way to send. It also
	 * records this controller as m_Instance.
	 */
	public BLEController(final Context c,final BLEStatusListeners ls){
		super();
		mCxt  = c;
		mStatusLs=ls;
		Logger.i(TAG,String.valueOf(version.sdkVer)+version.sdkModfiy);
		mBleCommand	= new bleCommand(ls);
		mBleCommand.setSendCommand(mSendCommand);
		m_Instance=this;
	}
	
	private final BluetoothLeClass.OnConnectListener mOnConnectListener=new BluetoothLeClass.OnConnectListener() {	
		@Override
		public void onConnect(BluetoothGatt gatt) {
			Logger.i(TAG,"connect true  xxx!");	
		}
	};
	/**
	 * Clears the ready flag before closing the shared link, so a later guarded call fails fast.
	 */
	private final BluetoothLeClass.OnDisconnectListener mOnDisconnectListener=new BluetoothLeClass.OnDisconnectListener() {	
		@Override
		public void onDisconnect(BluetoothGatt gatt) {
			mBleIsConnect=false;
			Logger.i(TAG,"disconnect xxx !");
			mBLE.close();
		}
	};
	private final BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover=new BluetoothLeClass.OnServiceDiscoverListener() {
		
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {		
			Logger.e(TAG,"onServiceDiscover");
			displayGattServices(mBLE.getSupportedGattServices());
		}
	};
	/**
	 * Only onCharacteristicWrite feeds data back. It stores the characteristic value as the
	 * bleCommand receive buffer, which each unpack_ call then reads through getRcvbuf; reads are
	 * only logged.
	 */
	private final BluetoothLeClass.OnDataAvailableListener mOnDataAvailable=new BluetoothLeClass.OnDataAvailableListener() {	
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Logger.e(TAG,"onCharRead " + gatt.getDevice().getName()
					+ " read "
					+ characteristic.getUuid().toString()
					+ " -> "
					+ Utils.bytesToHexString(characteristic.getValue()));
		}	
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			mBleCommand.setRcvbuf(characteristic.getValue());
		} 
	};
	
	private final bleCommand.SendCommand mSendCommand	=new bleCommand.SendCommand() {

		@Override
		public boolean onSendCommand(byte[] bf) {
			boolean bRet=false;
			if(gattCharacteristic_char6!=null){
				bRet = gattCharacteristic_char6.setValue(bf);
				mBLE.writeCharacteristic(gattCharacteristic_char6);	
			}
			return bRet;
		}
	};
	/**
	 * Logs every service, characteristic and descriptor until a characteristic's UUID string
	 * equals UUID_CHAR6. It then stores it in both fields, enables notifications, sets
	 * mBleIsConnect and returns. Anything after that match is not visited. An empty or null list
	 * leaves the flag unset, so openDevice times out.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null || gattServices.size() == 0){
			Logger.e(TAG,"gattServices == null");
			return;
		}
			
	        for (BluetoothGattService gattService : gattServices) {
	            int type = gattService.getType();
	            Logger.e(TAG,"-->service type:" + Utils.getServiceType(type));
	            Logger.e(TAG,"-->includedServices size:" + gattService.getIncludedServices().size());
	            Logger.e(TAG,"-->service uuid:" + gattService.getUuid());
	            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
	            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
	            	Logger.e(TAG,"---->char uuid:" + gattCharacteristic.getUuid());
	            	int permission = gattCharacteristic.getPermissions();
	            	Logger.e(TAG,"---->char permission:" + Utils.getCharPermission(permission));
	            	int property = gattCharacteristic.getProperties();
	            	Logger.e(TAG,"---->char property:" + Utils.getCharPropertie(property));
	                byte[] data = gattCharacteristic.getValue();
	                if (data != null && data.length > 0) {
	                	Logger.e(TAG,"---->char value:" + new String(data));
	                }
	                
	                // UUID.toString() yields lowercase hex, which matches the lowercase UUID_CHAR6
	                // text.
	                if(gattCharacteristic.getUuid().toString().equals(UUID_CHAR6)){
	                	gattCharacteristic_char6=gattCharacteristic;
	                	Characteristic_cur=gattCharacteristic_char6;
	                	mBLE.setCharacteristicNotification(gattCharacteristic, true);
			        Logger.i(TAG, "+++++++++UUID_CHAR6");
	                	mBleIsConnect=true;
	                	return;
	                }	
	                //get the descriptors of one characteristic
	                List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();
	                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
	                	Logger.e(TAG,"-------->desc uuid:" + gattDescriptor.getUuid());
	                	int descPermission = gattDescriptor.getPermissions();
	                	Logger.e(TAG,"-------->desc permission:" + Utils.getDescPermission(descPermission));
	                	byte[] desData = gattDescriptor.getValue();
		                if (desData != null && desData.length > 0) {
		                	Logger.e(TAG,"-------->desc value:" + new String(desData));
		                }
	                }
	            }
	        }
	}
	
}
