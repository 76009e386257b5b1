/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: no network or GPS positioning here.
 * requestLocationData reports one fix built from Java system properties (defaults in brackets):
 * amap.latitude [32.0487], amap.longitude [118.7976], amap.province [江苏省], amap.city [南京市],
 * amap.district [玄武区], amap.address [江苏省南京市玄武区中山路], amap.adcode [320102], amap.citycode [025].
 * The fix is posted to the listener on the caller's Looper (the main Looper if the caller has none).
 */
package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy();
	}

	/**
	 * Posts a single fix per call and ignores minTime and minDistance, while the SDK keeps
	 * reporting fixes until the request is removed.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "32.0487")));
		fix.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "118.7976")));
		fix.setProvince(System.getProperty("amap.province", "江苏省"));
		fix.setCity(System.getProperty("amap.city", "南京市"));
		fix.setDistrict(System.getProperty("amap.district", "玄武区"));
		fix.setAddress(System.getProperty("amap.address", "江苏省南京市玄武区中山路"));
		fix.setAdCode(System.getProperty("amap.adcode", "320102"));
		fix.setCityCode(System.getProperty("amap.citycode", "025"));
		fix.setAMapException(new AMapLocException(0));
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new Handler(looper).post(new Runnable() {
			public void run() {
				listener.onLocationChanged(fix);
			}
		});
	}

	public void setGpsEnable(boolean enable) {
	}
}
