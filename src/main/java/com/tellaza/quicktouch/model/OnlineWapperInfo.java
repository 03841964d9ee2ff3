/*
 * Mutable bean, Serializable so that instances can be written out as serialized objects. Every
 * field stays 0 or null until its setter runs.
 */
package com.tellaza.quicktouch.model;

import java.io.Serializable;

/**
 * A wallpaper from the wallpaper server (JSON keys image_url, pub_time, up_times, width, height).
 */
public class OnlineWapperInfo implements Serializable {
	/**
	 * A fixed serialVersionUID means the JVM does not compute one from the class shape, so adding
	 * compatible fields does not break instances written earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String image_url;
	/**
	 * The publication time is kept as raw text and never parsed here.
	 */
	private String pub_time;
	private int up_times;
	private int width;
	private int height;

	public OnlineWapperInfo() {
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public int getUp_times() {
		return up_times;
	}

	public void setUp_times(int up_times) {
		this.up_times = up_times;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
