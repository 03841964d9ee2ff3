/*
 * Draws a horizontal track with a round thumb and turns touches into a whole value between min and
 * max. The track is inset by the thumb radius from each padded edge so the thumb stays whole at
 * both ends. onDraw maps the value to an x position and moveTo maps a touch x back to a value.
 * setValue clamps silently, while moveTo reports only changed values, between the touch-down and
 * touch-up reports.
 */
package com.tellaza.quicktouch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider: a track and a thumb; dragging picks a whole value in [min, max].
 */
public class Slider extends View {

	/** Told of values picked by touch (setValue tells nothing) and of the touch itself. */
	public interface OnValueChangedListener {
		void onValueChanged(int value);

		/** 0 when a finger goes down on the slider, 1 when it is lifted or the touch is cancelled. */
		void onTouchChanged(int value);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int min = 0;
	private int max = 100;
	private int value = 0;
	private OnValueChangedListener onValueChangedListener;

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setMax(int max) {
		this.max = max;
		// Re-clamps the current value against the new bound, so lowering max below it pulls the
		// value down without telling the listener.
		setValue(value);
	}

	public void setMin(int min) {
		this.min = min;
		setValue(value);
	}

	/** Sets the value, kept within [min, max], without telling the listener. */
	public void setValue(int value) {
		this.value = Math.max(min, Math.min(max, value));
		invalidate();
	}

	public int getValue() {
		return value;
	}

	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
		this.onValueChangedListener = onValueChangedListener;
	}

	private float thumbRadius() {
		return 10 * density;
	}

	private float trackStart() {
		return getPaddingLeft() + thumbRadius();
	}

	private float trackEnd() {
		return getWidth() - getPaddingRight() - thumbRadius();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Thumb diameter plus 16dp of room plus vertical padding; at density 2 that is 40 + 32 =
		// 72px before padding. resolveSize lets an exact parent height win.
		int height = (int) (2 * thumbRadius() + 16 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float start = trackStart();
		float end = trackEnd();
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The guard avoids dividing by zero when min equals max. Example: min 0, max 100, value
		// 25, start 20, end 220 gives thumbX 20 + 200 * 25 / 100 = 70.
		float thumbX = max > min ? start + (end - start) * (value - min) / (max - min) : start;
		int color = isEnabled() ? 0xFF009688 : 0xFFBDBDBD;
		paint.setStrokeWidth(3 * density);
		paint.setColor(0x42000000);
		// Grey for the part right of the thumb, the enabled colour from the track start up to it.
		canvas.drawLine(thumbX, cy, end, cy, paint);
		paint.setColor(color);
		canvas.drawLine(start, cy, thumbX, cy, paint);
		canvas.drawCircle(thumbX, cy, thumbRadius(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the horizontal drag over.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (onValueChangedListener != null) {
				onValueChangedListener.onTouchChanged(0);
			}
			moveTo(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel keeps the last picked value; only a real lift moves to its final x.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				moveTo(event.getX());
			}
			if (onValueChangedListener != null) {
				onValueChangedListener.onTouchChanged(1);
			}
			return true;
		default:
			return true;
		}
	}

	/** Picks the value under x and tells the listener when it differs. */
	private void moveTo(float x) {
		float start = trackStart();
		float end = trackEnd();
		// A track with no width maps every x to min.
		float fraction = end > start ? (x - start) / (end - start) : 0f;
		fraction = Math.max(0f, Math.min(1f, fraction));
		// Example: min 0, max 10, fraction 0.374 gives 0 + round(3.74) = 4.
		int picked = min + Math.round(fraction * (max - min));
		if (picked != value) {
			value = picked;
			invalidate();
			if (onValueChangedListener != null) {
				onValueChangedListener.onValueChanged(picked);
			}
		}
	}
}
