/*
 * Plain mutable record for one icon with an int id, a separate long iconid, a name, a path, a url
 * and an int icontype, read and written through getters and setters that check nothing.
 */
package com.tellaza.quicktouch.model;

public class NewIconsInfo {
	
	private int id;
	private String iconname;
	private String iconpath;
	private String iconurl;
	private long iconid;
	private int icontype;
	public NewIconsInfo(){	
	}
	
	/**
	 * Arguments run id, iconid, name, path, url, type; the no-arg constructor instead leaves the
	 * strings null and the numbers zero.
	 */
	public NewIconsInfo(int id,long iconid, String iconname ,String iconpath,String iconurl,int icontype){
		super();
		this.id = id;
		this.iconid = iconid;
		this.iconname =iconname;
		this.iconpath = iconpath;
		this.iconurl = iconurl;
		this.icontype = icontype;
	}
	
	public int getIcontype() {
		return icontype;
	}

	public void setIcontype(int icontype) {
		this.icontype = icontype;
	}

	public long getIconid() {
		return iconid;
	}

	public void setIconid(long iconid) {
		this.iconid = iconid;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getIconname() {
		return iconname;
	}
	
	public void setIconname(String iconname) {
		this.iconname = iconname;
	}
	
	public String getIconpath() {
		return iconpath;
	}
	
	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}
	
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}
