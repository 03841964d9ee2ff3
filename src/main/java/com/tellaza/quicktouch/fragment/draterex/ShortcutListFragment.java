package com.tellaza.quicktouch.fragment.draterex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draterex.airsigengmulti.ASEngine;
import com.tellaza.quicktouch.pub.BaseFragment;

import java.util.ArrayList;

/**
 * A list of the engine's gesture shortcuts of one kind ("app", "number"), with a text when there
 * are none.
 */
abstract class ShortcutListFragment extends BaseFragment {

	/**
	 * The kind, the part of the action string before the first ':'.
	 */
	abstract String kind();

	/**
	 * The row text of an action string split at ':'.
	 */
	abstract String label(String[] parts);

	abstract int emptyTextId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText(emptyTextId());
		root.addView(list);
		root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		list.setEmptyView(empty);

		ArrayList<String> labels = new ArrayList<String>();
		for (ASEngine.ASAction action : ASEngine.getSharedInstance().getAllActions()) {
			if (action.action != null && action.action.startsWith(kind() + ":")) {
				labels.add(label(action.action.split(":", -1)));
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
		return root;
	}
}
