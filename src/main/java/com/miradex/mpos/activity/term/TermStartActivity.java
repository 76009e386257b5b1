/*
 * Lists the terminals stored on the device one at a time, with image, model, Bluetooth name and
 * serial number. The user pages through them by swiping or with arrow buttons, and switches the
 * shown one on through TermStatusAction. onCreate wires the views; if TermDao holds no rows, a
 * dialog offers to go to TermBindActivity, and either answer closes this screen. The arrays behind
 * the display are built in run, which onCreate posts to a MessageHandler with a 100 ms delay. run,
 * onTouch and the page actions share the static selectedIndex, and a terminal whose stored status
 * is "1" is shown as enabled.
 */
package com.miradex.mpos.activity.term;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.term.TermSelectAction;
import com.miradex.mpos.action.term.TermStatusAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.ic.TermIC;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.List;

/**
 * 终端开启、关闭
 */
public class TermStartActivity extends Activity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener, Runnable {

	/** 终端类型 图片切换组件 **/
	private ImageSwitcher switcher;
	/** 终端总数量 组件 **/
	private TextView termCount;
	/**
	 * X position in pixels of the last ACTION_DOWN, compared with upX on release to detect a
	 * swipe.
	 */
	private int downX;
	private int upX;
	/** 终端蓝牙别名 组件 **/
	private TextView termBTNameComp;
	/** 终端型号 组件 **/
	private TextView termModelComp;
	/** 终端序列号 组件 **/
	private TextView termSerialnoComp;

	/** 当前选择的位置标识 **/
	public static int selectedIndex = 0;
	/** 终端启用 按钮 **/
	private Button startComp;
	/** 进度条 **/
	private ProgressDialog progress;
	/** TermDao **/
	private TermDao termDao;
	/** BlueToothDao **/
	private BlueToothDao blueToothDao;
	/**  终端 图片 集合 **/
	public int[] img;
	/**
	 * Parallel to img: one entry per stored terminal, in the order listAll returns them. All four
	 * arrays stay null until run fills them, and every display step reads them at the same
	 * selectedIndex.
	 */
	public String[] btName;
	public String[] model;
	public String[] serialno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_term_start);

		// 设置标题文字
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("设备管理");

		// 返回Action
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 终端开启 停止 按钮
		startComp = (Button) findViewById(R.id.term_start);
		// 进度条
		progress = UIUtil.createProgressDialog(this);
		// 绑定 终端 开启关闭操作
		startComp.setOnClickListener(new TermStatusAction(this));

		// 终端总数量
		termCount = (TextView) findViewById(R.id.term_count);

		// 手持设备 Dao
		termDao = new TermDao(this);
		blueToothDao = new BlueToothDao(this);
		
		// 主体内容
		switcher = (ImageSwitcher) findViewById(R.id.term_serial_img);
		// 终端型号 组件
		termModelComp = (TextView) findViewById(R.id.term_model);
		// 终端蓝牙别名 组件
		termBTNameComp = (TextView) findViewById(R.id.term_btname);
		// 终端序列号 组件
		termSerialnoComp = (TextView) findViewById(R.id.term_serialno);

		switcher.setFactory(this);
		// 设置进入和退出动画
		switcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// 代码中直接定义图片滑动事件
		switcher.setOnTouchListener(this);

		// 主体内容 向左翻页操作
		LinearLayout btnLeft = (LinearLayout) findViewById(R.id.term_type_left);
		btnLeft.setOnClickListener(new TermSelectAction(this, switcher,
				termCount, startComp, 1));

		// 主体内容 向右翻页操作
		LinearLayout btnRight = (LinearLayout) findViewById(R.id.term_type_right);
		btnRight.setOnClickListener(new TermSelectAction(this, switcher,
				termCount, startComp, 2));

		// The arrays and the first display are built by run 100 ms later, not during onCreate.
		Handler handler = new MessageHandler(this);
		handler.postDelayed(this, 100);
		
		try {
			// This read is separate from run and only decides whether to offer binding when no
			// terminal is stored.
			List<TermBean> list_termBean = termDao.listAll();
			if (list_termBean.size() == 0) {
				// 对话框
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				// The back key must not leave this screen open with nothing to page through.
				dialog.setCancelable(false);
				// 显示对话框
				dialog.show();
				// 获得对话框的 窗口
				Window win = dialog.getWindow();
				// 绑定对话框的布局
				win.setContentView(R.layout.dialog_confirm);
				// 绑定对话框标题
				TextView title = (TextView) win.findViewById(R.id.dialog_title);
				title.setText("温馨提醒");
				
				// 绑定对话框中的信息组件
				TextView message = (TextView)win.findViewById(R.id.dialog_context);
				message.setText("尚未绑定任何设备,是否需要绑定设备?                                ");
				
				// 绑定对话框中的OK按钮
				Button okBtn = (Button)win.findViewById(R.id.dialog_btn_ok);
				// OK opens the bind screen and finishes this one, so pressing back on the bind
				// screen does not return here.
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TermStartActivity.this, TermBindActivity.class);
						startActivity(intent);
						TermStartActivity.this.finish();
					}
				});
				
				// 绑定对话框中的Cancel按钮
				Button cancelBtn = (Button)win.findViewById(R.id.dialog_btn_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes both the dialog and this screen, since there is nothing to
						// manage.
						dialog.dismiss();
						TermStartActivity.this.finish();
					}
				});
			}
		} catch (Exception e) {
			// A failed read is only printed; the screen then stays open without the dialog.
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		try {
			List<TermBean> list = termDao.listAll();
			int size = list.size();
			// All four arrays are rebuilt at the size of the current list and selectedIndex goes
			// back to 0, so each call starts from the stored rows as they are now.
			img = new int[size];
			model = new String[size];
			btName = new String[size];
			serialno = new String[size];
			selectedIndex = 0;
			// Stays -1 when no row is enabled. Otherwise it ends at the last enabled row, because
			// a later match overwrites an earlier one: statuses 0, 1, 1 leave it at 2.
			int enabledIndex = -1;
			for(int i = 0; i < size; i++){
				TermBean term = list.get(i);
				serialno[i] = term.getSerialno();
				model[i] = term.getTermType();
				// A terminal without a Bluetooth record gets an empty name rather than null, so
				// the text view always receives a string.
				BlueToothBean blueToothBean = blueToothDao.getBySerialno(term.getSerialno());
				if(blueToothBean != null){
					btName[i] = blueToothBean.getTermName();
				}else{
					btName[i] = "";
				}
				// The image comes from the TermIC entry whose model name equals the stored type;
				// when none matches, img[i] keeps its default 0.
				for(int k = 0; k < TermIC.termModel.length; k ++){
					if(model[i].equals(TermIC.termModel[k])){
						img[i] = TermIC.termImg[k];
						break;
					}
				}
				if("1".equals(term.getStatus())){
					enabledIndex = i;
				}
				// The first row is shown at once; if any row is enabled, it replaces this display
				// after the loop.
				if(i == 0){
					switcher.setBackgroundResource(img[i]);
					termModelComp.setText(model[i]);
					termBTNameComp.setText(btName[i]);
					termSerialnoComp.setText(serialno[i]);
					if("1".equals(term.getStatus())){
						startComp.setText("已启用");
					}
				}
			}
			if(serialno.length == 0){
				// With no rows the counter reads "0/0".
				termCount.setText("0" + "/" + serialno.length);
			}else{
				// An enabled terminal decides the starting page. With three rows and the third
				// enabled, the counter reads "3/3" and selectedIndex becomes 2.
				if(enabledIndex > -1){
					switcher.setBackgroundResource(img[enabledIndex]);
					termModelComp.setText(model[enabledIndex]);
					termBTNameComp.setText(btName[enabledIndex]);
					termSerialnoComp.setText(serialno[enabledIndex]);
					startComp.setText("已启用");
					termCount.setText((enabledIndex + 1) + "/" + serialno.length);
					selectedIndex = enabledIndex;
				}else{
					// With no enabled row, the first row stays shown, the button keeps the text
					// the layout gave it, and the counter reads "1/n".
					termCount.setText("1" + "/" + serialno.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		// ACTION_DOWN is consumed so that the rest of the gesture, including ACTION_UP, is
		// delivered here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 手指按下
			downX = (int) event.getX();
			LogUtil.info("downX = [" + downX + "]");
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			LogUtil.info("upX = [" + upX + "]");
			// A move of more than 100 pixels to the right steps back one terminal, wrapping from
			// the first to the last. For example, down at 40 and up at 190 gives 150.
			if (upX - downX > 100) {
				// 向左翻页
				if (selectedIndex < 1) {
					selectedIndex = serialno.length - 1;
				} else {
					selectedIndex--;
				}
				LogUtil.info("向左翻页, selectedIndex = [" + selectedIndex + "]");
				switcher.setBackgroundResource(img[selectedIndex]);
				termModelComp.setText(model[selectedIndex]);
				termBTNameComp.setText(btName[selectedIndex]);
				termSerialnoComp.setText(serialno[selectedIndex]);

				// The button is reset to the not-enabled label, then set to the enabled label only
				// if TermDao reports status "1" for this serial number. An empty serial skips the
				// lookup, and a failed lookup is logged; both keep the not-enabled label.
				termCount.setText((selectedIndex + 1) + "/" + serialno.length);
				// 终端状态
				startComp.setText("立即启用");
				
				if(!StrUtil.isEmpty(serialno[selectedIndex])){
					try {
						TermBean termBean = termDao.getBySerialno(serialno[selectedIndex]);
						LogUtil.info(termBean.toString());
						if(termBean.getStatus().equals("1")){
							startComp.setText("已启用");
						}
					} catch (Exception e) {
						LogUtil.error("获取终端信息出错", e);
					}
				}
				return false;
			}
			// A move of more than 100 pixels to the left steps forward, wrapping from the last
			// terminal to the first.
			if (downX - upX > 100) {
				// 向右翻页
				if (selectedIndex >= serialno.length - 1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				LogUtil.info("向右翻页, selectedIndex = [" + selectedIndex + "]");
				switcher.setBackgroundResource(img[selectedIndex]);
				termModelComp.setText(model[selectedIndex]);
				termBTNameComp.setText(btName[selectedIndex]);
				termSerialnoComp.setText(serialno[selectedIndex]);

				termCount.setText((selectedIndex + 1) + "/" + serialno.length);
				// 终端状态
				startComp.setText("立即启用");
				
				if(!StrUtil.isEmpty(serialno[selectedIndex])){
					try {
						TermBean termBean = termDao.getBySerialno(serialno[selectedIndex]);
						LogUtil.info(termBean.toString());
						if(termBean.getStatus().equals("1")){
							startComp.setText("已启用");
						}
					} catch (Exception e) {
						LogUtil.error("获取终端信息出错", e);
					}
				}
				return true;
			}
			// A move of 100 pixels or less is not a swipe and is reported as not consumed.
			result = false;
			LogUtil.info("downX = [" + downX + "], upX = [" + upX + "]");
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 产生一个imageview
	 * 
	 */
	@Override
	public View makeView() {
		// FIT_CENTER scales the image into the switcher while keeping its aspect ratio.
		ImageView mImg = new ImageView(this);
		mImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return mImg;
	}

}
