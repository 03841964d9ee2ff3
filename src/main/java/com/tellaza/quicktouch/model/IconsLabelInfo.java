package com.tellaza.quicktouch.model;

/**
 * An icon label from the label server (JSON keys id, zh_CN, en_GB).
 */
public class IconsLabelInfo {
	private String id;
	private String zh_CN;
	private String en_GB;

	public IconsLabelInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZh_CN() {
		return zh_CN;
	}

	public void setZh_CN(String zh_CN) {
		this.zh_CN = zh_CN;
	}

	public String getEn_GB() {
		return en_GB;
	}

	public void setEn_GB(String en_GB) {
		this.en_GB = en_GB;
	}
}
