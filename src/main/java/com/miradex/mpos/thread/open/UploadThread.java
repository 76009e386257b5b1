/*
 * Uploads a photo that has just been taken and shows it right away. The cached image at
 * DCIM/cache.tmp on external storage is decoded, scaled down to about 600 pixels a side, and
 * JPEG-compressed. It is then sent hex-encoded, with an XOR check byte, in one "file" request
 * through PospCommImpl. On success the returned server path is downloaded and shown through
 * FileHandler under the same request code, then saved by MerchDao.setPhoto. A progress dialog is
 * shown for the whole upload and closed on both success and failure, and the decoded bitmap is
 * always recycled.
 */
package com.miradex.mpos.thread.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

public class UploadThread implements Runnable
{
	private Activity activity;
	
	private FileHandler handler;
	
	private MerchDao merchDao;
	
	private int requestCode;
	
	public UploadThread(Activity activity, FileHandler handler,int requestCode) 
	{
		this.activity = activity;
		this.handler = handler;
		this.requestCode = requestCode;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run()
	{
		Bitmap bmp = null;
		try
		{
			merchDao = new MerchDao(activity);
			
			UIUtil.startProgress(handler, "正在上传图片，请稍候...");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
			// loads no pixels.
			options.inJustDecodeBounds = true;
			bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/DCIM/cache.tmp",options);
			
			// For a 2400x1800 image the ratios are ceil(4.0)=4 and ceil(3.0)=3, so inSampleSize
			// becomes 4. If either side is 600 or less, that ratio is at most 1 and no sampling is
			// applied, so a 3000x500 image loads at full size.
			int widthRatio = (int)Math.ceil(options.outWidth/(float)600);
			int heightRatio = (int)Math.ceil(options.outHeight/(float)600);
			if (widthRatio > 1 && heightRatio > 1)
			{
				if (widthRatio > heightRatio)
				{
					options.inSampleSize = widthRatio;
				} 
				else 
				{
					options.inSampleSize = heightRatio;
				}
			}
			
			// Must be cleared, or the second decode would again return only the bounds.
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/DCIM/cache.tmp",options);
			
			String imgUrl;
			// Each known request code maps to one fileType string and is passed back to showImage
			// unchanged. Any other code throws before anything is uploaded or saved.
			if(requestCode == 11)
			{
				imgUrl = getImageUrl(handler, bmp, "1011");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 11);//立即显示影印件
			}
			else if(requestCode == 12)
			{
				imgUrl = getImageUrl(handler, bmp, "1012");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 12);//立即显示影印件
			}
			else if(requestCode == 13)
			{
				imgUrl = getImageUrl(handler, bmp, "1010");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 13);//立即显示影印件
			}
			else if(requestCode == 21)
			{
				imgUrl = getImageUrl(handler, bmp, "1020");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 21);//立即显示影印件
			}
			else if(requestCode == 22)
			{
				imgUrl = getImageUrl(handler, bmp, "1021");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 22);//立即显示影印件
			}
			else if(requestCode == 31)
			{
				imgUrl = getImageUrl(handler, bmp, "1040");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 31);//立即显示影印件
			}
			else if(requestCode == 32)
			{
				imgUrl = getImageUrl(handler, bmp, "1041");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 32);//立即显示影印件
			}
			else if(requestCode == 33)
			{
				imgUrl = getImageUrl(handler, bmp, "1042");
				FileHandler.showImage(handler, PospCommImpl.downloadImage(imgUrl), 33);//立即显示影印件
			}
			else 
			{
				throw new Exception("未知的请求码[" + requestCode + "]");
			}
			// Reached only after a successful upload and display, so only server paths that were
			// accepted are stored.
			merchDao.setPhoto(imgUrl, requestCode);
			
			UIUtil.stopProgressDialog(handler);
		}
		catch(Exception e)
		{
			// The dialog is closed here as well, so a failed decode, upload or download never
			// leaves the spinner running.
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler,"上传图片" + "出现异常," + e.getMessage());
			LogUtil.error("处理图片出现异常",e);
		}
		finally
		{
			// bmp stays null if decoding failed before any bitmap was returned.
			if(bmp != null)
			{
				bmp.recycle();
			}
		}
		
	}

	/**
	 * Compresses the bitmap at JPEG quality 100 and sends the whole file as a single chunk.
	 * startIndex is 0, and endIndex and totalLength are both the byte count. Any respCode other
	 * than "00" throws with the server message. Otherwise it returns the server's filePath
	 * property.
	 */
	private String getImageUrl(Handler handler, Bitmap bmp, String fileType) throws Exception
	{
		ByteArrayOutputStream bos = null;
		try
		{
			bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] content = bos.toByteArray();
			bos.reset();
			// Divides by 1000, not 1024. For example, 250000 bytes is logged as 250.0 KB.
			LogUtil.info("文件大小: " + content.length/1000.0 + "KB");

			PospCommImpl connect = new PospCommImpl(handler, "file");
			Properties properties = connect.buildPlainRequest();
			properties.put("fileType", fileType);
			properties.put("suffix", "jpeg");
			properties.put("startIndex", "0");
			properties.put("endIndex", "" + content.length);
			properties.put("totalLength", "" + content.length);
			// Hex encoding doubles the payload: every byte becomes two characters.
			properties.put("content", byte2hex(content));
			properties.put("checkValue", generateCheckValue(content));
			properties = connect.receiveBySend(properties, false);
			if(!"00".equals(properties.getProperty("respCode")))
			{
				throw new Exception("文件上传失败,请重新上传！," + properties.getProperty("message"));
			}

			final String filePath = properties.getProperty("filePath");
			LogUtil.info("文件上传成功,路径:" + filePath);
			return filePath;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(bos != null)
			{
				bos.close();
			}
		}
	}

	/**
	 * XORs every byte into one result and returns it as two hex characters. For {0x12, 0x34} the
	 * result is 0x26, returned as "26".
	 */
	private String generateCheckValue(byte[] content) 
	{
		byte result = 0;
		for (int i = 0; i < content.length; i++) 
		{
			result = (byte) (content[i] ^ result);
		}
		return byte2hex(new byte[]{result});
	}

	/**
	 * Writes the high nibble and then the low nibble of each byte in lowercase. The & 0x0f mask
	 * keeps sign extension out for negative bytes: (byte)0xAB shifted right by 4 is -6, and
	 * masking gives 0xa, so the output is "ab".
	 */
	private String byte2hex(byte[] b) 
	{ // 二进制转字符串
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte b1 : b)
		{
			sb.append("0123456789abcdef".charAt((b1 >> 4) & 0x0f));
			sb.append("0123456789abcdef".charAt(b1 & 0x0f));
		}
		return sb.toString();
	}
}
