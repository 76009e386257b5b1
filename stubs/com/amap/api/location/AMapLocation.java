/*
 * Stand-in for the AMap location SDK's AMapLocation: a Location with the region fields and the
 * result code (AMapLocException, code 0 on success) that LocationManagerProxy's stand-in fills in.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;
	private String address;
	private String adCode;
	private String cityCode;
	private AMapLocException exception;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public String getAdCode() {
		return adCode;
	}

	void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
