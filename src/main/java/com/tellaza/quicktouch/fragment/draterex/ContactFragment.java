/*
 * Supplies ShortcutListFragment with the "number" kind and a two-line row label.
 */
package com.tellaza.quicktouch.fragment.draterex;

import com.tellaza.quicktouch.R;

/**
 * The gesture shortcuts that call a contact ("number:<number>:<name>").
 */
public class ContactFragment extends ShortcutListFragment {

	public static ContactFragment newInstance() {
		return new ContactFragment();
	}

	@Override
	String kind() {
		return "number";
	}

	@Override
	String label(String[] parts) {
		// parts[1] is the number and parts[2] the name, so the row shows the name above the
		// number.
		return parts[2] + "\n" + parts[1];
	}

	@Override
	int emptyTextId() {
		return R.string.draterex_no_contact_shortcuts;
	}
}
