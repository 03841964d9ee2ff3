/*
 * Shows a list of Tag objects as rounded TextView chips and flows them left to right, starting a
 * new row when the next chip would pass the right padding. Every add rebuilds all chips from the
 * list. Each chip gets a pressed and a normal background and a click listener that reports the tag
 * and its index. Measuring and layout share placeChildren: measure runs it without placing, layout
 * runs it with placing at the final width, so both use the same row breaks for the same width.
 */
package com.tellaza.quicktouch.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of tag chips that wrap to the next line when a row is full.
 */
public class TagView extends ViewGroup {

	private final List<Tag> tags = new ArrayList<Tag>();
	private OnTagClickListener onTagClickListener;
	/**
	 * Gap in pixels between chips in a row and between rows.
	 */
	private final int spacing;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(8);
	}

	/** The tags shown; the list itself, so clearing it drops them on the next {@link #add(Tag)}. */
	public List<Tag> getTags() {
		return tags;
	}

	/** Adds a tag at the end and redraws every chip from {@link #getTags()}. */
	public void add(Tag tag) {
		tags.add(tag);
		drawTags();
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	private void drawTags() {
		// Drops the old chips so each tag has exactly one chip and chip order matches list
		// indexes.
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final Tag tag = tags.get(i);
			// Captured per chip: the index at build time, which is what the listener receives.
			final int position = i;
			TextView chip = new TextView(getContext());
			chip.setText(tag.text);
			chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			chip.setTextColor(0xFF555555);
			chip.setPadding(dp(12), dp(6), dp(12), dp(6));
			StateListDrawable background = new StateListDrawable();
			// Pressed state first: a StateListDrawable uses the first matching state, and the
			// empty state set matches everything.
			background.addState(new int[] { android.R.attr.state_pressed }, shape(tag.layoutColorPress, tag.radius));
			background.addState(new int[0], shape(tag.layoutColor, tag.radius));
			chip.setBackgroundDrawable(background);
			chip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTagClickListener.onTagClick(tag, position);
				}
			});
			addView(chip);
		}
	}

	private static GradientDrawable shape(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width means no limit, so every chip fits on one row.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		// Chips are measured at their natural size, never squeezed to the row width.
		int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		int height = placeChildren(width, false);
		// With no width limit, 0 goes to resolveSize instead of MAX_VALUE, so the view never asks
		// for that width.
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places the chips at the width actually given, which can differ from the width measured.
		placeChildren(r - l, true);
	}

	/** Flows the chips left to right in rows; returns the height they take. */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only if the row already holds a chip, so a chip wider than the row sits alone
			// on its row instead of leaving an empty one. E.g. right 300, x 220, w 100: 320 > 300,
			// so the chip starts the next row at y + rowHeight + spacing.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			// The spacing after a row's last chip is never counted, since only the next chip's x
			// comes from it.
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row's height plus bottom padding; with no chips, just the top and bottom
		// padding.
		return y + rowHeight + getPaddingBottom();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
