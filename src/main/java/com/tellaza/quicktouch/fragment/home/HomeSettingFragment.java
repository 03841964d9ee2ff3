/*
 * Shows three on/off switches whose state lives in int preferences rather than in the buttons:
 * "opentouch" (1 means on), "boot_open" (2 means on) and "aound" (1 means on). onViewCreated looks
 * up the switches, and onActivityCreated then copies the stored values onto them and installs the
 * tap handlers. Each handler ignores the state the button reports and flips the stored value
 * instead. setUserVisibleHint re-syncs two of the switches whenever the page visibility changes.
 */
package com.tellaza.quicktouch.fragment.home;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.togglebutton.ToggleButton;

public class HomeSettingFragment extends Fragment {

	private ToggleButton openIv;
	private ToggleButton openKaijiIv;
	private ToggleButton arroundIv;

	public static HomeSettingFragment newInstance() {
		HomeSettingFragment fragment = new HomeSettingFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 绑定布局和数据
		View contentView = inflater.inflate(R.layout.main_grid_bottom_second, null);
		return contentView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		openIv = (ToggleButton) view.findViewById(R.id.openIv);
		openKaijiIv = (ToggleButton) view.findViewById(R.id.openKaijiIv);
		arroundIv = (ToggleButton) view.findViewById(R.id.arroundIv);
	}

	private void changeAround(){
		if(Utils.getIntPreferences(getActivity(), "aound") == 1){
			arroundIv.setToggleOn(true);
		}else {
			arroundIv.setToggleOff(true);
		}
	}

	private void changeBoot(){
		if(Utils.getIntPreferences(getActivity(), "boot_open") == 2){
			openKaijiIv.setToggleOn(true);
		}else {
			openKaijiIv.setToggleOff(true);
		}
	}
	/**
	 * Unlike the other two sync methods, the off branch also calls Utils.showNotify with the
	 * system notification manager.
	 */
	private void changeOpen(){
		if(Utils.getIntPreferences(getActivity(), "opentouch") == 1){
			openIv.setToggleOn(true);
		}else {
			Utils.showNotify((NotificationManager)getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE),getActivity());
			openIv.setToggleOff(true);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before the view exists, so the null check skips syncing
		// until onViewCreated has filled the fields; "boot_open" is not re-synced here.
		if (openIv != null) {
			if (Utils.getIntPreferences(getActivity(), "opentouch") == 1) {
				openIv.setToggleOn(true);
			} else {
				openIv.setToggleOff(true);
			}

			if (Utils.getIntPreferences(getActivity(), "aound") == 1) {
				arroundIv.setToggleOn(true);
			} else {
				arroundIv.setToggleOff(true);
			}
		}
	}



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onViewCreated, so all three switch fields are set by now; the sync happens
		// before the listeners are attached.
		changeOpen();
		changeBoot();
		changeAround();


		arroundIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if(Utils.getIntPreferences(getActivity(), "aound") == 1){
					arroundIv.setToggleOff(true);
					Utils.setPreferences(getActivity(), "aound", 2);
				}else {
					arroundIv.setToggleOn(true);
					Utils.setPreferences(getActivity(), "aound", 1);
				}
			}
		});

		openKaijiIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// This switch uses 2 for on and 1 for off, the reverse of the other two keys; for
				// example a stored 2 turns the switch off and writes 1.
				if(Utils.getIntPreferences(getActivity(), "boot_open") == 2){
					openKaijiIv.setToggleOff(true);
					Utils.setPreferences(getActivity(), "boot_open", 1);
				}else {
					openKaijiIv.setToggleOn(true);
					Utils.setPreferences(getActivity(), "boot_open", 2);
				}
			}
		});

		openIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The stored "opentouch" flag, not a check of the service itself, decides whether
				// to stop or start QuickTouchService, and the flag is then written to match (2
				// after stopping, 1 after starting).
				Intent intent = new Intent(getActivity(),QuickTouchService.class);
				if(Utils.getIntPreferences(getActivity(), "opentouch") == 1){
					getActivity().stopService(intent);
					openIv.setToggleOff(true);
					Utils.setPreferences(getActivity(), "opentouch", 2);
				}else {
					getActivity().startService(intent);
					openIv.setToggleOn(true);
					Utils.setPreferences(getActivity(), "opentouch", 1);
				}

			}
		});

	}

}
