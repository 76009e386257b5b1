/*
 * Lists the current user's transactions for today, yesterday or the last seven days, in one of two
 * transaction types chosen with two tabs. transType holds the selected type and each date button
 * reads it; a tab change sets it and then clicks the today button, so switching tabs always
 * restarts from today. Each query builds a Properties request with page 1, the last user's login
 * name, a dateType code and the type. It hands the request to TransScrollView.initial along with a
 * new TransHandler and progress dialog, then schedules a TransThread on that handler 100 ms later.
 * onCreate ends with one query, so the screen opens on today's records.
 */
package com.miradex.mpos.activity.trans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.main.TransHandler;
import com.miradex.mpos.thread.trans.TransThread;
import com.miradex.mpos.util.TransScrollView;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 交易查询
 * 
 */
public class TransSummaryActivity extends Activity{
	private UserDao userDao;
	private TextView today;
	private TextView yesterday;
	private TextView sevenday;
	private TextView pos;
	private TextView code;
	
	private TextView pos_line;
	private TextView code_line;
	
	/**
	 * Either "1" or "2", set by the pos and code tabs; each date button copies the current value
	 * into its request.
	 */
	private String transType;
	
	/**
	 * Overwritten by each query, so onDestroy dismisses only the dialog of the latest one.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_summary);
		userDao=new UserDao(this);
		//初始化交易类型
		transType="1";
		// 设置标题信息
		TextView transName = (TextView) findViewById(R.id.title_text);
		transName.setText("交易查询");
		// 设置返回事件
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		//交易类型切换
		pos = (TextView) findViewById(R.id.trans_pos);
		code = (TextView) findViewById(R.id.trans_code);
		pos_line = (TextView) findViewById(R.id.trans_pos_line);
		code_line = (TextView) findViewById(R.id.trans_code_line);
		// Highlights the underline of the selected tab and greys the other one, then runs the
		// query again.
		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos_line.setBackgroundColor(Color.parseColor("#2586CB"));
				code_line.setBackgroundColor(Color.parseColor("#E6E7EB"));
				transType="1";
				// today is assigned further down in onCreate. This works because clicks only
				// arrive after onCreate has set all three date fields.
				today.performClick();
			}
		});
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos_line.setBackgroundColor(Color.parseColor("#E6E7EB"));
				code_line.setBackgroundColor(Color.parseColor("#2586CB"));
				transType="2";
				today.performClick();
			}
		});
		
		// 设置今日查询
		today = (TextView) findViewById(R.id.trans_today);
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three date buttons differ only in which text is highlighted and in dateType:
				// "1" today, "2" yesterday, "3" seven days.
				try {
					today.setTextColor(Color.parseColor("#3598d4"));
					yesterday.setTextColor(Color.parseColor("#000000"));
					sevenday.setTextColor(Color.parseColor("#000000"));
					
					UserBean user=userDao.getLastUser();
					progress = UIUtil.createProgressDialog(TransSummaryActivity.this, "获取数据中,请稍候...");
					// Each click builds a new handler and a new dialog instead of reusing earlier
					// ones.
					Handler handler = new TransHandler(progress, TransSummaryActivity.this);
					TransScrollView view=(TransScrollView)findViewById(R.id.trans_scroll);
					Properties params = new Properties();
					params.put("page", "1");
					params.put("userName", user.getLoginName());
					params.put("dateType", "1");
					params.put("transType", transType);
					// "clear" is sent by the button queries but not by the initial query at the
					// end of onCreate.
					params.put("clear", "true");
					// initial gets the same handler and params that the delayed TransThread uses,
					// so both act on one request.
					view.initial(handler, params);
					// postDelayed only schedules the Runnable: the click returns at once, and
					// TransThread runs about 100 ms later on the handler's looper thread.
					handler.postDelayed(new TransThread(handler,params), 100);
				} catch (Exception e) {
					// Errors, such as a null user from getLastUser, are only printed. The dialog
					// created just before may stay open.
					e.printStackTrace();
				}
			}
		});
		
		// 设置昨日查询
		yesterday = (TextView) findViewById(R.id.trans_yesterday);
		yesterday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					today.setTextColor(Color.parseColor("#000000"));
					yesterday.setTextColor(Color.parseColor("#3598d4"));
					sevenday.setTextColor(Color.parseColor("#000000"));
					
					UserBean user=userDao.getLastUser();
					progress = UIUtil.createProgressDialog(TransSummaryActivity.this, "获取数据中,请稍候...");
					Handler handler = new TransHandler(progress, TransSummaryActivity.this);
					TransScrollView view=(TransScrollView)findViewById(R.id.trans_scroll);
					Properties params = new Properties();
					params.put("page", "1");
					params.put("userName", user.getLoginName());
					params.put("dateType", "2");
					params.put("transType", transType);
					params.put("clear", "true");
					view.initial(handler, params);
					handler.postDelayed(new TransThread(handler,params), 100);
				} catch (Exception e) {
					// As in the other date buttons, a failure here is only printed as a stack
					// trace.
					e.printStackTrace();
				}
			}
		});
		
		// 设置七日查询
		sevenday = (TextView) findViewById(R.id.trans_sevenday);
		sevenday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					today.setTextColor(Color.parseColor("#000000"));
					yesterday.setTextColor(Color.parseColor("#000000"));
					sevenday.setTextColor(Color.parseColor("#3598d4"));
					
					UserBean user=userDao.getLastUser();
					progress = UIUtil.createProgressDialog(TransSummaryActivity.this, "获取数据中,请稍候...");
					Handler handler = new TransHandler(progress, TransSummaryActivity.this);
					TransScrollView view=(TransScrollView)findViewById(R.id.trans_scroll);
					Properties params = new Properties();
					params.put("page", "1");
					params.put("userName", user.getLoginName());
					params.put("dateType", "3");
					params.put("transType", transType);
					params.put("clear", "true");
					view.initial(handler, params);
					handler.postDelayed(new TransThread(handler,params), 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//初始化操作数据
		try {
			// Matches a click on the today button with the POS tab selected, except that transType
			// is the literal "1" and no "clear" entry is sent.
			today.setTextColor(Color.parseColor("#3598d4"));
			yesterday.setTextColor(Color.parseColor("#000000"));
			sevenday.setTextColor(Color.parseColor("#000000"));
			
			UserBean user=userDao.getLastUser();
			progress = UIUtil.createProgressDialog(TransSummaryActivity.this, "获取数据中,请稍候...");
			Handler handler = new TransHandler(progress, TransSummaryActivity.this);
			TransScrollView view=(TransScrollView)findViewById(R.id.trans_scroll);
			Properties params = new Properties();
			params.put("page", "1");
			params.put("userName", user.getLoginName());
			params.put("dateType", "1");
			params.put("transType", "1");
			view.initial(handler, params);
			handler.postDelayed(new TransThread(handler,params), 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// progress is still null if every query failed in getLastUser or getLoginName, before its
		// dialog was created.
		if(progress!=null){
			progress.dismiss();
		}
		super.onDestroy();
	}
	
}
