/*
 * Collects three photos for card verification and then submits them with a pending transaction's
 * details. Tapping a tile records a fileType code and the tile's views, then opens the camera. The
 * camera writes to a timestamped file on external storage. onActivityResult shrinks that picture,
 * overwrites the file, shows it on the tile and uploads it. The server's path for the file goes
 * into the tile's path label. Confirm requires all three labels to be filled, then sends them with
 * the Intent's transaction fields. Each network call runs on a worker thread and posts a
 * parsed-as-JSON string, or "error", to a main-thread Handler.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.posp.util.PropertiesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.DeviceUtil;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.Tools;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Untilly;
import com.miradex.mpos.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONObject;

public class CardInfoValidActivity extends Activity implements View.OnClickListener {
	
	private MessageHandler messageHandler;
	private FileHandler fileHandler;
	ProgressDialog progress;
	
	private RelativeLayout idFront;
	private RelativeLayout bankFront;
	private RelativeLayout idToPer;
	/**
	 * photoPath is the label that receives the server path of the photo being taken, and inView is
	 * the tile's placeholder text that is hidden once the picture is shown.
	 */
	private TextView photoPath,inView;
	private RelativeLayout showView;
	private TextView idFrontPic,photoOne,bankFrontPic,photoTwo,idToPerPic,photoThree;
	private Button button;
	private Dialog dialog;
	/**
	 * filename is regenerated on every capture; filePath is its absolute path, which the upload
	 * thread reads.
	 */
	private String filename;
	private String filePath;
	private UserBean user;
	private UserDao userDao;
	
	private String fileType,bizType,amount,cardno,payType,traceno;
	/**
	 * These are copied from the three path labels when Confirm is pressed, and the submit thread
	 * reads them.
	 */
	private String cardFrontPath,bankFrontPath,cardHoldPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.activity_card_info_valid);	
		
		messageHandler = new MessageHandler(this);
		progress = UIUtil.createProgressDialog(this);
		fileHandler = new FileHandler(progress, this);
		//初始化用户信息
		try {
			// If this throws, user stays null; the worker threads then fail on
			// user.getLoginName(), and their catch turns that into the "error" result.
			userDao = new UserDao(this);
			user = userDao.getLastUser();
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
		// These extras are sent on unchanged at submit time; a missing extra is null here.
		bizType = this.getIntent().getStringExtra("bizType");
		amount = this.getIntent().getStringExtra("amount");
		payType = this.getIntent().getStringExtra("payType");
		cardno = this.getIntent().getStringExtra("cardno");
		traceno = this.getIntent().getStringExtra("traceno");
		LogUtil.info("bizType:"+bizType);
		LogUtil.info("amount:"+amount);
		LogUtil.info("cardno:"+Util.decodeAccountno(cardno));
		LogUtil.info("payType:"+payType);
		LogUtil.info("customTraceno:"+traceno);
		
		TextView tv = (TextView) this.findViewById(R.id.title_text);
		tv.setText("卡片认证");
		LinearLayout back = (LinearLayout) this.findViewById(R.id.title_reback);
		back.setOnClickListener(
                new RebackAction(this));
		
		idFront = (RelativeLayout) this.findViewById(R.id.idFront);
		idFrontPic = (TextView) this.findViewById(R.id.idFrontPic);
		photoOne = (TextView) this.findViewById(R.id.photoOne);
		
		bankFront = (RelativeLayout) this.findViewById(R.id.bankFront);
		bankFrontPic = (TextView) this.findViewById(R.id.bankFrontPic);
		photoTwo = (TextView) this.findViewById(R.id.photoTwo);

		idToPer = (RelativeLayout) this.findViewById(R.id.idToPerson);
		idToPerPic = (TextView) this.findViewById(R.id.idToPersonPic);
		photoThree = (TextView) this.findViewById(R.id.photoThree);
		
		button = (Button) this.findViewById(R.id.b_confirm);
		
		idFront.setOnClickListener(this);
		bankFront.setOnClickListener(this);
		idToPer.setOnClickListener(this);
		button.setOnClickListener(this);
			
		// Defaults ensure showView and photoPath are set before any tap; inView stays null until a
		// tile is tapped or state is restored.
		showView = idFront;
		photoPath = photoOne;
		//拍照时界面被回收重建, 恢复拍照前的文件名、类型与对应的控件
		if (savedInstanceState != null && savedInstanceState.getString("filename") != null) {
			filename = savedInstanceState.getString("filename");
			fileType = savedInstanceState.getString("fileType");
			int[] views = savedInstanceState.getIntArray("views");
			showView = (RelativeLayout) this.findViewById(views[0]);
			inView = (TextView) this.findViewById(views[1]);
			photoPath = (TextView) this.findViewById(views[2]);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// filename is only set in takePhoto, which always runs after onClick has set inView, so
		// all three views are non-null whenever this branch runs.
		if (filename != null) {
			outState.putString("filename", filename);
			outState.putString("fileType", fileType);
			outState.putIntArray("views", new int[] { showView.getId(), inView.getId(), photoPath.getId() });
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile sets fileType and the three target views before launching the camera, so the
		// later result, display and upload all apply to that tile.
		case R.id.idFront:
			fileType="1040";
			showView = idFront;
			inView = idFrontPic;
			photoPath  = photoOne;	
			takePhoto();
			break;
			
		case R.id.bankFront:
			fileType="1041";
			showView = bankFront;
			inView = bankFrontPic;
			photoPath  = photoTwo;	
			takePhoto();
			break;
		case R.id.idToPerson:
			fileType="1042";
			showView = idToPer;
			inView = idToPerPic;
			photoPath  = photoThree;	
			takePhoto();
			break;
			
		case R.id.b_confirm:
			//检查三张照片是否都已上传
			cardFrontPath=photoOne.getText().toString();
			bankFrontPath=photoTwo.getText().toString();
			cardHoldPath=photoThree.getText().toString();
			
			if(Util.isEmpty(photoOne.getText().toString())){
				UIUtil.showMessage(messageHandler, "请上传身份证正面照");
				return;
			}

			if(Util.isEmpty(photoTwo.getText().toString())){
				UIUtil.showMessage(messageHandler, "请上传银行卡正面照");
				return;
			}			
			if(Util.isEmpty(photoThree.getText().toString())){
				UIUtil.showMessage(messageHandler, "请上传手持身份证照");
				return;
			}			
			
			//发送认证信息到服务器
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String result = msg.getData().getString("data");
					System.out.println(result);
					if ("error".equals(result)) {
						UIUtil.showMessage(messageHandler, "数据异常,请稍候再试");
						return;
					} else {
						try {
							JSONObject obj = new JSONObject(result);
							String message = obj.getString("message");
							String resCode = obj.getString("respCode");
							// respCode "00" opens a single-button dialog whose OK button finishes
							// this activity; any other code shows the server's message instead.
							if ("00".equals(resCode)) {
								final AlertDialog dlg = new AlertDialog.Builder(CardInfoValidActivity.this).create();
								dlg.show();

								Window win = dlg.getWindow();
								win.setContentView(R.layout.dialog_singlebutton);
								((TextView) win.findViewById(R.id.dialog_title)).setText("温馨提醒");
								((TextView) win.findViewById(R.id.dialog_context)).setText("卡已提交认证,请稍候再用这张卡交易");
								Button okBtn = (Button) win.findViewById(R.id.dialog_btn_ok);
								okBtn.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										CardInfoValidActivity.this.finish();
									}});
							} else {
								UIUtil.showMessage(messageHandler, message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.showMessage(messageHandler, "数据错误,请稍候再试");
						}
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					Bundle data = new Bundle();
					try {
						Properties param = new Properties();
						LogUtil.info("userName:"+user.getLoginName());
						param.put("userName", user.getLoginName());
						LogUtil.info("bizType:"+bizType);
						param.put("bizType", bizType);
						LogUtil.info("amount:"+amount);
						param.put("amount", amount);
						LogUtil.info("cardno:"+Util.decodeAccountno(cardno));
						param.put("cardno", cardno);
						LogUtil.info("payType:"+payType);
						param.put("payType", payType);
						LogUtil.info("customTraceno:"+traceno);
						param.put("customTraceno", traceno);	
						
						LogUtil.info("cardPath:"+cardFrontPath);
						param.put("cardPath", cardFrontPath);
						LogUtil.info("bankPath:"+bankFrontPath);
						param.put("bankPath", bankFrontPath);
						LogUtil.info("cardHold:"+cardHoldPath);
						param.put("cardHold", cardHoldPath);
							
						PospCommImpl comm = new PospCommImpl(messageHandler, "handValid");
						Properties prop = comm.receiveBySend(param, true);
						System.out.println(PropertiesUtil.prop2map(prop).toString());
						data.putString("data", PropertiesUtil.prop2map(prop).toString());
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure lands here, including a null extra: Properties is a
						// Hashtable, so putting a null value throws NullPointerException.
						data.putString("data", "error");
					}
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}.start();
			
		default:
			break;
		}
	}	
	
	private void takePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// The millisecond timestamp gives each capture its own file name in the root of external
		// storage.
		filename=System.currentTimeMillis()+".jpeg";
		System.out.println(filename);
		// Because EXTRA_OUTPUT is given, the camera writes the full image to this file, and the
		// returned Intent carries no bitmap. Request code 1 is matched in onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),filename)));
		//指定了路径 所以不返回data
		startActivityForResult(intent, 1); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//判断是否照相返回
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:	  //相机来源
				// Without external storage only a toast is shown; the tile stays unchanged and
				// nothing is uploaded.
				if(DeviceUtil.hasSdcard()){   //读取SD卡中的图片					
					// The path is rebuilt from the same filename takePhoto used, which onCreate
					// restores if the activity was recreated while the camera was open.
					filePath=Environment.getExternalStorageDirectory().getPath()+"/"+filename;			
					//生成缩小的图片
					Bitmap bitmap=Tools.createSmallImage(filePath);		
					//覆盖原有文件
					writeBitmap(bitmap);
					//显示图片
					showView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// The upload reads the file that writeBitmap just overwrote, so it sends the
					// reduced image rather than the camera original.
					inView.setVisibility(View.GONE);
					upload();
				}else{
					Toast.makeText(this, "请检查是否有外存储设备",Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and writes it under the same filename,
	 * replacing the camera file.
	 */
	private boolean writeBitmap(Bitmap bitmap){			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    byte b[] = baos.toByteArray();    
	    //存储至文件		
		return Untilly.writeToSdcard(b,Environment.getExternalStorageDirectory().getPath()+"/", filename);
	}
	private void upload(){
		UIUtil.startProgress(fileHandler, "正在上传图片，请稍候...");
		// 处理上传结果的Handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 从消息包中获得json响应数据
				String result = msg.getData().getString("data");
				System.out.println(result);
				// The progress dialog is stopped before branching, so it closes on success,
				// failure and parse errors alike.
				UIUtil.stopProgressDialog(fileHandler);
				if ("error".equals(result)) {
					UIUtil.showMessage(messageHandler, "上传失败,请重新上传！");
					return;
				} else {
					try {
						// 回调后处理
						JSONObject obj = new JSONObject(result);						
						String message = obj.getString("message");
						String resCode = obj.getString("respCode");

						if ("00".equals(resCode)) {
							// The path goes to whichever label photoPath points at when the
							// response arrives; tapping another tile before then redirects it
							// there.
							photoPath.setText(obj.getString("filePath"));
							UIUtil.showMessage(messageHandler, "上传成功");
						} else 
							UIUtil.showMessage(messageHandler, message);
					} catch (Exception e) {
						e.printStackTrace();
						UIUtil.showMessage(messageHandler, "上传失败,请重新上传！");
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					// The whole file is read at once and sent as a single segment. For a
					// 50000-byte file, startIndex is "0", endIndex and totalLength are both
					// "50000", and content is 100000 hex characters.
					File file = new File(filePath);					
					@SuppressWarnings("resource")
					FileInputStream fis = new FileInputStream(file);
					int totalLength = fis.available();		
					byte[] src = new byte[totalLength];					
					// 读取所有内容
					fis.read(src);
					fis.close();
					Properties request = new Properties();
					request.put("branchno", "8880110106");
					request.put("version", "Android" + Build.VERSION.RELEASE); // 系统版本
					request.put("model", Build.MODEL); // 手机型号
					request.put("address",GPSUtil.getInstance().getAddress());
					request.put("userName", user.getLoginName());
					request.put("fileType", fileType);
					request.put("remark", traceno);
					request.put("suffix", "jpeg");
					request.put("startIndex", "0"); // 起始位置
					request.put("endIndex", src.length + "");// 结束位置
					request.put("totalLength", src.length + ""); // 文件总长度
					request.put("content", byte2hex(src));
					request.put("checkValue", generateCheckValue(src));
					
					PospCommImpl comm = new PospCommImpl(messageHandler,"file");
					Properties prop = comm.receiveBySend(request, false);
					data.putString("data", PropertiesUtil.prop2map(prop).toString());
				} catch (Exception e) {
					e.printStackTrace();
					data.putString("data", "error");
				}
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	// 计算校验位
	private String generateCheckValue(byte[] src) {
		// XORs every byte into one. For bytes 0x12 and 0x34 the result is 0x26, returned as "26";
		// an empty array gives "00".
		byte xorCheck = 0x00;
		int len = src.length;
		for (int j = 0; j < len; j++) {
			xorCheck = (byte) (src[j] ^ xorCheck);
		}
		return byte2hex(new byte[] { xorCheck });
	}
	// 字节数组转十六进制字符串
	private String byte2hex(byte[] src) {
		// Emits two lowercase hex digits per byte, high nibble first. For (byte)0xF3, which is
		// -13, b >> 4 sign-extends to -1, and masking with 0x0f gives 15 ('f'); the low nibble is
		// 3, so the output is "f3".
		String hexStr = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			sb.append(hexStr.charAt((b >> 4) & 0x0f));
			sb.append(hexStr.charAt(b & 0x0f));
		}
		return sb.toString();
	}
}
