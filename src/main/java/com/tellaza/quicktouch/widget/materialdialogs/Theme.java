package com.tellaza.quicktouch.widget.materialdialogs;

/**
 * Colour theme of a {@link MaterialDialog}: background, title and content colours.
 */
public enum Theme {
	LIGHT(0xFFFFFFFF, 0xDE000000, 0x8A000000);

	final int backgroundColor;
	final int titleColor;
	final int contentColor;

	Theme(int backgroundColor, int titleColor, int contentColor) {
		this.backgroundColor = backgroundColor;
		this.titleColor = titleColor;
		this.contentColor = contentColor;
	}
}
