/*
 * Mutable bean with a no-arg constructor and one getter and one setter per field. Every field
 * stays at its default (0 or null) until its setter runs, and nothing here checks the values.
 */
package com.tellaza.quicktouch.model;

/**
 * An icon from the icon server (JSON keys id, type, icon, cost, used_num, zh_CN, en_GB).
 */
public class OnlineIconsInfo {
	/**
	 * The id is an int here, while IconsLabelInfo keeps its id as a String.
	 */
	private int id;
	private String type;
	private String icon;
	/**
	 * The cost is kept as text; nothing here parses it as a number.
	 */
	private String cost;
	private int used_num;
	private String zh_CN;
	private String en_GB;

	public OnlineIconsInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public int getUsed_num() {
		return used_num;
	}

	public void setUsed_num(int used_num) {
		this.used_num = used_num;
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
