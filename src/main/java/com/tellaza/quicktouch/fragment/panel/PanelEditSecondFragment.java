/*
 * Lets the user pick which quick action each of eight slots on the second panel shows, keeping
 * each slot's choice as a stored preference token such as "wifi" or "flight". onCreate reads the
 * tokens and loads resources, onViewCreated finds the eight text views, and onActivityCreated
 * paints each slot's icon and label from its token through getDrawableBySettings and
 * getValueBySettings. A tap calls onClick, which opens PanelEditActionDialogFragment with the
 * slot's current token. The dialog's callback goes to savePrefreseBySettings, which writes the new
 * token, reads it back into the slot's field and repaints only that slot.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;

public class PanelEditSecondFragment extends Fragment implements View.OnClickListener {

	/**
	 * Used only as the tag when the action dialog is shown.
	 */
	private String TAG = PanelEditSecondFragment.class.getName();
	/**
	 * Eight slot views, each showing one action's icon above its label; tvSecondQuick5 is not
	 * among them, so the numbers skip from 4 to 6.
	 */
	private TextView tvSecondQuick1, tvSecondQuick2, tvSecondQuick3, tvSecondQuick4,
			tvSecondQuick6, tvSecondQuick7, tvSecondQuick8,tvSecondQuick9;
	/**
	 * Default icons, loaded once in onCreate and used by the init methods only when a slot's
	 * stored token is empty.
	 */
	private Drawable ic_menu_wifi_selector, ic_menu_network_selector,
			ic_menu_flashlight_selector, ic_menu_gprs_selector,
			ic_menu_rotation_selector, ic_menu_blue_selector,
			ic_menu_airplane_selector, ic_menu_change_icon_selector,
			ic_menu_brightness_selector,ic_menu_new_selector;
	/**
	 * These start out holding the preference key names, but initPrefenseData overwrites them with
	 * the stored action tokens before any button is painted; from then on they hold tokens, not
	 * keys.
	 */
	private String PRE_PANEL_SECOND_TOP_ICON = "panel_second_top";
	private String PRE_PANEL_SECOND_BOTTOM_ICON = "panel_second_bottom";
	private String PRE_PANEL_SECOND_LEFT_ICON = "panel_second_left";
	private String PRE_PANEL_SECOND_RIGHT_ICON = "panel_second_right";
	private String PRE_PANEL_SECOND_RIGHT_TOP_ICON = "panel_second_right_top";
	private String PRE_PANEL_SECOND_LEFT_TOP_ICON = "panel_second_left_top";
	private String PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = "panel_second_right_bottom";
	private String PRE_PANEL_SECOND_LEFT_BOTTOM_ICON = "panel_second_left_bottom";
	
	/**
	 * The bundle is empty, so all state comes from preferences and from updateTopHeight rather
	 * than from arguments.
	 */
	public static PanelEditSecondFragment newInstance(){
		PanelEditSecondFragment secondFragment = new PanelEditSecondFragment();
		Bundle bundle = new Bundle();
		secondFragment.setArguments(bundle);
		return secondFragment;
	}

	/**
	 * Stores the value that showSinglePanelChoice passes to the dialog; until this is called it
	 * stays 0.
	 */
	public void updateTopHeight(int topHeight){
		this.topHeight = topHeight;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tokens are read here so every slot field holds its stored choice before
		// onActivityCreated calls the init methods.
		initPrefenseData();
		ic_menu_wifi_selector = getResources().getDrawable(
				R.drawable.tile_wifi);
		ic_menu_network_selector = getResources().getDrawable(
				R.drawable.tile_mobile_data);
		ic_menu_flashlight_selector = getResources().getDrawable(
				R.drawable.tile_flashlight);
		ic_menu_gprs_selector = getResources().getDrawable(
				R.drawable.tile_gps);
		ic_menu_blue_selector = getResources().getDrawable(
				R.drawable.tile_bluetooth);
		ic_menu_airplane_selector = getResources().getDrawable(
				R.drawable.tile_airplane_mode);
		ic_menu_change_icon_selector = getResources().getDrawable(
				R.drawable.tile_change_icon);
		ic_menu_rotation_selector = getResources().getDrawable(
				R.drawable.tile_screen_rotation);
		ic_menu_brightness_selector = getResources().getDrawable(
				R.drawable.tile_brightness_max);
		ic_menu_new_selector = getResources().getDrawable(
				R.drawable.tile_new);
		
		// Both arrays are handed to the dialog as they are; arrayValueData has exactly 10 slots
		// and indexes 0 to 9 are filled, so adding an action also means enlarging the array at its
		// declaration.
		arrayData = getResources().getStringArray(R.array.second_panel);
		arrayValueData[0] = getString(R.string.new_action);
		arrayValueData[1] = getString(R.string.wifi);
		arrayValueData[2] = getString(R.string.net);
		arrayValueData[3] = getString(R.string.sunlight);
		arrayValueData[4] = getString(R.string.gprs);
		arrayValueData[5] = getString(R.string.bluetooth);
		arrayValueData[6] = getString(R.string.airmode);
		arrayValueData[7] = getString(R.string.changeicons);
		arrayValueData[8] = getString(R.string.rotation);
		arrayValueData[9] = getString(R.string.brightness);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout params on the XML root are not applied by
		// this call.
		View contentView = inflater.inflate(R.layout.parent_menu_second_edit,
				null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These lookups must succeed before onActivityCreated, whose init methods call methods on
		// each view without a null check.
		tvSecondQuick1 = (TextView) view.findViewById(R.id.tvSecondQuick1);
		tvSecondQuick2 = (TextView) view.findViewById(R.id.tvSecondQuick2);
		tvSecondQuick3 = (TextView) view.findViewById(R.id.tvSecondQuick3);
		tvSecondQuick4 = (TextView) view.findViewById(R.id.tvSecondQuick4);
		tvSecondQuick6 = (TextView) view.findViewById(R.id.tvSecondQuick6);
		tvSecondQuick7 = (TextView) view.findViewById(R.id.tvSecondQuick7);
		tvSecondQuick8 = (TextView) view.findViewById(R.id.tvSecondQuick8);
		tvSecondQuick9 = (TextView) view.findViewById(R.id.tvSecondQuick9);
		
		// All eight slots share this fragment as listener; onClick tells them apart by view id.
		tvSecondQuick1.setOnClickListener(this);
		tvSecondQuick2.setOnClickListener(this);
		tvSecondQuick3.setOnClickListener(this);
		tvSecondQuick4.setOnClickListener(this);
		tvSecondQuick6.setOnClickListener(this);
		tvSecondQuick7.setOnClickListener(this);
		tvSecondQuick8.setOnClickListener(this);
		tvSecondQuick9.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each call paints one slot from its field; the order between them does not matter because
		// no slot reads another's state.
		initLeftTopButton();
		initTopButton();
		initRightTopButton();
		initLeftButton();
		initRightButton();
		initBottomButton();
		initRightBottomButton();
		initLeftBottomButton();
	}
	private void initLeftTopButton(){
		
		// The icon goes in the top position, above the text; for example, a stored "flashlight"
		// shows tile_flashlight here, while an empty token falls back to the Wi-Fi icon.
		tvSecondQuick1.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_TOP_ICON) ? ic_menu_wifi_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_LEFT_TOP_ICON),
				null, null);
		// The label follows the same token as the icon, so both always describe the same action.
		tvSecondQuick1.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_LEFT_TOP_ICON) ? getString(R.string.wifi)
				: getValueBySettings(PRE_PANEL_SECOND_LEFT_TOP_ICON));
	}
	private void initTopButton(){
		
		// An empty token falls back to the mobile data icon and the net label, matching the
		// "network" default used when the token is read.
		tvSecondQuick2.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_TOP_ICON) ? ic_menu_network_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_TOP_ICON),
				null, null);
		tvSecondQuick2.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_TOP_ICON) ? getString(R.string.net)
						: getValueBySettings(PRE_PANEL_SECOND_TOP_ICON));
	}
	
	private void initRightTopButton(){
		
		// An empty token falls back to the flashlight icon and the sunlight label.
		tvSecondQuick3.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils
						.isEmpty(PRE_PANEL_SECOND_RIGHT_TOP_ICON) ? ic_menu_flashlight_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_RIGHT_TOP_ICON),
				null, null);
		tvSecondQuick3.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_RIGHT_TOP_ICON) ? getString(R.string.sunlight)
						: getValueBySettings(PRE_PANEL_SECOND_RIGHT_TOP_ICON));
	}
	
	private void initLeftButton(){
		
		// An empty token falls back to the GPS icon and the gprs label.
		tvSecondQuick4.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_ICON) ? ic_menu_gprs_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_LEFT_ICON),
				null, null);
		tvSecondQuick4.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_LEFT_ICON) ? getString(R.string.gprs)
						: getValueBySettings(PRE_PANEL_SECOND_LEFT_ICON));
	}
	
	private void initRightButton(){
		
		// An empty token falls back to the Bluetooth icon and label.
		tvSecondQuick6.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_ICON) ? ic_menu_blue_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_RIGHT_ICON),
				null, null);
		tvSecondQuick6.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_RIGHT_ICON) ? getString(R.string.bluetooth)
						: getValueBySettings(PRE_PANEL_SECOND_RIGHT_ICON));
	}
	
	private void initLeftBottomButton(){
		
		// An empty token falls back to the airplane icon and the airmode label, matching the
		// "flight" default used when the token is read.
		tvSecondQuick7
		.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils
						.isEmpty(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON) ? ic_menu_airplane_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON),
				null, null);
		tvSecondQuick7
		.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON) ? getString(R.string.airmode)
				: getValueBySettings(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON));
	}
	
	private void initBottomButton(){
		
		// An empty token falls back to the change-icon tile and the changeicons label.
		tvSecondQuick8.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_BOTTOM_ICON) ? ic_menu_change_icon_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_BOTTOM_ICON),
				null, null);
		tvSecondQuick8.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_BOTTOM_ICON) ? getString(R.string.changeicons)
						: getValueBySettings(PRE_PANEL_SECOND_BOTTOM_ICON));
	}
	
	private void initRightBottomButton(){
		
		// An empty token falls back to the maximum brightness tile and the brightness label.
		tvSecondQuick9.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON) ? ic_menu_brightness_selector
						: getDrawableBySettings(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON),
				null, null);
		tvSecondQuick9.setText(StringUtils
				.isEmpty(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON) ? getString(R.string.brightness)
						: getValueBySettings(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON));
	}
	
	

	/**
	 * Each read passes a default token that matches the fallback used by the slot's init method
	 * and onClick, so a slot with nothing stored looks the same whichever path supplies its
	 * default.
	 */
	private void initPrefenseData() {
		PRE_PANEL_SECOND_TOP_ICON = Utils.getPreferences(
				getActivity(), "panel_second_top",
				"network");
		PRE_PANEL_SECOND_BOTTOM_ICON = Utils.getPreferences(
				getActivity(), "panel_second_bottom",
				"changeicon");
		PRE_PANEL_SECOND_LEFT_ICON = Utils.getPreferences(
				getActivity(), "panel_second_left",
				"gprs");
		PRE_PANEL_SECOND_RIGHT_ICON = Utils.getPreferences(
				getActivity(), "panel_second_right",
				"bluetooth");
		PRE_PANEL_SECOND_RIGHT_TOP_ICON = Utils.getPreferences(
				getActivity(), "panel_second_right_top",
				"flashlight");
		PRE_PANEL_SECOND_LEFT_TOP_ICON = Utils.getPreferences(
				getActivity(), "panel_second_left_top",
				"wifi");
		PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = Utils.getPreferences(
				getActivity(), "panel_second_right_bottom",
				"brightness");
		PRE_PANEL_SECOND_LEFT_BOTTOM_ICON = Utils.getPreferences(
				getActivity(), "panel_second_left_bottom",
				"flight");
		
		// a stored "uninstall" in the right-bottom slot is reset to brightness
		if("uninstall".equals(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON)){
			// The corrected value is written first and then read back, so the field and the stored
			// preference agree before the button is painted.
			Utils.setPreferences(getActivity(), "panel_second_right_bottom", "brightness");
			PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = Utils.getPreferences(
					getActivity(), "panel_second_right_bottom",
					"brightness");
		}
	}

	/**
	 * Maps a token to its tile by plain string comparison. "none", "uninstall" and any unknown or
	 * null token all give tile_new; for example, "flight" gives tile_airplane_mode and "Flight"
	 * gives tile_new, because the match is case-sensitive.
	 */
	private Drawable getDrawableBySettings(String setting) {
		Drawable mDrawable;
		if ("wifi".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_wifi);
		} else if ("network".equals(setting)) {
			mDrawable = getResources().getDrawable(
					R.drawable.tile_mobile_data);
		} else if ("flashlight".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_flashlight);
		} else if ("gprs".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_gps);
		} else if ("bluetooth".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_bluetooth);
		} else if ("flight".equals(setting)) {
			mDrawable = getResources().getDrawable(
					R.drawable.tile_airplane_mode);
		} else if ("changeicon".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_change_icon);
		} else if ("none".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_new);
		} else if ("rotation".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_screen_rotation);
		} else if ("brightness".equals(setting)) {
			mDrawable = getResources().getDrawable(R.drawable.tile_brightness_max);
		} else if("uninstall".equals(setting)){
			mDrawable = getResources().getDrawable(R.drawable.tile_new);
		} else {
			mDrawable = getResources().getDrawable(R.drawable.tile_new);
		}

		return mDrawable;
	}
	
	/**
	 * Mirrors getDrawableBySettings, so the label always matches the icon; "none", "uninstall" and
	 * any unknown or null token all give none_panel.
	 */
	private String getValueBySettings(String setting) {
		String mValue;
		if ("wifi".equals(setting)) {
			mValue = getString(R.string.wifi);
		} else if ("network".equals(setting)) {
			mValue = getString(R.string.net);
		} else if ("flashlight".equals(setting)) {
			mValue = getString(R.string.sunlight);
		} else if ("gprs".equals(setting)) {
			mValue = getString(R.string.gprs);
		} else if ("bluetooth".equals(setting)) {
			mValue = getString(R.string.bluetooth);
		} else if ("flight".equals(setting)) {
			mValue = getString(R.string.airmode);
		} else if ("changeicon".equals(setting)) {
			mValue = getString(R.string.changeicons);
		} else if ("none".equals(setting)) {
			mValue = getString(R.string.none_panel);
		} else if ("rotation".equals(setting)) {
			mValue = getString(R.string.rotation);
		} else if ("brightness".equals(setting)) {
			mValue = getString(R.string.brightness);
		} else if("uninstall".equals(setting)){
			mValue = getString(R.string.none_panel);
		} else {
			mValue = getString(R.string.none_panel);
		}

		return mValue;
	}
	
	/**
	 * Filled from R.array.second_panel in onCreate and passed unchanged to the dialog.
	 */
	private String[] arrayData;
	private String[] arrayValueData = new String[10];
	private int topHeight = 0;
	@Override
	public void onClick(View v) {
		// Each case passes the dialog a position word that savePrefreseBySettings maps back to a
		// preference key, together with the slot's current token, which the same default replaces
		// when it is empty.
		switch (v.getId()) {
		case R.id.tvSecondQuick1:
			// For example, tapping tvSecondQuick1 while its field holds "bluetooth" opens the
			// dialog with "left_top" and "bluetooth".
			showSinglePanelChoice("left_top", StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_TOP_ICON) ? "wifi"
					: PRE_PANEL_SECOND_LEFT_TOP_ICON);
			break;
		case R.id.tvSecondQuick2:
			showSinglePanelChoice("top", StringUtils.isEmpty(PRE_PANEL_SECOND_TOP_ICON) ? "network"
					: PRE_PANEL_SECOND_TOP_ICON);
			break;
		case R.id.tvSecondQuick3:
			showSinglePanelChoice("right_top", StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_TOP_ICON) ? "flashlight"
					: PRE_PANEL_SECOND_RIGHT_TOP_ICON);
			break;
		case R.id.tvSecondQuick4:
			showSinglePanelChoice("left", StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_ICON) ? "gprs"
					: PRE_PANEL_SECOND_LEFT_ICON);
			break;
		case R.id.tvSecondQuick6:
			showSinglePanelChoice("right", StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_ICON) ? "bluetooth"
					: PRE_PANEL_SECOND_RIGHT_ICON);
			break;
		case R.id.tvSecondQuick7:
			showSinglePanelChoice("left_bottom", StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON) ? "flight"
					: PRE_PANEL_SECOND_LEFT_BOTTOM_ICON);
			break;
		case R.id.tvSecondQuick8:
			showSinglePanelChoice("bottom", StringUtils.isEmpty(PRE_PANEL_SECOND_BOTTOM_ICON) ? "changeicon"
					: PRE_PANEL_SECOND_BOTTOM_ICON);
			break;
		case R.id.tvSecondQuick9:
			showSinglePanelChoice("right_bottom", StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON) ? "brightness"
					: PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The position words must match those sent from onClick exactly; an unknown word matches no
	 * branch, so nothing is saved or repainted.
	 */
	private void savePrefreseBySettings(String positionLocation,String setting) {
		if ("left_top".equals(positionLocation)) {
			Utils.setPreferences(getActivity(),
					"panel_second_left_top",
					setting);
			// Reading back with an empty default means that if nothing comes back, the field is
			// empty and initLeftTopButton falls back to the Wi-Fi defaults.
			PRE_PANEL_SECOND_LEFT_TOP_ICON = Utils.getPreferences(
					getActivity(), "panel_second_left_top",
					"");
			// Only the changed slot is repainted; the other seven keep their current icons and
			// labels.
			initLeftTopButton();
		}else if ("top".equals(positionLocation)) {
			Utils.setPreferences(getActivity(), "panel_second_top",
					setting);
			PRE_PANEL_SECOND_TOP_ICON = Utils.getPreferences(
					getActivity(), "panel_second_top",
					"");
			initTopButton();
		}  else if("right_top".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_right_top",
					setting);
			PRE_PANEL_SECOND_RIGHT_TOP_ICON = Utils.getPreferences(
					getActivity(), "panel_second_right_top",
					"");
			initRightTopButton();
		} else if("left".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_left",
					setting);
			PRE_PANEL_SECOND_LEFT_ICON = Utils.getPreferences(
					getActivity(), "panel_second_left",
					"");
			initLeftButton();
		} else if("right".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_right",
					setting);
			PRE_PANEL_SECOND_RIGHT_ICON = Utils.getPreferences(
					getActivity(), "panel_second_right",
					"");
			initRightButton();
		} else if("left_bottom".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_left_bottom",
					setting);
			PRE_PANEL_SECOND_LEFT_BOTTOM_ICON = Utils.getPreferences(
					getActivity(), "panel_second_left_bottom",
					"");
			initLeftBottomButton();
		} else if("bottom".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_bottom",
					setting);
			PRE_PANEL_SECOND_BOTTOM_ICON = Utils.getPreferences(
					getActivity(), "panel_second_bottom",
					"");
			initBottomButton();
		} else if("right_bottom".equals(positionLocation)){
			Utils.setPreferences(getActivity(), "panel_second_right_bottom",
					setting);
			PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = Utils.getPreferences(
					getActivity(), "panel_second_right_bottom",
					"");
			initRightBottomButton();
		}
	}
	/**
	 * Ties one dialog to one slot: positionLocation is captured by the callback, so the choice
	 * made in the dialog is saved to the slot that was tapped.
	 */
	private void showSinglePanelChoice(final String positionLocation,String setting) {
		// positionLocation is declared final because the anonymous callback class reads it after
		// this method has returned.
		DialogFragment myFragment = PanelEditActionDialogFragment.newInstance(topHeight,setting,arrayData,arrayValueData,
				new PanelEditActionDialogFragment.OnItemClickEvent() {
					@Override
					public void onItemClickAction(final String strAction) {
						savePrefreseBySettings(positionLocation, strAction);
					}
				});
		myFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.mystyle4);
		// Uses getFragmentManager rather than the child manager, so the dialog is hosted by the
		// activity's manager under TAG.
		myFragment.show(getFragmentManager(), TAG);
	}
}
