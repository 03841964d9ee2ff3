/*
 * Shows a cancelable tip dialog from the dialog_accessibility_tip layout. The later button, the
 * setting button and a tap on the dialog's root view all just dismiss it. Touches outside the
 * dialog also cancel it.
 */
package com.tellaza.quicktouch.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellaza.quicktouch.R;

public class QuickAccessibilityDialogFragment extends DialogFragment {

    private String TAG = QuickAccessibilityDialogFragment.class.getName();


    private TextView laterBtn;
    private TextView settingBtn;

    public QuickAccessibilityDialogFragment() {
    }


    /**
     * Attaches an empty argument Bundle, so the fragment can be recreated without constructor
     * parameters.
     */
    public static QuickAccessibilityDialogFragment newInstance() {
        QuickAccessibilityDialogFragment fragment = new QuickAccessibilityDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both ids must exist in dialog_accessibility_tip, or the setOnClickListener calls below
        // fail.
        laterBtn = (TextView) view.findViewById(R.id.laterBtn);
        settingBtn = (TextView) view.findViewById(R.id.settingBtn);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This button only dismisses; it opens no settings screen.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // A tap anywhere on the content that no child handles closes the dialog too.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be shown as a dialog, since getDialog() is used here before the view
        // exists.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_accessibility_tip, container, false);

        return v;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


}
