/*
 * Wraps another adapter, passing through its count, items, ids and views and forwarding its change
 * notices as its own. Each row slides up from the list's height the first time its position passes
 * the highest position animated so far. Start delays are spaced STEP_MILLIS apart from the moment
 * the first row animated, after the initial delay, so rows built together follow one another; rows
 * built once that schedule has passed start at once. setAbsListView must be called before the
 * first getView, since the slide distance is read from that list.
 */
package com.tellaza.quicktouch.widget.listanimation.swinginadapters.prepared;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter wrapper whose rows slide in from the bottom the first time they are shown; rows of
 * the first screen follow one another, the first after the initial delay.
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

	private static final long DURATION_MILLIS = 300;
	private static final long STEP_MILLIS = 100;

	private final BaseAdapter decoratedAdapter;
	private AbsListView absListView;
	private long initialDelayMillis;
	/**
	 * Highest position animated; rows at or below it, such as when scrolling back up, are shown
	 * without a slide.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * -1 until the first row animates; reset returns it to -1.
	 */
	private long animationStartMillis = -1;
	/**
	 * Rows animated since the start, used to space their delays.
	 */
	private int animatedCount;

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		decoratedAdapter = baseAdapter;
		decoratedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Calls BaseAdapter's notify, not this class's override, which would send the
				// change back to the wrapped adapter and loop.
				SwingBottomInAnimationAdapter.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				SwingBottomInAnimationAdapter.super.notifyDataSetInvalidated();
			}
		});
	}

	public void setInitialDelayMillis(long initialDelayMillis) {
		this.initialDelayMillis = initialDelayMillis;
	}

	/** The list whose height the rows slide in from. */
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/** Lets every row slide in again, starting with the rows shown now. */
	public void reset() {
		lastAnimatedPosition = -1;
		animationStartMillis = -1;
		animatedCount = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// Goes to the wrapped adapter, whose observer registered above then tells this adapter's
		// own observers.
		decoratedAdapter.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled row may still be mid-slide from an earlier position: stop it and put it
			// back in place before it is reused.
			convertView.animate().cancel();
			convertView.setTranslationY(0);
		}
		View view = decoratedAdapter.getView(position, convertView, parent);
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			animate(view);
		}
		return view;
	}

	private void animate(View view) {
		long now = SystemClock.uptimeMillis();
		if (animationStartMillis == -1) {
			animationStartMillis = now;
		}
		// E.g. initial delay 500 and the third row (count 2) built 50 ms after the start: 500 +
		// 200 - 50 = 650 ms. A negative result, once the schedule is past, becomes 0.
		long delay = Math.max(0, animationStartMillis + initialDelayMillis + animatedCount * STEP_MILLIS - now);
		animatedCount++;
		view.setTranslationY(absListView.getHeight());
		view.animate().translationY(0).setStartDelay(delay).setDuration(DURATION_MILLIS).start();
	}
}
