/*
 * Builds the main screen as a three-tab TabHost (home, life services, my account) and binds each
 * tile on those tabs to an action object: some open web pages, some start amount entry and some
 * are placeholders. onCreate runs the steps in a fixed order: tabs first, then header text from
 * the most recent merchant and user records, then the three tile groups. After that the activity
 * publishes itself through a static reference and shows a notice dialog on first launch only.
 * Horizontal swipes on any tab page cycle through the tabs, and Back opens an exit prompt.
 */
package com.miradex.mpos.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.miradex.mpos.action.main.AmountAction;
import com.miradex.mpos.action.main.AppExitAction;
import com.miradex.mpos.action.main.CardQueryAction;
import com.miradex.mpos.action.main.HelpAction;
import com.miradex.mpos.action.main.MyselfAction;
import com.miradex.mpos.action.main.PwdAction;
import com.miradex.mpos.action.main.TabSelectListener;
import com.miradex.mpos.action.main.TermBindInitAction;
import com.miradex.mpos.action.main.TransAction;
import com.miradex.mpos.action.swiper.NullAction;
import com.miradex.mpos.action.swiper.NullActioncustom;
import com.miradex.mpos.action.system.InitMyCertInfoAction;
import com.miradex.mpos.action.system.InitMySettleInfoAction;
import com.miradex.mpos.action.system.MyInfoDisplayAction;
import com.miradex.mpos.action.term.TermInitAction;
import com.miradex.mpos.action.web.WebAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnTouchListener {
	
	/**
	 * Name of the preferences file that holds the "FIRST" flag, which decides whether the launch
	 * notice is shown.
	 */
	private static final String SHARE_APP_FIRST_TAG = "SHARE_APP_FIRST_TAG";

	/**
	 * 保存类加载置全局类
	 */
	private static  MainActivity mainActivity; 
	/**
	 * X positions in pixels of the last ACTION_DOWN and ACTION_UP seen by onTouch; a swipe is
	 * judged from their difference.
	 */
	private int downX;
	private int upX;
	private TabHost tabHost;
	private MerchDao merchDao;
	private UserDao  userDao;
	
	
	/**
	 * Returns the instance stored at the end of onCreate; it is null until the first onCreate
	 * finishes and then points at the most recently created instance.
	 */
	public static MainActivity getMainActivity() {
		return mainActivity;
	}
	

	/**
	 * @param icon 图标ID
	 * @param text 图标标题
	 * @param currt 是否是默认当前
	 */
	private View builderWidget(int icon,String text,boolean currt){
		// Both branches inflate the same layout and differ only in title colour: blue for the tab
		// selected at start, gray for the others.
		String color_gray = "#a2a2a2";
		String color_blue = "#3598d4";
		if(currt){
			View view = LayoutInflater.from(this).inflate(R.layout.component_main_icon, null);
			ImageView image = (ImageView)view.findViewById(R.id.widget_image);
			image.setImageResource(icon);
			TextView title = (TextView)view.findViewById(R.id.widget_title);
			title.setTextColor(Color.parseColor(color_blue));
			title.setText(text);
			return view;
		}else{
			View view = LayoutInflater.from(this).inflate(R.layout.component_main_icon, null);
			ImageView image = (ImageView)view.findViewById(R.id.widget_image);
			image.setImageResource(icon);
			TextView title = (TextView)view.findViewById(R.id.widget_title);
			title.setTextColor(Color.parseColor(color_gray));
			title.setText(text);
			return view;
		}
	}
	
	private TabHost.TabSpec buildTabSpec(TabHost tabHost,String tab,int tabIndex,int icon,String text,boolean currt){
		// The tag names the tab, and setContent with a view id uses an existing child of the
		// TabHost layout as the page rather than creating one.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab);
		tabSpec.setIndicator(builderWidget(icon, text,currt));
		tabSpec.setContent(tabIndex);
		return tabSpec;
	}
	
	private void initialTabHost(){
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is obtained through findViewById rather
        // than from a TabActivity.
        tabHost.setup();
        
        // Tabs are added in index order 0, 1, 2, and onTouch wraps between 0 and 2, so adding or
        // removing a tab means changing those bounds as well. Only the first tab is built with
        // currt true, which matches the tab TabHost selects by default.
        tabHost.addTab(buildTabSpec(tabHost,"tab01",R.id.tab01,R.drawable.nav_icon_11,"首页",true));
        tabHost.addTab(buildTabSpec(tabHost,"tab02",R.id.tab02,R.drawable.nav_icon_2,"生活服务",false));
        tabHost.addTab(buildTabSpec(tabHost,"tab03",R.id.tab03,R.drawable.nav_icon_3,"我的管家",false));
        tabHost.setOnTabChangedListener(new TabSelectListener(tabHost));
	}
	
	private void initialMainUI(){
		// One catch covers the whole block: if either lookup returns null, the getter call throws,
		// the exception is logged, and every later line is skipped, including attaching the swipe
		// listeners to the three tab pages.
		try{
			merchDao=new MerchDao(this);
			userDao = new UserDao(this);
			MerchBean merch=merchDao.getLastMerch();
	        UserBean user = userDao.getLastUser();
			TextView merchNameText = (TextView)findViewById(R.id.system_set_merch_name);
			merchNameText.setText(merch.getMerchName());
			TextView mobileText = (TextView)findViewById(R.id.system_set_mobile);
			mobileText.setText(user.getLoginName());
			
			
			// Each tab page sends its touch events to onTouch, so a swipe on a page changes the
			// tab.
			LinearLayout tab01=(LinearLayout) findViewById(R.id.tab01);
			tab01.setOnTouchListener(this);
			LinearLayout tab02=(LinearLayout) findViewById(R.id.tab02);
			tab02.setOnTouchListener(this);
			LinearLayout tab03=(LinearLayout) findViewById(R.id.tab03);
			tab03.setOnTouchListener(this);
		}catch(Exception e){
			LogUtil.error("初始化界面信息失败", e);
		}
	}
	
    /**
     * 功能说明:注册第一部分相关组件说明
     * 
     */
    private void setFirstUICompant(){
    	
    	// A single MessageHandler is created here and is passed only to the card query action.
    	MessageHandler handler = new MessageHandler(this);
    	
    	// 消费初始化动作监听
        LinearLayout consumeInitPane = (LinearLayout) findViewById(R.id.main_icon_pos);
        // AmountAction is reused with a mode string: "consum" here, and "qrcodeSwiper" and
        // "wxScan" for the two WeChat tiles further down.
        consumeInitPane.setOnClickListener(new AmountAction(this,"consum"));
        
    	// 交易查询
        LinearLayout transInitPane = (LinearLayout) findViewById(R.id.main_icon_trans_query);
        transInitPane.setOnClickListener(new TransAction(this));
        
        // 信用卡卡查
        LinearLayout cardqueryInitPane = (LinearLayout) findViewById(R.id.main_icon_card_query);
        cardqueryInitPane.setOnClickListener(new CardQueryAction(this, handler));
        
        //贷款功能
        LinearLayout loanInitPane = (LinearLayout) findViewById(R.id.main_icon_loan);
        // The boolean passed to WebAction is true for the loan and card tiles and false for the
        // wealth tile; its meaning is defined inside WebAction.
        loanInitPane.setOnClickListener(new WebAction(this,true,"我要贷款","http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=1"));
        
        //理财功能
        LinearLayout guodaiwangInitPane = (LinearLayout) findViewById(R.id.main_icon_gdw);
        guodaiwangInitPane.setOnClickListener(new WebAction(this,false,"我要理财","http://www.guodaiwang.com/indexp2pmobile.html"));
        
        //办卡
        LinearLayout applycardInitPane = (LinearLayout) findViewById(R.id.main_icon_xykbl);
        applycardInitPane.setOnClickListener(new WebAction(this,true,"我要办卡","http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=2"));

    }
    
    /**
     * 功能说明:添加第二部分相关组件
     * 
     */
    private void setSecondUICompant(){

    	
        LinearLayout transferInitPane = (LinearLayout) findViewById(R.id.main_icon_transfer);
        // Features that are not handled here get a placeholder: NullActioncustom with a feature
        // label, or NullAction with an empty string.
        transferInitPane.setOnClickListener(new NullActioncustom(this,"转账功能"));
        
        LinearLayout nocardInitPane = (LinearLayout) findViewById(R.id.main_icon_no_card);
        nocardInitPane.setOnClickListener(new NullActioncustom(this,"无卡收款功能"));
        
        LinearLayout creditrepayPane = (LinearLayout) findViewById(R.id.main_icon_debit_pay);
        creditrepayPane.setOnClickListener(new NullActioncustom(this,"信用卡还款功能"));
    	
        // 手机充值
        LinearLayout mobileInitPane = (LinearLayout) findViewById(R.id.main_icon_mobile);
        mobileInitPane.setOnClickListener(new NullActioncustom(this,"手机充值功能"));
        
        // 缴水费
        LinearLayout waterInitPane = (LinearLayout) findViewById(R.id.main_icon_water);
        waterInitPane.setOnClickListener(new NullActioncustom(this,"缴水费"));
        
        // 缴电费
        LinearLayout powerInitPane = (LinearLayout) findViewById(R.id.main_icon_power);
        powerInitPane.setOnClickListener(new NullActioncustom(this,"缴电费"));
        
        
        // 电影票
        LinearLayout dianyingpiao = (LinearLayout) findViewById(R.id.main_icon_dyp);
        dianyingpiao.setOnClickListener(new NullAction(this, ""));
        
        LinearLayout qb = (LinearLayout) findViewById(R.id.main_icon_qb);
        qb.setOnClickListener(new NullAction(this, ""));
        
        // 火车票
        LinearLayout huochepiao = (LinearLayout) findViewById(R.id.main_icon_hcp);
        huochepiao.setOnClickListener(new NullAction(this, ""));
        
        
        //微信刷卡支付
        LinearLayout wxSwiperInitPane = (LinearLayout) findViewById(R.id.main_icon_wx_swiper);
        wxSwiperInitPane.setOnClickListener(new AmountAction(this,"qrcodeSwiper"));
        
        
        //微信扫码支付
        LinearLayout wxScanInitPane = (LinearLayout) findViewById(R.id.main_icon_wx_scan);
        wxScanInitPane.setOnClickListener(new AmountAction(this,"wxScan"));
        
        // 支付宝扫码支付
        LinearLayout zfbInitPane = (LinearLayout) findViewById(R.id.main_icon_zfb);
        zfbInitPane.setOnClickListener(new NullActioncustom(this,"支付宝扫码支付功能"));
        
    }
    
    /**
     * 功能说明:添加第三部分相关组件
     * 
     */
    private void setThirdUICompant(){
    	
        // 个人信息事件
        LinearLayout headerPane = (LinearLayout) findViewById(R.id.system_set_header);
        // Every tile on the account tab gets an action built with this activity; the header row
        // opens the user's own information.
        headerPane.setOnClickListener(new MyInfoDisplayAction(this));
        
        // 实名事件
        LinearLayout smrzPane = (LinearLayout) findViewById(R.id.main_set_smrz);
        smrzPane.setOnClickListener(new InitMyCertInfoAction(this));
       
        // 结算卡事件
        LinearLayout jskPane = (LinearLayout) findViewById(R.id.main_set_jsk);
        jskPane.setOnClickListener(new InitMySettleInfoAction(this));
        
        // 设备绑定事件
        LinearLayout sbbdPane = (LinearLayout) findViewById(R.id.main_set_sbbd);
        sbbdPane.setOnClickListener(new TermBindInitAction(this));
        
        // 设备管理事件
        LinearLayout termInitPane = (LinearLayout) findViewById(R.id.main_set_sbgl);
        termInitPane.setOnClickListener(new TermInitAction(this));
        
        // 密码事件
        LinearLayout pwdPane = (LinearLayout) findViewById(R.id.main_set_xgmm);
        pwdPane.setOnClickListener(new PwdAction(this));
        
        // 使用帮助事件
        LinearLayout helpPane = (LinearLayout) findViewById(R.id.main_set_sybz);
        helpPane.setOnClickListener(new HelpAction(this));
        
        // 关于我们事件
        LinearLayout myselfPane = (LinearLayout) findViewById(R.id.main_set_gywm);
        myselfPane.setOnClickListener(new MyselfAction(this));
        
        // 退出应用事件
        LinearLayout appExitPane = (LinearLayout) findViewById(R.id.main_set_exit);
        appExitPane.setOnClickListener(new AppExitAction(this));
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById in the init methods below, and the
        // tabs are set up before the page contents.
        setContentView(R.layout.activity_main);
        
        initialTabHost();
        initialMainUI();
        //设置消费相关组件
        setFirstUICompant();
        //设置功能相关组件
        setSecondUICompant();
        //设置设置相关组件
        setThirdUICompant();
        // The static reference is set only after all wiring is done, so getMainActivity callers
        // see a fully built screen; noticePrompt below receives this same instance.
        mainActivity=this;
        
        //检查是否是第一次登陆,是第一次登陆显示活动公告
        SharedPreferences setting=getSharedPreferences(SHARE_APP_FIRST_TAG, 0);
		// getBoolean defaults to true, so a fresh install with no stored value counts as the first
		// launch; mode 0 is Context.MODE_PRIVATE.
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {//第一次
		    // The flag is written with a synchronous commit before the dialog opens, so the notice
		    // appears only once for the stored preferences, even if the app stops while the dialog
		    // is showing.
		    setting.edit().putBoolean("FIRST", false).commit();
		    noticePrompt(mainActivity);
		}
	}
	
	/**
	 * 功能说明:首页有提示公告
	 */
	public static void noticePrompt(Activity activity) {
		// show() comes before getWindow().setContentView because an AlertDialog builds its window
		// content on first show, which would otherwise replace the custom layout.
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		final Window win = dialog.getWindow();
		win.setContentView(R.layout.dialog_notice);
		
		//关闭弹出组件
		ImageView closeComp = (ImageView)win.findViewById(R.id.dialog_close);
		closeComp.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The anonymous listener can capture dialog because that local is never
				// reassigned.
				dialog.dismiss();
			}
		});
		
		TextView text = (TextView)win.findViewById(R.id.dialog_context);
		// The notice text is fixed here rather than read from resources.
		text.setText("\t\t为响应国家费改政策,现调整费率如下:刷卡手续费为0.65%,无封顶."
				+ "微信扫码支付为0.49%秒到.");
	}
	
	/**
	 * super is not called, so Back never closes this screen directly; UIUtil.existPrompt handles
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		//退出APP，弹出提示信息
		UIUtil.existPrompt(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning true on ACTION_DOWN claims the gesture so that this listener keeps receiving
		// its later events; without it, the matching ACTION_UP would never arrive here.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			downX = (int)event.getX();
			LogUtil.info("downX = [" + downX + "]");
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			upX = (int)event.getX();
			LogUtil.info("upX = [" + upX + "]");
			// A swipe needs more than 100 pixels of horizontal travel. Example: down at 120 and up
			// at 300 gives 180, a right swipe, so on tab 0 the index becomes -1 and wraps to 2.
			// Down at 300 and up at 150 gives a left swipe of 150, which moves tab 2 to tab 0.
			// Travel of 100 or less in either direction leaves the tab unchanged.
			if (upX - downX > 100) {// 向右滑动
				System.out.println("向前");
				int index = tabHost.getCurrentTab();
				index--;
				if(index < 0) index = 2;
				tabHost.setCurrentTab(index);
    		} else if (downX - upX > 100) {// 向左滑动
    			System.out.println("向后");
    			int index = tabHost.getCurrentTab();
    			index++;
    			if(index > 2) index = 0;
    			tabHost.setCurrentTab(index);
    		} else{
    			LogUtil.info("downX = [" + downX + "], upX = [" + upX + "]");
    		}
			// Returning false on ACTION_UP leaves the event unconsumed, so the view's own
			// onTouchEvent still runs after any tab switch.
			return false;
		}
		
		return false;
	}
}
