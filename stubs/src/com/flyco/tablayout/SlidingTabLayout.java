// Small working replacement for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), written from this
// project's callers; only the members the project calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per ViewPager page titled by the adapter's getPageTitle; a tap selects the page
 * and the selected tab (bright bold text, underline) follows page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private static final int SELECTED_COLOR = Color.WHITE;
	private static final int UNSELECTED_COLOR = 0xAAFFFFFF;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final float indicatorHeight;
	private ViewPager viewPager;
	private int selected;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(SELECTED_COLOR);
		indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager vp) {
		viewPager = vp;
		tabsContainer.removeAllViews();
		// A pager without an adapter ends in a NullPointerException at getCount in this stub,
		// while FlycoTabLayout throws IllegalStateException for a null ViewPager or adapter.
		PagerAdapter adapter = vp.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Each call adds one more listener here, and none is removed; FlycoTabLayout removes its
		// listener from the pager before adding it again.
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(vp.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
		smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(selected);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
