/*
 * Shows the details of one terminal about to be bound, taken from a TermBindBean passed in the
 * starting intent under the key "termBind", and lets the user confirm through TermBindAction.
 */
package com.miradex.mpos.activity.term;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.open.TermBindAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.util.LogUtil;

/**
 * 终端启用
 */
public class TermUseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_term_info);

		// 设置标题文字
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("终端绑定");

		// 返回Action
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 绑定终端
		Button bindSubmit = (Button) findViewById(R.id.bind_submit);
		// The submit action is attached before the bean is read, so the button works even when
		// filling in the details fails.
		bindSubmit.setOnClickListener(new TermBindAction(this));

		try {
			// 获取绑定信息
			Bundle bundle = this.getIntent().getExtras();
			TermBindBean termBind = (TermBindBean) bundle
					.getSerializable("termBind");
			LogUtil.info("termBind = " + termBind.toString());

			// 终端ICON图片 组件
			ImageView termImgComp = (ImageView) findViewById(R.id.bind_term_img);
			// The bean holds a drawable resource id, which is set as the view's background.
			termImgComp.setBackgroundResource(termBind.getImg());

			// 终端厂商 组件
			TextView termSrcComp = (TextView) findViewById(R.id.term_bind_src);
			termSrcComp.setText(termBind.getSrc());

			// 终端型号 组件
			TextView termModelComp = (TextView) findViewById(R.id.term_bind_model);
			termModelComp.setText(termBind.getModel());

			// 终端通讯方式 组件
			TextView termCommComp = (TextView) findViewById(R.id.term_bind_comm);
			termCommComp.setText(termBind.getComm());

			// 终端蓝牙别名 组件
			TextView termBTNameComp = (TextView) findViewById(R.id.term_bind_bt_name);
			termBTNameComp.setText(termBind.getBtName());

			// 终端序列号 组件
			TextView termSerialnoComp = (TextView) findViewById(R.id.term_bind_serialno);
			termSerialnoComp.setText(termBind.getSerialno());
		} catch (Exception e) {
			LogUtil.error("初始化终端信息出现异常", e);
		}

	}

}
