package com.tellaza.quicktouch.fragment.draterex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * The numbers of one contact as radio buttons; the adapter keeps the chosen one (the first until
 * another is tapped), since a plain item click would close the dialog it sits in.
 */
public class PhoneNumberAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<String> mNumbers;
	private int mSelectedIndex = 0;

	public PhoneNumberAdapter(Context context, ArrayList<String> numbers) {
		mContext = context;
		mNumbers = numbers;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public int getCount() {
		return mNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return mNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RadioButton row = convertView instanceof RadioButton ? (RadioButton) convertView : new RadioButton(mContext);
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setText(mNumbers.get(position));
		row.setChecked(position == mSelectedIndex);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedIndex = position;
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
