/*
 * Lets the user pick which action each of eight tiles on the first panel shows, and stores each
 * choice in preferences. onCreate reads the eight slot settings and loads the label arrays,
 * onViewCreated binds the tiles and sends their clicks here, and onActivityCreated paints every
 * tile from its stored key. A tile click opens PanelEditActionDialogFragment with that slot's
 * current key. Its callback writes the chosen key back, rereads it into the matching field and
 * repaints only that tile. The paint methods depend on both earlier steps: the key fields come
 * from onCreate and the TextViews from onViewCreated.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;

/**
 * One onClick serves all eight tiles. It tells them apart by view id, so every tile id in the
 * layout must have a case there.
 */
public class PanelEditFirstFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed as the fragment tag when the choice dialog is shown.
     */
    private String TAG = PanelEditFirstFragment.class.getName();

    /**
     * Slot mapping used throughout: tvQuick1 is left_top, 2 top, 3 right_top, 4 left, 6 right, 7
     * left_bottom, 8 bottom and 9 right_bottom.
     */
    private TextView tvQuick1, tvQuick2, tvQuick3, tvQuick4, tvQuick6, tvQuick7, tvQuick8, tvQuick9;//tvQuick5没有用
    private FrameLayout parent;
    private RelativeLayout gesture;

    /**
     * Loaded once in onCreate. The power, star, control, home and new drawables are what the init
     * methods show when a slot has no usable stored key.
     */
    private Drawable ic_menu_new_selector, ic_menu_power_selector, ic_menu_star_selector,
            ic_menu_control_selector, ic_menu_home_selector, ic_calculator_selector,
            ic_menu_camera_selector, ic_calendar_selector, ic_menu_booster_selector,
            ic_menu_recent_apps_selector, ic_menu_system_setting_selector, ic_menu_voice_selector,
            ic_qrcode_selector, ic_phone_selector, ic_sms_selector;

    /**
     * These start out holding preference key names, but initPrefenseData replaces them with the
     * stored action keys such as "lock". From onCreate on they hold action keys, which drive the
     * tile paint and the dialog's preselection.
     */
    private String PRE_PANEL_FIRST_TOP_ICON = "panel_first_top";
    private String PRE_PANEL_FIRST_BOTTOM_ICON = "panel_first_bottom";
    private String PRE_PANEL_FIRST_LEFT_ICON = "panel_first_left";
    private String PRE_PANEL_FIRST_RIGHT_ICON = "panel_first_right";
    private String PRE_PANEL_FIRST_RIGHT_TOP_ICON = "panel_first_right_top";
    private String PRE_PANEL_FIRST_LEFT_TOP_ICON = "panel_first_left_top";
    private String PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON = "panel_first_right_bottom";
    private String PRE_PANEL_FIRST_LEFT_BOTTOM_ICON = "panel_first_left_bottom";

    /**
     * Only arrayValueData gets the 19-slot array here; arrayData stays null until onCreate fills
     * it from R.array.first_panel. Both arrays are handed to the dialog unchanged on each click.
     */
    private String[] arrayData, arrayValueData = new String[19];

    /**
     * Forwarded to the dialog when it is built, so updateTopHeight only affects dialogs opened
     * after it is called; until then the dialog gets 0.
     */
    private int topHeight = 0;

    /**
     * Arguments are an empty Bundle, so every slot comes from preferences rather than from
     * arguments.
     */
    public static PanelEditFirstFragment newInstance() {
        PanelEditFirstFragment panelEditFirstFragment = new PanelEditFirstFragment();
        Bundle args = new Bundle();
        panelEditFirstFragment.setArguments(args);
        return panelEditFirstFragment;
    }

    /**
     * Stores the value only; it repaints nothing and reopens no dialog.
     */
    public void updateTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so it only fills the key fields. Painting happens later in
        // onActivityCreated.
        initPrefenseData();

        ic_menu_power_selector = getResources().getDrawable(
                R.drawable.tile_sleep);
        ic_menu_star_selector = getResources().getDrawable(
                R.drawable.tile_favor);
        ic_menu_control_selector = getResources().getDrawable(
                R.drawable.tile_swipe_settings);
        ic_menu_home_selector = getResources().getDrawable(
                R.drawable.tile_launcher);
        ic_menu_new_selector = getResources().getDrawable(
                R.drawable.tile_new);

        ic_menu_system_setting_selector = getResources().getDrawable(
                R.drawable.tile_system_settings);
        ic_menu_recent_apps_selector = getResources().getDrawable(
                R.drawable.tile_recent_apps_2);
        ic_menu_voice_selector = getResources().getDrawable(
                R.drawable.tile_ringer_mode_normal);
        ic_menu_booster_selector = getResources().getDrawable(
                R.drawable.tile_booster_rocket);

        ic_qrcode_selector = getResources().getDrawable(R.drawable.tile_qr_code);
        ic_calculator_selector = getResources().getDrawable(R.drawable.tile_calculator);
        ic_calendar_selector = getResources().getDrawable(R.drawable.tile_calendar);
        ic_phone_selector = getResources().getDrawable(R.drawable.tile_call_phone);
        ic_sms_selector = getResources().getDrawable(R.drawable.tile_textsms);


        // The dialog receives arrayData and arrayValueData as a pair. Any change to the resource
        // array's length or order must be matched by the 19 entries filled below.
        arrayData = getResources().getStringArray(R.array.first_panel);
        arrayValueData[0] = getString(R.string.new_action);
        arrayValueData[1] = getString(R.string.lock);
        arrayValueData[2] = getString(R.string.changyong);
        arrayValueData[3] = getString(R.string.switch_setting);
        arrayValueData[4] = getString(R.string.home);
        arrayValueData[5] = getString(R.string.recent_apps);
        arrayValueData[6] = getString(R.string.system_settings);
        arrayValueData[7] = getString(R.string.voice);
        arrayValueData[8] = getString(R.string.booster_action);

        arrayValueData[9] = getString(R.string.camera);
        arrayValueData[10] = getString(R.string.screen_shoot);
        arrayValueData[11] = getString(R.string.return_action);
        arrayValueData[12] = getString(R.string.silent);
        arrayValueData[13] = getString(R.string.notification);

        arrayValueData[14] = getString(R.string.qrcode);
        arrayValueData[15] = getString(R.string.calendar);
        arrayValueData[16] = getString(R.string.calculator);
        arrayValueData[17] = getString(R.string.phone_call);
        arrayValueData[18] = getString(R.string.text_sms);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without the container as root, and returned as is, so onViewCreated looks up
        // the tiles in this view.
        View contentView = inflater.inflate(R.layout.parent_menu_first_edit, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvQuick1 = (TextView) view.findViewById(R.id.tvQuick1);
        tvQuick2 = (TextView) view.findViewById(R.id.tvQuick2);
        tvQuick3 = (TextView) view.findViewById(R.id.tvQuick3);
        tvQuick4 = (TextView) view.findViewById(R.id.tvQuick4);
        tvQuick6 = (TextView) view.findViewById(R.id.tvQuick6);
        tvQuick7 = (TextView) view.findViewById(R.id.tvQuick7);
        tvQuick8 = (TextView) view.findViewById(R.id.tvQuick8);
        tvQuick9 = (TextView) view.findViewById(R.id.tvQuick9);
        parent = (FrameLayout) view.findViewById(R.id.parent);
        gesture = (RelativeLayout) view.findViewById(R.id.gesture);

        // All eight tiles share this fragment as their listener, so a tile with no case in onClick
        // would ignore taps silently.
        tvQuick1.setOnClickListener(this);
        tvQuick2.setOnClickListener(this);
        tvQuick3.setOnClickListener(this);
        tvQuick4.setOnClickListener(this);
        tvQuick6.setOnClickListener(this);
        tvQuick7.setOnClickListener(this);
        tvQuick8.setOnClickListener(this);
        tvQuick9.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paints each tile once from the key fields. This has to come after onViewCreated, because
        // the init methods call into the TextViews assigned there.
        initLeftTopButton();
        initRightTopButton();
        initTopButton();
        initBottomButton();
        initLeftBottomButton();
        initRightBottomButton();
        initLeftButton();
        initRightButton();
    }

    /**
     * Each slot has its own default action key for when nothing is stored: top "lock", bottom
     * "home", left "favor", right "control", right_top "notification", left_top "recentapps",
     * right_bottom "camera" and left_bottom "back". So on first run no field is empty.
     */
    private void initPrefenseData() {
        PRE_PANEL_FIRST_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_top", "lock");
        PRE_PANEL_FIRST_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_bottom", "home");
        PRE_PANEL_FIRST_LEFT_ICON = Utils.getPreferences(getActivity(), "panel_first_left", "favor");
        PRE_PANEL_FIRST_RIGHT_ICON = Utils.getPreferences(getActivity(), "panel_first_right", "control");
        PRE_PANEL_FIRST_RIGHT_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_right_top", "notification");
        PRE_PANEL_FIRST_LEFT_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_left_top", "recentapps");
        PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_right_bottom", "camera");
        PRE_PANEL_FIRST_LEFT_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_left_bottom", "back");

    }


    private void initLeftTopButton() {
        // Corner tiles test for "none" and then show the tile_new drawable with the new_action
        // label. Passing "none" to getValueBySettings would instead give the none_panel label.
        // Example: a stored "none" shows "new_action" text here.
        tvQuick1.setCompoundDrawablesWithIntrinsicBounds(null, "none".equals(PRE_PANEL_FIRST_LEFT_TOP_ICON) ? ic_menu_new_selector : getDrawableBySettings(PRE_PANEL_FIRST_LEFT_TOP_ICON), null, null);
        tvQuick1.setText("none".equals(PRE_PANEL_FIRST_LEFT_TOP_ICON) ? getString(R.string.new_action) : getValueBySettings(PRE_PANEL_FIRST_LEFT_TOP_ICON));
    }

    private void initTopButton() {
        // Edge tiles test for an empty key instead, and fall back to the lock drawable and label.
        // A stored "none" on an edge slot still goes through the lookups, giving tile_new with the
        // none_panel label.
        tvQuick2.setCompoundDrawablesWithIntrinsicBounds(null, StringUtils.isEmpty(PRE_PANEL_FIRST_TOP_ICON) ? ic_menu_power_selector : getDrawableBySettings(PRE_PANEL_FIRST_TOP_ICON), null, null);
        tvQuick2.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_TOP_ICON) ? getString(R.string.lock) : getValueBySettings(PRE_PANEL_FIRST_TOP_ICON));
    }

    /**
     * Corner slot: the "none" test below follows the same rule as the left-top tile.
     */
    private void initRightTopButton() {
        tvQuick3.setCompoundDrawablesWithIntrinsicBounds(null, "none".equals(PRE_PANEL_FIRST_RIGHT_TOP_ICON) ? ic_menu_new_selector : getDrawableBySettings(PRE_PANEL_FIRST_RIGHT_TOP_ICON), null, null);
        tvQuick3.setText("none".equals(PRE_PANEL_FIRST_RIGHT_TOP_ICON) ? getString(R.string.new_action) : getValueBySettings(PRE_PANEL_FIRST_RIGHT_TOP_ICON));

    }

    /**
     * Corner slot: a key of "none" falls back to tile_new and the new_action label.
     */
    private void initLeftBottomButton() {
        tvQuick7.setCompoundDrawablesWithIntrinsicBounds(null, "none".equals(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON) ? ic_menu_new_selector : getDrawableBySettings(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON), null, null);
        tvQuick7.setText("none".equals(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON) ? getString(R.string.new_action) : getValueBySettings(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON));
    }

    /**
     * Edge slot: an empty key falls back to the home drawable and label, which matches the onClick
     * default of "home".
     */
    private void initBottomButton() {
        tvQuick8.setCompoundDrawablesWithIntrinsicBounds(null, StringUtils.isEmpty(PRE_PANEL_FIRST_BOTTOM_ICON) ? ic_menu_home_selector : getDrawableBySettings(PRE_PANEL_FIRST_BOTTOM_ICON), null, null);
        tvQuick8.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_BOTTOM_ICON) ? getString(R.string.home) : getValueBySettings(PRE_PANEL_FIRST_BOTTOM_ICON));
    }

    /**
     * Corner slot: a key of "none" falls back to tile_new and the new_action label.
     */
    private void initRightBottomButton() {
        tvQuick9.setCompoundDrawablesWithIntrinsicBounds(null, "none".equals(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON) ? ic_menu_new_selector : getDrawableBySettings(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON), null, null);
        tvQuick9.setText("none".equals(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON) ? getString(R.string.new_action) : getValueBySettings(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON));

    }

    /**
     * Edge slot: an empty key falls back to the star drawable and the changyong label, which
     * matches the onClick default of "favor".
     */
    private void initLeftButton() {
        tvQuick4.setCompoundDrawablesWithIntrinsicBounds(null, StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_ICON) ? ic_menu_star_selector : getDrawableBySettings(PRE_PANEL_FIRST_LEFT_ICON), null, null);
        tvQuick4.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_ICON) ? getString(R.string.changyong) : getValueBySettings(PRE_PANEL_FIRST_LEFT_ICON));
    }

    /**
     * Edge slot: an empty key falls back to the control drawable and the switch_setting label,
     * which matches the onClick default of "control".
     */
    private void initRightButton() {
        tvQuick6.setCompoundDrawablesWithIntrinsicBounds(null, StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_ICON) ? ic_menu_control_selector : getDrawableBySettings(PRE_PANEL_FIRST_RIGHT_ICON), null, null);
        tvQuick6.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_ICON) ? getString(R.string.switch_setting) : getValueBySettings(PRE_PANEL_FIRST_RIGHT_ICON));
    }

    /**
     * Maps an action key to its tile icon by comparing strings in turn. Each call loads a new
     * Drawable from resources. A null or unknown key returns null, and the tile then shows no top
     * icon. The key set must stay in step with getValueBySettings and with the keys the dialog
     * returns.
     */
    private Drawable getDrawableBySettings(String setting) {
        Drawable mDrawable = null;
        if ("lock".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_sleep);
        } else if ("favor".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_favor);
        } else if ("control".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_swipe_settings);
        } else if ("home".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_launcher);
        } else if ("none".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_new);
        } else if ("systemsetting".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_system_settings);
        } else if ("voice".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_ringer_mode_normal);
        } else if ("booster".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_booster_rocket);
        } else if ("recentapps".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_recent_apps_2);
        } else if ("camera".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_camera);
        } else if ("screenshot".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_screen_capture);
        } else if ("back".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_back);
        } else if ("silent".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_ringer_mode_vibrate);
        } else if ("notification".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_expand_notifications_panel);
        } else if ("qrcode".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_qr_code);
        } else if ("calculator".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_calculator);
        } else if ("calendar".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_calendar);
        } else if ("call".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_call_phone);
        } else if ("sms".equals(setting)) {
            mDrawable = getResources().getDrawable(
                    R.drawable.tile_textsms);
        }

        return mDrawable;
    }

    /**
     * Maps the same action keys to their label strings. A null or unknown key returns null, which
     * leaves the tile without a label. Example: "call" gives R.string.phone_call and "back" gives
     * R.string.return_action.
     */
    private String getValueBySettings(String setting) {
        String mValue = null;
        if ("lock".equals(setting)) {
            mValue = getString(R.string.lock);
        } else if ("favor".equals(setting)) {
            mValue = getString(R.string.changyong);
        } else if ("control".equals(setting)) {
            mValue = getString(R.string.switch_setting);
        } else if ("home".equals(setting)) {
            mValue = getString(R.string.home);
        } else if ("none".equals(setting)) {
            mValue = getString(R.string.none_panel);
        } else if ("systemsetting".equals(setting)) {
            mValue = getString(R.string.system_settings);
        } else if ("voice".equals(setting)) {
            mValue = getString(R.string.voice);
        } else if ("booster".equals(setting)) {
            mValue = getString(R.string.booster_action);
        } else if ("recentapps".equals(setting)) {
            mValue = getString(R.string.recent_apps);
        } else if ("camera".equals(setting)) {
            mValue = getString(R.string.camera);
        } else if ("screenshot".equals(setting)) {
            mValue = getString(R.string.screen_shoot);
        } else if ("back".equals(setting)) {
            mValue = getString(R.string.return_action);
        } else if ("silent".equals(setting)) {
            mValue = getString(R.string.silent);
        } else if ("notification".equals(setting)) {
            mValue = getString(R.string.notification);
        } else if ("qrcode".equals(setting)) {
            mValue = getString(R.string.qrcode);
        } else if ("calculator".equals(setting)) {
            mValue = getString(R.string.calculator);
        } else if ("calendar".equals(setting)) {
            mValue = getString(R.string.calendar);
        } else if ("call".equals(setting)) {
            mValue = getString(R.string.phone_call);
        } else if ("sms".equals(setting)) {
            mValue = getString(R.string.text_sms);
        }

        return mValue;
    }

    /**
     * positionLocation must be one of the eight slot names used in onClick; any other value
     * changes nothing. The stored value is read back with an empty default, so the field reflects
     * what was actually saved. Only the touched tile is repainted. Example: ("left", "camera")
     * saves panel_first_left = "camera", and tvQuick4 then shows tile_camera with the camera
     * label.
     */
    private void savePrefreseBySettings(String positionLocation, String setting) {
        //这里传入的setting将是在之前getDrawableBySettings()或者getValueBySettings()中使用的setting定义
        if ("top".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_top", setting);
            PRE_PANEL_FIRST_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_top", "");
            initTopButton();
        } else if ("left_top".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_left_top", setting);
            PRE_PANEL_FIRST_LEFT_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_left_top", "");
            initLeftTopButton();
        } else if ("right_top".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_right_top", setting);
            PRE_PANEL_FIRST_RIGHT_TOP_ICON = Utils.getPreferences(getActivity(), "panel_first_right_top", "");
            initRightTopButton();
        } else if ("bottom".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_bottom", setting);
            PRE_PANEL_FIRST_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_bottom", "");
            initBottomButton();
        } else if ("left_bottom".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_left_bottom", setting);
            PRE_PANEL_FIRST_LEFT_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_left_bottom", "");
            initLeftBottomButton();
        } else if ("right_bottom".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_right_bottom", setting);
            PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON = Utils.getPreferences(getActivity(), "panel_first_right_bottom", "");
            initRightBottomButton();
        } else if ("left".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_left", setting);
            PRE_PANEL_FIRST_LEFT_ICON = Utils.getPreferences(getActivity(), "panel_first_left", "");
            initLeftButton();
        } else if ("right".equals(positionLocation)) {
            Utils.setPreferences(getActivity(), "panel_first_right", setting);
            PRE_PANEL_FIRST_RIGHT_ICON = Utils.getPreferences(getActivity(), "panel_first_right", "");
            initRightButton();
        }
    }

    @Override
    public void onClick(View v) {
        // @formatter:off
        switch (v.getId()) {
            // Each case passes the slot name and its current key to the dialog, replacing an empty
            // key with a default: "none" for corners and the onCreate defaults for edges. Example:
            // an empty bottom key opens the dialog with "home".
            case R.id.tvQuick1:
                showSinglePanelChoice("left_top", StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_TOP_ICON) ? "none" : PRE_PANEL_FIRST_LEFT_TOP_ICON);
                break;
            case R.id.tvQuick2:
                showSinglePanelChoice("top", StringUtils.isEmpty(PRE_PANEL_FIRST_TOP_ICON) ? "lock" : PRE_PANEL_FIRST_TOP_ICON);
                break;
            case R.id.tvQuick3:
                showSinglePanelChoice("right_top", StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_TOP_ICON) ? "none" : PRE_PANEL_FIRST_RIGHT_TOP_ICON);
                break;
            case R.id.tvQuick4:
                showSinglePanelChoice("left", StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_ICON) ? "favor" : PRE_PANEL_FIRST_LEFT_ICON);
                break;
            case R.id.tvQuick6:
                showSinglePanelChoice("right", StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_ICON) ? "control" : PRE_PANEL_FIRST_RIGHT_ICON);
                break;
            case R.id.tvQuick7:
                showSinglePanelChoice("left_bottom", StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON) ? "none" : PRE_PANEL_FIRST_LEFT_BOTTOM_ICON);
                break;
            case R.id.tvQuick8:
                showSinglePanelChoice("bottom", StringUtils.isEmpty(PRE_PANEL_FIRST_BOTTOM_ICON) ? "home" : PRE_PANEL_FIRST_BOTTOM_ICON);
                break;
            case R.id.tvQuick9:
                showSinglePanelChoice("right_bottom", StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON) ? "none" : PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON);
                break;
        }
        // @formatter:on
    }

    /**
     * Builds the choice dialog from topHeight, the current key and both label arrays. The callback
     * keeps positionLocation, which is why the parameter is final, so the chosen action is saved
     * to the slot that was tapped.
     */
    private void showSinglePanelChoice(final String positionLocation, final String setting) {
        DialogFragment myFragment = PanelEditActionDialogFragment.newInstance(topHeight, setting, arrayData, arrayValueData, new PanelEditActionDialogFragment.OnItemClickEvent() {
            @Override
            public void onItemClickAction(String strAction) {
                savePrefreseBySettings(positionLocation, strAction);
            }
        });
        // The style is set before show, so it is in place when the dialog creates itself.
        myFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.mystyle4);
        myFragment.show(getFragmentManager(), TAG);
    }

    /**
     * Only delegates to the superclass. The drawables, views and key fields are held until the
     * instance itself is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
