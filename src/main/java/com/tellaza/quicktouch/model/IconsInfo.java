/*
 * Plain mutable record for one icon: an int id, two name strings and an int type, read and written
 * through getters and setters that check nothing.
 */
package com.tellaza.quicktouch.model;

public class IconsInfo {
	
	private int  id;
	private String iconname1;
	private String iconname2;
    private int type;
	/**
	 * Leaves the strings null and the ints zero until the setters fill them.
	 */
	public IconsInfo(){	
	}
	
	public IconsInfo(int id, String iconname1 ,String iconname2, int type){
		super();
		this.id = id;
		this.iconname1 = iconname1;
		this.iconname2 = iconname2;
		this.type = type;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIconname1() {
		return iconname1;
	}
	public void setIconname1(String iconname1) {
		this.iconname1 = iconname1;
	}
	public String getIconname2() {
		return iconname2;
	}
	public void setIconname2(String iconname2) {
		this.iconname2 = iconname2;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
