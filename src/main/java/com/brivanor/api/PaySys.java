/*
 * Prepares the device module: init makes sure the directory exists with open permissions and
 * points the EMV kernel at it. It then power-cycles the module with a one-second pause and
 * initialises the kernel, returning the first nonzero code. close powers off, and readSN returns a
 * 32-byte serial buffer or null on failure.
 */
package com.brivanor.api;

import android.os.SystemClock;
import android.util.Log;

import com.brivanor.utils.ErrorConstant;

import java.io.File;

import vpos.apipackage.Sys;
import vpos.emvkernel.EmvKernel;

public class PaySys {
	
	public static int init(String dir) {
		File file = new File(dir);
		
		int ret = 0;
		
		if (!file.exists()) {
			boolean success = file.mkdirs();
			if (!success) {
				Log.e("make dir", "make dir failed");
				ret = ErrorConstant.ERR_FILE_FAIL;
			} else {
				Log.e("make dir", "make dir OK");
				file.setWritable(true);
				file.setReadable(true);
				file.setExecutable(true);
				EmvKernel.EmvLib_SetFilePath(dir);
			}
		} else {
			Log.e("make dir", "make dir, dir exist");
			file.setWritable(true);
			file.setReadable(true);
			file.setExecutable(true);
			EmvKernel.EmvLib_SetFilePath(dir);
		}
		
		// Skipped when the directory could not be created, so ERR_FILE_FAIL is returned.
		if( ret == 0) {
			Sys.Lib_PowerOff();
			SystemClock.sleep(1000);
			ret = Sys.Lib_PowerOn();
			if(ret == 0 ) {
				ret = EmvKernel.EmvLib_Init();
			}
		}
		return ret;
	}
	
	public static int close()
	{
		 return Sys.Lib_PowerOff();
	}
	
	public static byte[] readSN()
	{
		byte[] sn = new byte[32];
		int ret = Sys.Lib_ReadSN(sn);
		if((ret != 0))
			return null;
		return sn;
	}
	
	public static int writeSN(byte[] sn)
	{
		return Sys.Lib_WriteSN(sn);
	}
	
}
