/*
 * Runnable that builds one EMV application entry from hard-coded field values and registers it
 * with the payment kernel through PayUtils.addAid. The fields have package access and are read
 * only when run executes, so values changed before then go into the entry. A return of 0 adds one
 * to the shared counter S100Util.STATUS, and other values are only logged.
 */
package com.miradex.mpos.util;

import com.brivanor.api.PayUtils;
import com.miradex.mpos.comm.util.LogUtil;

import vpos.emvkernel.EMV_APPLIST;

/**
 * 添加芯片卡应用参数
 *
*/
class S100IcParam implements Runnable {

	byte[] AppName = new byte[33];
	
	byte[] AID = {(byte) 0xA0,0x00,0x00,0x03,0x33};
	/**
	 * Must equal the number of bytes in AID, which is five.
	 */
	byte AidLen = 0x05;
	//==0,表示选应用要完全匹配,以下标识均无意义
	byte SelFlag =0;				//选择标识(0 完全匹配, 1 部分匹配)
	byte Priority =0;  			//优先级(暂无意义)
	byte TargetPer =0;			//目标比例(0-99,无意义)
	byte MaxTargetPer =0;		//最大目标比例(0-99,无意义)
	byte FloorLimitCheck =1;		//终端最低限额检查标志(0 不检查,1检查,ok)
	byte RandTransSel =1;		//随机选择标志(0 不检查,1检查,ok)
	byte VelocityCheck =1;		//频率检测标志(0 不检查,1检查,ok)
	long FloorLimit =2000;		//终端最低限额(ok)
	long Threshold =0;			//偏置比例(无意义)
	byte[] TACDenial = new byte[5];	//(无意义)
	byte[] TACOnline = new byte[5];//(无意义)
	byte[] TACDefault = new byte[5];//(无意义)
	byte[] AcquierId= {0,0,0,0x12,0x34,0x56};			//收单行标识(无意义)
	byte[] dDOL ={0x03,(byte)0x9F, 0x37, 0x04};	        //缺省DDOL(ok)
	byte[] tDOL ={0x0F,(byte)0x9F, 0x02, 0x06,0x5F, 0x2A, 0x02,(byte)0x9A, 0x03,(byte)0x9C, 0x01,(byte)0x95, 0x05,(byte)0x9F, 0x37, 0x04}; //缺省TDOL(ok) 
	byte[] Version ={0,0x30};		        	//(ok)
	byte[] RiskManData =new byte[10];			//风险管理数据(退货指令检查)(无意义)
	//====================以下参数需要进行应用默认值
	//非接参数设置(暂无用)
	byte EC_bTermLimitCheck=0x00;//是否进行终端脱机消费限额(0否,1进行)
	/**
	 * Per the field comment, this amount is in cents, so 10000 here means 100.00.
	 */
	long EC_TermLimit=10000;//以分为单位，终端脱机消费限额
	byte CL_bStatusCheck=1;//非接触应用状态检查
	long CL_FloorLimit=10000 ;//非接触终端最低限额(对应接口面的REFERENCE_CURRENCY_CONVERSION)
	long CL_TransLimit=50000 ;//非接触终端交易限额
	long CL_CVMLimit=20000 ;//非接触终端cvm限额
	byte TermQuali_byte2=0;//非接触终端类型
	@Override
	public void run() {
		LogUtil.info("开始添加芯片卡应用数据...");
		EMV_APPLIST CUP_TEST_APP = new EMV_APPLIST(AppName,AID, AidLen, SelFlag, 
				Priority, TargetPer, MaxTargetPer, FloorLimitCheck, RandTransSel, 
				VelocityCheck, FloorLimit, Threshold, TACDenial, TACOnline,
				TACDefault, AcquierId, dDOL, tDOL, 
				Version, RiskManData, 
				EC_bTermLimitCheck,EC_TermLimit,CL_bStatusCheck,CL_FloorLimit,
				CL_TransLimit,CL_CVMLimit,TermQuali_byte2);
		
		// The entry is built fresh on each run, so running this twice submits the same AID twice.
		int ret = PayUtils.addAid(CUP_TEST_APP);
		if(ret == 0){
			// STATUS is also incremented by S100Init, so its value counts successful steps across
			// both runnables.
			S100Util.STATUS++;
			LogUtil.info("芯片卡应用数据添加成功");
		} else {
			LogUtil.info("芯片卡应用数据添加失败[" + ret + "]");
		}

	}
}
