/*
 * Progress dialog that swaps the default content for an inflated custom layout with a close icon
 * and a message text view. The views exist only after onCreate, so a message set earlier is cached
 * in defaultMessage and applied once the text view is found; later messages go straight to the
 * view. The dialog width is worked out once and kept in the static WIDTH, shared by every
 * instance. A click on the close icon dismisses the dialog.
 */
package com.miradex.mpos.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.activity.R;

/**
 * 进度管理
 *
 */
public class CompantProgress extends ProgressDialog implements View.OnClickListener {

	/** 定义一个宽度值 **/
	public static int WIDTH = 0;

	// 定义变量
	private Context context;

	// 定义控件
	private ImageView closeComp;
	private TextView messageComp;
	private String defaultMessage;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CompantProgress(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public CompantProgress(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 创建对话框界面
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with no parent; width and height are supplied later through the LayoutParams
		// passed to setContentView.
		View v = LayoutInflater.from(this.context).inflate(R.layout.compant_progress, null);
		this.closeComp = (ImageView) v.findViewById(R.id.close);
		this.closeComp.setOnClickListener(this);
		this.messageComp = (TextView) v.findViewById(R.id.cMessage);
		// 显示创建前设置的消息
		if (!StrUtil.isEmpty(this.defaultMessage)) {
			this.messageComp.setText(this.defaultMessage);
		}
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// Only the first dialog reads the display: a 720-pixel-wide screen gives WIDTH 670, and
		// later instances reuse that value without reading the display again.
		if (WIDTH <= 0) {
			WIDTH = manager.getDefaultDisplay().getWidth() - 50;
			System.out.println("设置宽度:" + WIDTH);
		} else {
			System.out.println("获取宽度:" + WIDTH);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setContentView(layout, params);
	}

	/**
	 * 设置提示消息
	 * 
	 * @param message
	 */
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// messageComp is still null before onCreate, so the text is kept in defaultMessage
		// instead.
		if (this.messageComp != null) {
			this.messageComp.setText(message);
		} else {
			this.defaultMessage = message.toString();
			System.out.println("找不到组件");
		}
	}

	/**
	 * Registered only on the close icon, so this handles that click alone.
	 */
	@Override
	public void onClick(View v) {

		this.dismiss();
	}
}
