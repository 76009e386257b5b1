package com.miradex.mpos.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.thread.trans.TransThread;

import java.util.Properties;

public class TransScrollView extends ScrollView {

	/**
	 * Static, so every instance and the paging thread share one handler and one params set; the
	 * latest initial call replaces them for all.
	 */
	private static Handler handler;
	private static Properties params;
	
	/**
	 * running blocks a second page load while one is in progress, and finish stops paging once
	 * set.
	 */
	public static boolean running = false;
	public static boolean finish = false;
	
	public TransScrollView(Context context) {
		super(context);
	}
	
	public TransScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initial(Handler handler, Properties params) {
		TransScrollView.handler = handler;
		TransScrollView.params = params;
		// Resets running and finish so a fresh listing can page again.
		running = false;
		finish = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// The bottom is reached when the scroll offset plus the visible height meets the total
		// content height, for example 1200 + 800 >= 2000.
		int offset = this.getScrollY();
		int height = this.getHeight();

        if (!finish && !running) {
	        if(offset + height >= computeVerticalScrollRange()){
				try {
					LogUtil.info("已经滚动到了底部["+this.getScrollY()+"/"+this.getHeight()+"/"+this.computeVerticalScrollRange()+"]");
					// Set before the thread starts, so the repeated computeScroll calls during one
					// fling start only one load.
					running = true;
					// The page number is stored as text, so "1" becomes "2". A missing or
					// non-numeric page throws here and is logged below, and running is left true.
					int page = Integer.parseInt(params.getProperty("page")) + 1;
					params.put("page", Integer.toString(page));
					// Makes the next page append below the shown rows, instead of replacing them.
					params.put("clear", "false");
					Thread thread = new Thread(new TransThread(handler, params));
					thread.start();
				} catch (Exception e) {
					LogUtil.error("加载交易出现异常", e);
				}
	        }
        }
	}
}
