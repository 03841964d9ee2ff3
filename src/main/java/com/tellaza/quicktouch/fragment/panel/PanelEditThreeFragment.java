/*
 * Lets the user pick one of six actions for the third panel slot and keeps the pick under the
 * "panel_three" preference. onViewCreated finds the six rows' toggles and sends every toggle event
 * to settingCheckOn with that row's tag. settingCheckOn turns the matching toggle on, turns the
 * others off and saves the tag. onActivityCreated runs after onViewCreated, so parent is already
 * set; it reads the saved tag (default "none") and turns that row's toggle on. Each child of
 * parent must be a LinearLayout tagged with one of these action names, with its ToggleButton at
 * index 1.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.togglebutton.ToggleButton;

public class PanelEditThreeFragment extends Fragment {

	private String TAG = PanelEditThreeFragment.class.getName();

	private LinearLayout parent;
	private ToggleButton noneIv;
	private ToggleButton homeIv;
	private ToggleButton recentAppIv;
	private ToggleButton backIv;
	private ToggleButton notificationIv;
	private ToggleButton lockIv;
	
	private String PRE_PANEL_THREE_ICON;

	public static PanelEditThreeFragment newInstance() {
		PanelEditThreeFragment mFragment = new PanelEditThreeFragment();
		Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the "tip_2tap" flag to true each time the fragment is created.
		Utils.setBooleanPreferences(getActivity(), "tip_2tap", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/** 给当前的fragment指定布局 */
		View contentView = inflater.inflate(R.layout.parent_menu_three_edit, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		/** 根据id初始化fragment中的UI */
		parent = (LinearLayout) view.findViewById(R.id.parentLayout);

		noneIv = (ToggleButton) view.findViewById(R.id.noneIv);
		homeIv = (ToggleButton) view.findViewById(R.id.homeIv);
		recentAppIv = (ToggleButton) view.findViewById(R.id.recentAppIv);
		backIv = (ToggleButton) view.findViewById(R.id.backIv);
		notificationIv = (ToggleButton) view.findViewById(R.id.notificationIv);
		lockIv = (ToggleButton) view.findViewById(R.id.lockIv);

		/** 绑定监听器 按钮切换时，更新开关状态并保存用户的最新选择 */
		noneIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The on flag is ignored, so tapping a row always makes it the selected one, even
				// if its toggle was already on; the six rows act like a radio group.
				settingCheckOn("none");
			}
		});
		
		homeIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				settingCheckOn("home");
			}
		});
		
		recentAppIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				settingCheckOn("recentApp");
			}
		});
		
		backIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				settingCheckOn("back");
			}
		});
		
		notificationIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				settingCheckOn("notification");
			}
		});
		
		lockIv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				settingCheckOn("lock");

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/** 初始化时，从保存的参数中初始化布局文件 */
		PRE_PANEL_THREE_ICON = Utils.getPreferences(getActivity(), "panel_three", "none");
		// The saved value must equal one of the row tags; settingCheckOn only ever stores a row's
		// own tag, and "none" is the default row.
		LinearLayout layout =  (LinearLayout) parent.findViewWithTag(PRE_PANEL_THREE_ICON);
		
		// Index 1 is where each row keeps its toggle, the same position settingCheckOn reads.
		ToggleButton checkOnIv = (ToggleButton) layout.getChildAt(1);
		checkOnIv.setToggleOn();

	}

	/** 改变选中的状态，包括各行的开关状态和当前选择的保存 */
	private void settingCheckOn(String tag) {

		// Walks every row so that exactly one toggle ends up on. For example, tag "back" turns the
		// back row on and the other five off. The preference is written only in the matching
		// branch, so a tag with no row saves nothing.
		for (int i = 0; i < parent.getChildCount(); i++) {
			LinearLayout childView = (LinearLayout) parent.getChildAt(i);
			ToggleButton checkOnIv = (ToggleButton) childView.getChildAt(1);

			if (tag.equals(childView.getTag().toString())) {
				/** 点击了按钮，保存到偏好设置 */
				Utils.setPreferences(getActivity(), "panel_three", tag);
				
				checkOnIv.setToggleOn(true);
			} else {
				checkOnIv.setToggleOff(false);
			}
		}
	}
}
