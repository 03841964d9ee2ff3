/*
 * The whole grid is built in code. show() stores the callback in a field and the preselected index
 * in the arguments; onCreateDialog copies the resource colours into the colors field, which both
 * the adapter and the click listener index. show(...) must run before the dialog is created,
 * because the click handler calls callback and onCreateDialog reads the arguments.
 */
package com.tellaza.quicktouch.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tellaza.quicktouch.R;

/**
 * Dialog with a grid of the colours of R.array.colors, the preselected one checked; a tap reports the
 * colour and a darker shade of it to the callback and closes the dialog.
 */
public class ColorChooserDialog extends DialogFragment {
	private static final String KEY_PRESELECTED = "preselected";

	private Callback callback;
	private int[] colors;

	public interface Callback {
		void onColorSelection(int index, int color, int darker);
	}

	/**
	 * preselectedIndex is the position in R.array.colors to mark, -1 for none.
	 */
	public void show(FragmentActivity act, int preselectedIndex, Callback cb) {
		callback = cb;
		Bundle args = new Bundle();
		args.putInt(KEY_PRESELECTED, preselectedIndex);
		setArguments(args);
		show(act.getSupportFragmentManager(), "COLOR_CHOOSER");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// An entry that is not a colour reads as 0, which is transparent black.
		TypedArray ta = getResources().obtainTypedArray(R.array.colors);
		colors = new int[ta.length()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ta.getColor(i, 0);
		}
		// The TypedArray is recycled only after every colour has been copied out, since it must
		// not be read after recycling.
		ta.recycle();
		// -1 matches no adapter position, so no square gets the mark.
		final int preselected = getArguments().getInt(KEY_PRESELECTED, -1);
		final int size = dp(48);
		final int spacing = dp(8);

		GridView grid = new GridView(getActivity());
		// AUTO_FIT with a fixed 48dp column width fits as many columns as the width allows, and
		// STRETCH_SPACING_UNIFORM spreads the leftover width evenly around them.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return colors.length;
			}

			@Override
			public Object getItem(int position) {
				return colors[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A reused view has every property set again below, including the text reset to
				// "", so no mark from an earlier position carries over.
				TextView square = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				square.setLayoutParams(new AbsListView.LayoutParams(size, size));
				square.setGravity(Gravity.CENTER);
				square.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(colors[position]);
				shape.setCornerRadius(dp(4));
				square.setBackgroundDrawable(shape);
				// The mark is dark on light colours and white on dark ones.
				int c = colors[position];
				// These are the usual luma weights scaled by 1000, so 186000 is a brightness of
				// 186 out of 255. Yellow (255,255,0) gives 76245 + 149685 = 225930, above the
				// threshold, so its mark is black. Blue (0,0,255) gives 29070, below it, so its
				// mark is white.
				boolean light = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 186000;
				square.setTextColor(light ? Color.BLACK : Color.WHITE);
				square.setText(position == preselected ? "\u2713" : "");
				return square;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss, while the fragment is still attached.
				callback.onColorSelection(position, colors[position], darker(colors[position]));
				dismiss();
			}
		});
		// The grid is the dialog's only content: there is no title and there are no buttons.
		return new AlertDialog.Builder(getActivity()).setView(grid).create();
	}

	/** The colour with its brightness lowered by a fifth, alpha kept. */
	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only V is scaled, so hue and saturation stay the same; for example, red (255,0,0) with V
		// 1.0 becomes V 0.8, which is (204,0,0).
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	private int dp(int value) {
		// The cast truncates: 4dp at density 2.625 is 10.5px, which becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
