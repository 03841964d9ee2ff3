/*
 * Shows a grid of action strings in a dialog and hands the one the user taps to a callback, then
 * closes. newInstance stores the values in the fragment arguments and the callback in a static
 * field. onCreate reads the arguments, onCreateView inflates the layout, and onViewCreated builds
 * the adapter with checkAction and wires the clicks. onActivityCreated fills the adapter, so it
 * depends on onViewCreated having run first. A tap on the root view outside the grid, a tap
 * outside the dialog, or back dismisses it without calling the callback.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tellaza.quicktouch.R;

import java.util.ArrayList;
import java.util.List;

public class PanelEditActionDialogFragment extends DialogFragment {
    private String TAG = PanelEditActionDialogFragment.class.getName();
    private GridView dateCustomGrid;
    private PanelEditActionAdapter adapter;
    /**
     * Height in pixels applied to the top layout in onViewCreated; 0 when the argument is missing.
     */
    private int topHeight = 0;
    private String checkAction;
    private String[] arrayData;
    private String[] arrayValueData;
    private LinearLayout top;
    private static OnItemClickEvent onItemClickEvent_;

    /**
     * The callback is kept in a static field, not in the arguments, so every instance uses the
     * listener from the most recent newInstance call. It is let go when the dialog is destroyed, so
     * it does not keep its host alive.
     */
    public static PanelEditActionDialogFragment newInstance(int topHeight, String checkAction, String[] arrayData, String[] arrayValueData, OnItemClickEvent event) {
        // The static field is set before the instance exists, so a later newInstance call replaces
        // the callback seen by any dialog that is still showing.
        onItemClickEvent_ = event;
        PanelEditActionDialogFragment fragment = new PanelEditActionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topHeight", topHeight);
        bundle.putStringArray("arrayData", arrayData);
        bundle.putString("checkAction", checkAction);
        bundle.putStringArray("arrayValueData", arrayValueData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance;
        // otherwise every read here throws.
        topHeight = getArguments().getInt("topHeight", 0);
        checkAction = getArguments().getString("checkAction");
        arrayData = getArguments().getStringArray("arrayData");
        arrayValueData = getArguments().getStringArray("arrayValueData");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is static, so this clears the callback for every instance, not only this one.
        onItemClickEvent_ = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> datas = new ArrayList<>();
        // arrayData must not be null, or the loop throws; an empty array leaves the grid empty.
        for (int i = 0; i < arrayData.length; i++) {
            datas.add(arrayData[i]);
        }
        // adapter is created in onViewCreated, which the fragment lifecycle runs before
        // onActivityCreated, so it is never null here.
        adapter.setDataForLoader(datas, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        top = (LinearLayout) view.findViewById(R.id.top);
        dateCustomGrid = (GridView) view.findViewById(R.id.dateCustomGrid);
        adapter = new PanelEditActionAdapter(getActivity(), checkAction);
        dateCustomGrid.setAdapter(adapter);
        dateCustomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the strings copied from arrayData, so the cast returns
                // the tapped action string.
                String strAction = (String) parent.getItemAtPosition(position);
                // With no callback set, the tap neither reports the action nor closes the dialog.
                if (onItemClickEvent_ != null) {
                    onItemClickEvent_.onItemClickAction(strAction);
                    PanelEditActionDialogFragment.this.dismiss();
                }
            }
        });
        // Sizes the top layout to topHeight pixels, pushing the grid down by that amount; 0
        // collapses it.
        ViewGroup.LayoutParams lp = top.getLayoutParams();
        lp.height = topHeight;
        top.setLayoutParams(lp);
        // Only clicks that reach the root view itself land here; grid item taps are taken by the
        // grid's item listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelEditActionDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both flags are needed: the first lets back close the dialog, the second lets a tap
        // outside its window close it.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        //加载布局
        View view = inflater.inflate(R.layout.dialog_panel_edit_gridview, container, false);
        //返回布局
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Receives the string of the tapped grid item.
     */
    public interface OnItemClickEvent {
        void onItemClickAction(String strAction);
    }
}
