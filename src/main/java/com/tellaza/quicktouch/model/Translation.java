/*
 * Bean of five Strings, each null until its setter runs. The time is stored as text and is not
 * parsed.
 */
package com.tellaza.quicktouch.model;

/**
 * One translation: source and target language, the text, its translation and when it was made.
 */
public class Translation {
	/**
	 * from_t and to_t hold the source and target language. text_ts holds the translated form of
	 * text.
	 */
	private String from_t;
	private String to_t;
	private String text;
	private String text_ts;
	private String time;

	public Translation() {
	}

	public String getFrom_t() {
		return from_t;
	}

	public void setFrom_t(String from_t) {
		this.from_t = from_t;
	}

	public String getTo_t() {
		return to_t;
	}

	public void setTo_t(String to_t) {
		this.to_t = to_t;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText_ts() {
		return text_ts;
	}

	public void setText_ts(String text_ts) {
		this.text_ts = text_ts;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
