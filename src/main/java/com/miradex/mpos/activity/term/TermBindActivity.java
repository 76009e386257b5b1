/*
 * Shows a catalogue of terminal models one at a time, with image, maker, model and communication
 * type. The user pages through it by swiping the image or with two arrow buttons, and a search
 * button hands off to TermModelSelectAction. The catalogue comes from the parallel arrays in
 * TermIC, all read at the position held in the static selectedIndex, and paging wraps around at
 * both ends. onCreate wires the views and actions, then runs a TermTypeSelectAction with code 0
 * once to fill in the first entry.
 */
package com.miradex.mpos.activity.term;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.term.TermModelSelectAction;
import com.miradex.mpos.action.term.TermTypeSelectAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.ic.TermIC;

/**
 * 终端绑定
 */
public class TermBindActivity extends Activity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {

	/** 终端类型 图片切换组件 **/
	private ImageSwitcher switcher;
	/** 终端总数量 组件 **/
	private TextView termCount;
	/**
	 * X position, in pixels, of the last ACTION_DOWN; onTouch compares it with upX on release to
	 * decide the swipe direction.
	 */
	private int downX;
	private int upX;
	/** 终端厂商 组件 **/
	private TextView termSrcComp;
	/** 终端型号 组件 **/
	private TextView termModelComp;
	/** 终端通讯方式 组件 **/
	private TextView termCommComp;

	/** 当前选择的位置标识 **/
	public static int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_term_bind);

		// 设置标题文字
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("终端绑定");

		// 绑定搜索页面
		Button searchComp = (Button) findViewById(R.id.bind_search);
		searchComp.setOnClickListener(new TermModelSelectAction(this));

		// 返回Action
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 终端厂商
		termSrcComp = (TextView) findViewById(R.id.term_bind_src);
		// 终端型号
		termModelComp = (TextView) findViewById(R.id.term_bind_model);
		// 通讯方式
		termCommComp = (TextView) findViewById(R.id.term_bind_comm);

		// 主体内容
		switcher = (ImageSwitcher) findViewById(R.id.term_type_img);
		// ImageSwitcher calls makeView when the factory is set, to build the views it swaps
		// between.
		switcher.setFactory(this);
		// 设置进入和退出动画
		switcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// 代码中直接定义图片滑动事件
		switcher.setOnTouchListener(this);

		// 终端总数量
		termCount = (TextView) findViewById(R.id.term_count);
		// The screen opens on the first model: selectedIndex is static and may still hold a later
		// position from an earlier visit.
		selectedIndex = 0;
		termCount.setText("1/" + TermIC.termImg.length);

		// 向左翻页操作
		LinearLayout btnLeft = (LinearLayout) findViewById(R.id.term_type_left);
		// The last argument picks the direction, 1 for left and 2 for right; code 0 is used below
		// to show the first model.
		btnLeft.setOnClickListener(new TermTypeSelectAction(this, switcher,
				termCount, 1));

		// 向右翻页操作
		LinearLayout btnRight = (LinearLayout) findViewById(R.id.term_type_right);
		btnRight.setOnClickListener(new TermTypeSelectAction(this, switcher,
				termCount, 2));
		// 显示第一个型号
		new TermTypeSelectAction(this, switcher, termCount, 0).onClick(switcher);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		// Returning true for ACTION_DOWN makes the switcher the target of the rest of the gesture,
		// so the matching ACTION_UP reaches this method.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 手指按下
			downX = (int) event.getX();
			LogUtil.info("downX = [" + downX + "]");
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			LogUtil.info("upX = [" + upX + "]");
			// Only a horizontal move of more than 100 pixels counts as a swipe. For example, down
			// at 50 and up at 200 gives 150, so the view steps back one model, wrapping from index
			// 0 to the last.
			if (upX - downX > 100) {
				// 向左翻页
				if (selectedIndex < 1) {
					selectedIndex = TermIC.termImg.length - 1;
				} else {
					selectedIndex--;
				}
				LogUtil.info("向左翻页, selectedIndex = [" + selectedIndex
						+ "]");
				// Every TermIC array read here is indexed by selectedIndex, which ranges over
				// termImg, so each array must be at least as long as termImg.
				switcher.setBackgroundResource(TermIC.termImg[selectedIndex]);
				termSrcComp.setText(TermIC.termSrc[selectedIndex]);
				termModelComp.setText(TermIC.termModel[selectedIndex]);
				termCommComp.setText(TermIC.termComm[selectedIndex]);

				// The counter is one-based: index 2 of 5 reads "3/5".
				termCount.setText((selectedIndex + 1) + "/"
						+ TermIC.termImg.length);
				return false;
			}
			if (downX - upX > 100) {
				// 向右翻页
				if (selectedIndex >= TermIC.termImg.length - 1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				LogUtil.info("向右翻页, selectedIndex = [" + selectedIndex
						+ "]");
				switcher.setBackgroundResource(TermIC.termImg[selectedIndex]);
				termSrcComp.setText(TermIC.termSrc[selectedIndex]);
				termModelComp.setText(TermIC.termModel[selectedIndex]);
				termCommComp.setText(TermIC.termComm[selectedIndex]);

				termCount.setText((selectedIndex + 1) + "/"
						+ TermIC.termImg.length);
				return true;
			}
			// A release that moved 100 pixels or less is not a swipe and is reported as not
			// consumed.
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
		ImageView mImg = new ImageView(this);
		mImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return mImg;
	}
}
