package com.tellaza.quicktouch.widget.tagview;

import android.graphics.Color;

/**
 * One chip of a {@link TagView}: its id, text, colours and corner radius (px).
 */
public class Tag {

	public String idText;
	public String text;
	/** Kept for callers; a TagView shows no delete mark (every caller sets false). */
	public boolean isDeletable;
	public float radius = 10f;
	public int layoutColor;
	public int layoutColorPress;

	/** colorHex ("#RRGGBB") is the chip colour, pressed or not, until the fields are changed. */
	public Tag(String idText, String text, String colorHex) {
		this.idText = idText;
		this.text = text;
		this.layoutColor = Color.parseColor(colorHex);
		this.layoutColorPress = layoutColor;
	}
}
