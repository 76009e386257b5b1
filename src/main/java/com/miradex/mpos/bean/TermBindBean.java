/*
 * Serializable holder for one terminal choice, covering image resource id, maker, model,
 * communication type, Bluetooth name and serial number, so an instance can travel in an intent or
 * bundle.
 */
package com.miradex.mpos.bean;

import java.io.Serializable;

/**
 * 终端绑定信息
 */
public class TermBindBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable only while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 终端图片 **/
	private int img;

	/** 终端厂商 **/
	private String src;

	/** 终端型号 **/
	private String model;

	/** 通讯方式 **/
	private String comm;

	/** 蓝牙名称 **/
	private String btName;

	/** 机身号 **/
	private String serialno;

	public int getImg() {
		return img;
	}

	/**
	 * img is an int, unlike the other fields, so it can hold a resource id rather than a path.
	 */
	public void setImg(int img) {
		this.img = img;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getComm() {
		return comm;
	}

	public void setComm(String comm) {
		this.comm = comm;
	}

	public String getBtName() {
		return btName;
	}

	public void setBtName(String btName) {
		this.btName = btName;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	@Override
	public String toString() {
		// Prints img as its raw int value, not a resource name.
		return "TermBindBean [img=" + img + ", src=" + src + ", model=" + model + ", comm=" + comm + ", btName=" + btName + ", serialno=" + serialno + "]";
	}

}
