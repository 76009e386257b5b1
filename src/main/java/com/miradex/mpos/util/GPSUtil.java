/*
 * Singleton that asks the AMap location proxy for network-based location and keeps the result in
 * fields read through getters. fetchAddress registers this instance as the listener. The
 * AMapLocation callback copies coordinates and address parts only when the reported exception
 * object exists and carries code 0. Every other outcome is logged, and known codes are mapped to
 * text through CODE. Because getters return what the last successful callback stored, a caller
 * reading them before a callback gets 0 for coordinates, null for most strings and "" for the
 * address. The other listener methods only log.
 */
package com.miradex.mpos.util;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.AMapLocException;
import com.miradex.mpos.comm.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 高德定位工具类
 * 
 *
 */
public class GPSUtil implements AMapLocationListener {

	// 定义静态变量
	private static GPSUtil gps = null;

	// 响应码
	private static Map<String, String> CODE;
	static {
		
		// Keys are decimal strings so they match Integer.toString of the error code in the
		// callback; for example, code 24 looks up "24", while an unmapped code logs an empty
		// message.
		CODE = new HashMap<String, String>();
		CODE.put("21", "IO 操作异常");
		CODE.put("22", "连接异常");
		CODE.put("23", "连接超时");
		CODE.put("24", "无效的参数");
		CODE.put("25", "空指针异常");
		CODE.put("26", "url 异常");
		CODE.put("27", "未知主机");
		CODE.put("28", "连接服务器失败");
		CODE.put("29", "通信协议解析错误");
		CODE.put("30", "http 连接失败");
		CODE.put("31", "未知的错误");
		CODE.put("32", "key鉴权验证失败，请检查key绑定的sha1值、packageName与apk是否对应");
		CODE.put("33", "没有获取到定位权限，导致定位失败，请告知用户授予定位权限");
		CODE.put("34", "无法获取城市信息");
		CODE.put("35", "当前IP请求次数超过配额");
	}

	// 纬度
	private double latitude;
	// 经度
	private double longitude;
	
	
    //当前所在的省
    private String province;
    //当前所在的城市
    private String city;
    //当前所在的区县
    private String district;
    //当前具体的地址
    private String address;
    // 行政区域编码
    private String adCode;
    
	/**
	 * 私有化构造函数
	 */
	private GPSUtil() {}

	/**
	 * 获取单例
	 * 
	 * @return gps
	 */
	public static GPSUtil getInstance() {

		// 檢驗对象是否存在
		if (gps == null) {
			// Created on first call; later calls return the same object, so every caller shares
			// the same location fields.
			gps = new GPSUtil();
		}

		return gps;
	}

	private Activity activity;
	
	public void fetchAddress(Activity activity) {
		try {
			
			this.activity = activity;
			
			LogUtil.info("获取当前的位置信息...");
			
			// The proxy is obtained from the activity passed in, and this object is given as the
			// listener, so results arrive in the onLocationChanged(AMapLocation) overload.
			LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(activity);
			// 网络定位，第一个参数是定位provider，第二个参数是时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 15, this);
			
			// Turns GPS use off on the proxy after the request, leaving the "lbs" network provider
			// named above.
			mLocationManagerProxy.setGpsEnable(false);
		} catch (Exception e) {
			
			// Clearing address makes getAddress return "" after a failed request, while the other
			// fields keep their earlier values.
			this.address = null;
			LogUtil.error("定位失败", e);
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
		
		// A null callback only logs; all stored fields keep their previous values.
		if (amapLocation == null) {
			
			LogUtil.error("获取位置失败[" + amapLocation + "]");
		} else {
			
			AMapLocException excep = amapLocation.getAMapException();
			// A missing exception object is also handled as a failure here, so only the branch
			// with an exception code of 0 stores data.
			if (excep == null) {
				
				LogUtil.error("获取位置失败, excep = [" + excep + "]");
			} else if (excep.getErrorCode() != 0) {
				
				String errorCode = Integer.toString(excep.getErrorCode());
				String message = "";
				if (CODE.containsKey(errorCode)) {
					
					message = CODE.get(errorCode);
				}
				LogUtil.error("获取位置失败, errorCode = [" + errorCode + "][" + message + "]");			
			} else {
				
				// All fields are overwritten together from the same fix, so the getters stay
				// consistent with one another.
				this.latitude = amapLocation.getLatitude();
				this.longitude = amapLocation.getLongitude();
				this.province = amapLocation.getProvince();
				this.city = amapLocation.getCity();
				this.district = amapLocation.getDistrict();
				this.address = amapLocation.getAddress();
				this.adCode = amapLocation.getAdCode();
				LogUtil.info("城市代码: " + amapLocation.getCityCode());
				LogUtil.info("区域编码: " + amapLocation.getAdCode());
				LogUtil.info("描述信息: " + amapLocation.getExtras());
			}
		}
	}

	/**
	 * The plain Android Location overload only logs; stored values come only from the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		LogUtil.info("onLocationChanged(location = " + location + ")");	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogUtil.info("onStatusChanged(provider = " + provider + ", " 
				+ "status = " + status + ", " + "extras = " + extras + ")");	
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogUtil.info("onProviderEnabled(provider = " + provider + ")");	
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogUtil.info("onProviderDisabled(provider = " + provider + ")");	
	}

	
	
	/**
	 * 获取纬度
	 * 
	 * @return double
	 */
	public double getLatitude() {
		
	    return this.latitude;
	}

	/**
	 * 获取经度
	 * 
	 * @return double
	 */
	public double getLongitude() {
		
	    return this.longitude;
	}
	
	/**
     * 获取当前所在省
     * @return	当前所在省
     */
    public String getProvince() {	
    	
        return this.province;
    }

    /**
     * 获取当前所在市
     * @return	当前所在市
     */
    public String getCity() {		
    
        return this.city;
    }
    
    /**
     * 获取当前所在县
     * @return	当前所在县
     */
    public String getDistrict() {	
    	
        return this.district;
    }

    /**
     * 获取当前具体的地址
     * @return	当前具体地址
     */
    public String getAddress() {
        // The only getter that turns null into "", so callers can concatenate it without a null
        // check.
        return this.address == null ? "" : this.address;
    }
    
    /**
     * 获取adcode码
     * @return	adcode	行政区域编码，Poi编码
     */
    public String getAdCode() {
        return this.adCode;
    }
}
