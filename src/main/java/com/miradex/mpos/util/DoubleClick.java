/*
 * Synchronized static throttle: a click less than 2000 ms after the last accepted one returns
 * true, and rejected clicks leave the stored timestamp unchanged.
 */
package com.miradex.mpos.util;

/**
 * 防止重复点击
 *
 */
public class DoubleClick {
    // 两次点击的最小间隔(毫秒)
    private static final int SPACE_TIME = 2000;

    // 定义最后一次时间
    private static long lastClickTime = 0;

    /**
     * @return 重复点击
     */
    public static synchronized boolean isFastClick() {

        boolean rs = false;

        long time = System.currentTimeMillis();
        if (time - lastClickTime < SPACE_TIME) {

            rs = true;
        } else {
            lastClickTime = time;
        }

        return rs;
    }
}
