/*
 * Watches for an inserted IC card and runs the EMV kernel over it, keeping the results in an
 * EmvInfo that the getters expose. init opens the card reader and, while the object is still
 * running, starts a reader thread; onPause and onDestroy end polling through the shared stopped
 * flag, and onDestroy also closes the reader and stops later inits from starting threads.
 * processIc runs the kernel steps in order, builds field 55 and collects extra tags. When the
 * kernel asks for online processing, it hands a TransCompleteBean to the callback and passes the
 * host reply back to the kernel. Errors go to callback.onError as decimal strings.
 */
package com.brivanor.api;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import com.brivanor.bean.EmvInfo;
import com.brivanor.bean.TransCompleteBean;
import com.brivanor.usb.CardInfoCallBackFunctionListener;
import com.brivanor.utils.DESUtils;
import com.valsavik.tlvutils.HexStringUtil;

import vpos.apipackage.Icc;
import vpos.apipackage.Mcr;
import vpos.emvkernel.EmvKernel;

/**
 * Runs IC card detection and the EMV flow on a background thread and reports results through the
 * callback.
 */
public class PayReadCardInfo {
	String mcrPan = "",mcrExpDate = "";
	/**
	 * getMcrTrack returns this array itself, so callers share its contents.
	 */
	String[] mcrTrack = new String[3];
	/**
	 * Tags placed in field 55, in this order; a tag the kernel cannot return is left out.
	 */
	private String[] tagList = {"9F26","9F27","9F10","9F37",
            "9F36","95","9A","9C",	"9F02","5F2A","82","9F1A",
            "9F03","9F33","9F34","9F35","9F1E","84",
            "9F09","9F41","9F63" };
	/**
	 * Null until init, so the Ic getters return null before it; each init replaces it and drops
	 * earlier results.
	 */
	private EmvInfo emvInfo = null;
	private byte transFlag = 0;
	public byte[] track1 = new byte[250];
    public byte[] track2 = new byte[250];
    public byte[] track3 = new byte[250];
    boolean stopped = false;
    /**
     * Cleared only by onDestroy; after that, init still opens the reader but starts no thread.
     */
    private boolean running = true;
    int emvResult = -1;
    private Dialog progressDialog = null;
    CardInfoCallBackFunctionListener callback = null;
    String TAG = "PayReadCardInfo";
    /**
     * Allocated as one byte by each processIc call; byte 0 holds the kernel's online decision.
     */
    private byte[] transStatus = null;
    private Thread reader = null;
    public static final int MAGNETICCARD = 0x100;
    public static final int IC = 0x101;

    /**
     * param0 must implement CardInfoCallBackFunctionListener; otherwise callback stays null and
     * the error is only logged, while init and processIc call methods on callback.
     */
    public PayReadCardInfo(Object param0) {
		try{    
			callback = (CardInfoCallBackFunctionListener)param0; 
	     }catch(ClassCastException e){    
	     	callback = null;
	     	Log.e(TAG, "类型转换错误，调用者未实现CardInfoCallBackFunctionListener接口"); 
	       
	     }    
	}
    
	public String getIcField55()
	{
		return emvInfo!=null?emvInfo.getFd55():null;
	}
	
	public String getIcEffDate()
	{
		return emvInfo!=null?emvInfo.getEffDate():null;
	}
	
	public String getIcExpDate()
	{
		return emvInfo!=null?emvInfo.getValidity():null;
	}
	
	public String getIcPan()
	{
		return emvInfo!=null?emvInfo.getCardNo():null;
	}
	
	public String getIcTrack2()
	{
		return emvInfo!=null?emvInfo.getTrack2():null;
	}
	
	public String getIcPANSequenceNumber()
	{
		return emvInfo!=null?emvInfo.getPANSequenceNumber():null;
	}
	
	public EmvInfo getEmvInfo()
	{
		return emvInfo;
	}
	
	public String getMcrPan()
	{
		return mcrPan;
	}
	
	public String getMcrExpDate()
	{
		return mcrExpDate;
	}
	
	public String[] getMcrTrack()
	{
		return mcrTrack;
	}
	
	public void init()
	{
		emvInfo = new EmvInfo();
		int v = Mcr.Lib_McrOpen();
		// On open failure the reader is reset and closed and -10002 is reported; no thread is
		// started.
		if(v != 0){
			Mcr.Lib_McrReset();
		    Mcr.Lib_McrClose();
		    callback.onError("-10002"); // card reader open failed
        }else{
 			 if (running){
	        	 stopped = false;
	        	 reader = new com.brivanor.api.CardReadThread(this, (byte)0);
	             reader.start();
 			 }
        }
	}
	
	public void onPause()
	{
		// Stops polling: the card-reading thread ends.
		stopped = true;
	}
	
	/**
	 * Called by the card-polling thread once it has read a card (its track fields are already
	 * set): stops polling, so that card is handled only once.
	 */
	static void notifyCardRead(PayReadCardInfo info, boolean read)
	{
		// With read false the flag is cleared instead, so polling would continue.
		info.stopped = read;
	}
	
	/**
	 * The reader is reset and the IC slot closed before polling stops; running is cleared last so
	 * a later init starts no thread.
	 */
	public void onDestroy()
	{
		Mcr.Lib_McrReset();
		Icc.Lib_IccClose((byte)0x00);
		stopped = true;
		dismiss();
		Mcr.Lib_McrClose();
		running = false;
	}

	private void dismiss()
	{
		// Guarded so dismiss can run on every exit path, even when no dialog was shown or it is
		// already gone.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
	// polls the reader and runs the IC flow once a card is inserted
	private class CardReadThread extends Thread
	{
		/**
		 * 0 polls for a card; any other value resets and closes the reader and ends the thread on
		 * its first pass.
		 */
		byte cardType;
		CardReadThread(byte type){
			cardType = type;
		}

		/**
		 * Loops until stopped is set: by onPause or onDestroy, or after a card opens, so the card
		 * is processed only once.
		 */
		public void run() {
			
			byte[] Atr = new byte[64];
			
	        int[] length = new int[1]; 

	        byte ret = -1;
		    
		    while(true) {
		    	try
		    	{
		    		// Polls about every 30 ms; an interrupt is ignored and the loop goes on.
		    		Thread.sleep(30);
		    	}catch (Exception e)
		    	{
		 	
		    	}
		    	if(stopped)
		    	{
		    		break;
		    	}
		    	if(cardType == 0 ) {
		    		// A nonzero status means the reader is not ready, so the loop retries on the
		    		// next pass.
		    		if((ret = Mcr.Lib_McrGetStatus()) != 0) {
			    		continue;
			    	}
			    	
			    	ret =Mcr.Lib_McrCheckCard();

			    	if(ret != 1) {   // 1: card present, 0: no card
			    		continue;
			    	}
			    	// A nonzero result means no card could be opened in slot 0, so polling
			    	// continues.
			    	ret = (byte) Icc.Lib_IccOpen((byte)0, (byte)1, Atr);
					
			    	if(ret == 0) {
			    		// Set before the EMV run so the loop exits once processIc returns and this
			    		// card is handled once.
			    		stopped = true;
					    EmvKernel.EmvLib_Init();
					    //开始读写IC卡前，进行结束交易操作
					    EmvKernel.EmvLib_EndTrans(transStatus);
					    processIc(0L, 0L);
			    	}
		    	}else{
		    		Mcr.Lib_McrReset();
				    Mcr.Lib_McrClose();
				    dismiss();
				    break;
		    	}
		    }
		    
		}
	}
	


	/**
	 * Steps run in the EMV order and the first nonzero result goes to onError. Date and time are
	 * yyMMdd and HHmmss.
	 */
	public void processIc(long Amount, long TransCountryCode) {

    	// The dialog comes from the callback and is dismissed on every exit path below.
    	progressDialog = callback.onInitDialog();
		
		SystemClock.sleep(500);
		transStatus = new byte[1];
		
		// Gives two six-digit groups split at the space; each is turned into bytes for
		// EmvLib_BeforeTrans.
		String data  = DateFormat.format("yyMMdd HHmmss",System.currentTimeMillis()).toString();
    	String[] tmpDateTime = data.split(" ");
    	byte[] date = DESUtils.strToBytes(tmpDateTime[0]);
    	byte[] time = DESUtils.strToBytes(tmpDateTime[1]);

    	emvResult = EmvKernel.EmvLib_BeforeTrans(Amount, 0L, time, date);
    	if(emvResult != 0)
    	{
    		dismiss();
    		callback.onError("" + emvResult);
    		Log.e("EmvLib_BeforeTrans", "" + emvResult);
    		return;
    	}
        byte appListNum = 0;
        emvResult = EmvKernel.EmvLib_AppSel(appListNum, TransCountryCode);
        if(emvResult != 0)
    	{
    		Log.e("EmvLib_AppSel", "" + emvResult);
    		dismiss();
    		callback.onError("" + emvResult);
    		return;
    	}
        emvResult = EmvKernel.EmvLib_ReadAppData();
        if(emvResult != 0)
    	{
    		Log.e("EmvLib_ReadAppData", "" + emvResult);
    		dismiss();
    		callback.onError("" + emvResult);
    		return;
    	}
        emvResult = EmvKernel.EmvLib_CardAuth();
        if(emvResult != 0)
    	{
    		Log.e("EmvLib_CardAuth", "" + emvResult);
    		dismiss();
    		callback.onError("" + emvResult);
    		return;
    	}
        // Its result is not checked; the flow goes on to cardholder verification either way.
        EmvKernel.EmvLib_ProcRestriction();
        emvResult = EmvKernel.EmvLib_CardholderVerify();
        if(emvResult != 0)
    	{
    		Log.e("EmvLib_CardholderVerify", "" + emvResult);
    		dismiss();
    		callback.onError("" + emvResult);
    		return;
    	}
        // Sets transStatus[0]; 1 means online processing is required.
        emvResult = EmvKernel.EmvLib_ProcTransBeforeOnline(0, transStatus);
        if(emvResult != 0)
    	{
    		Log.e("ProcTransBeforeOnline", "" + emvResult);
    		dismiss();
    		callback.onError("" + emvResult);
    		return;
    	}
        
        emvInfo.setFd55(buildField55());
        
        // Extra tags are stored in emvInfo as hex, and a tag the kernel cannot return is skipped.
        // out is fresh for each tag while len is reused.
        String[] appTags = new String[]{
        		"5A", "5F24", "57", "9F36", "95", "5F25", "9F06", "9F26", "50", "9F10", "82", "9F37", "5F34", "9F34", "9F33",  "9B"};
        int[] len = new int[1];
        for(String t : appTags)
        {
        	byte[] out = new byte[255];
        	emvResult = EmvKernel.EmvLib_GetTLV(t, out, len);
        	if(emvResult == 0)
        	{
        		byte[] tmp = new byte[len[0]];
        		System.arraycopy(out, 0, tmp,0, len[0]);
        		emvInfo.addTVL(t,DESUtils.bytesToStr(tmp));
        	}
        }
        
        dismiss();

    	// 1: the transaction must go online
    	if(transStatus[0] == 1) {
    		// Any status other than 1 ends processIc here without a callback. A reply of "0" from
    		// onIcSendMsg goes on to ProcTransComplete with the bean's contents.
    		TransCompleteBean bean = new TransCompleteBean();
    		String resp = callback.onIcSendMsg(bean);
 			if(resp.equals("0")) {
 				if(transStatus[0] == 1) {

			        // Response code "00" becomes status 0, and anything else, for example "05",
			        // becomes 1. The kernel gets that status with the auth code, issuer data and
			        // script.
			        if(bean.getRspCode()[0] == '0' && bean.getRspCode()[1] == '0') {
			        	transStatus[0] = 0;
			        } else {
			        	transStatus[0] = 1;
			        }
 			       emvResult = EmvKernel.EmvLib_ProcTransComplete(transStatus[0],bean.getRspCode(),bean.getAuthCode(),bean.getAuthCode().length,
                                                                bean.getIAuthData(),bean.getIAuthData().length,
                                                                bean.getScript(),bean.getScript().length);

 				}
			        dismiss();
			        if(emvResult != 0) {
			    		callback.onError("" + emvResult);
			    	}
 			} else {
 				// -7007 and -7009 only close the dialog; any other reply goes to onError as it is.
 				if(resp.equals("-7007") || resp.equals("-7009")) {
 					dismiss();
 				} else {
 					callback.onError("" + resp);
 				}
 			}
    	}
      }

	// concatenates tag, length and value of each tag in tagList
	private String buildField55() {
        StringBuilder sb = new StringBuilder();
        byte[] out = new byte[255];
        int[] outLen = new int[1];
        for(String s : tagList)
        {
            StringBuffer sb1 = new StringBuffer();
            if(0 == EmvKernel.EmvLib_GetTLV(s, out, outLen)) {
                sb1.append(s);
                sb.append(s);
                // Lengths over 127 take the 81 prefix, so 130 bytes gives 8182; out holds 255
                // bytes, so one length byte after the prefix is enough.
                if(outLen[0] > 127) {
                    sb.append("81");
                }
                // Pads the length to two hex digits: an 8-byte 9F26 gives 9F2608 followed by 16
                // hex characters.
                if(outLen[0] < 16)
                {
                    sb.append("0");
                    sb1.append("0");
                }
                sb.append(Integer.toHexString(outLen[0]));
                sb1.append(Integer.toHexString(outLen[0]));
                sb.append(HexStringUtil.byteArrayToHexstring(out, 0, outLen[0]));
                sb1.append(HexStringUtil.byteArrayToHexstring(out, 0, outLen[0]));
            }
        }
        return sb.toString();
    }
}
