/*
 * Shows a floating quick-touch menu as a dialog with a search box, a styled background image and a
 * nine-slot grid whose icons and labels come from saved preferences. The constructor inflates the
 * layout and binds the first grid, onCreate styles the search box and background, and every slot
 * tap goes through onClick to actionClick, which dispatches on the view's string tag. Some tags
 * swap the grid for a sub-panel inflated into a frame, and matching "_back" tags restore it, while
 * most others dismiss the dialog and then start a system action. The booster tag clears memory in
 * a background task and reports the change in used memory in a banner. floatDialogDismiss is the
 * shared exit for slot actions, searches, background taps and cancels.
 */
package com.tellaza.quicktouch.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterex.utils.EventLogger;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.controller.AppInfoController;
import com.tellaza.quicktouch.service.MenuView;
import com.tellaza.quicktouch.utils.EventHandler;
import com.tellaza.quicktouch.utils.Flash;
import com.tellaza.quicktouch.utils.KeyBoardUtils;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.AchievementUnlocked;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.label305.asynctask.AsyncTask;
import com.label305.asynctask.AsyncTaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.FileUtils;

public class FloatViewDialogFragment extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

	protected static final int HANDLE_MENBER = 1;

	protected static final int HANDLE_CLEAR = 2;

	private String TAG = FloatViewDialogFragment.class.getName();

	private TextView quickTextView1;
	private TextView quickTextView2;
	private TextView quickTextView3;
	private TextView quickTextView4;
	private TextView quickTextView5;
	private TextView quickTextView6;
	private TextView quickTextView7;
	private TextView quickTextView8;
	private TextView quickTextView9;

	private TextView secondTextView1;
	private TextView secondTextView2;
	private TextView secondTextView3;
	private TextView secondTextView4;
	private ImageView secondImageView5;

	private TextView secondTextView6;
	private TextView secondTextView7;
	private TextView secondTextView8;
	private TextView secondTextView9;

	private LinearLayout layout_first;
	private FrameLayout layout_frame;
	private EditText searchEt;
	/**
	 * Delay in milliseconds between dismissing the dialog and taking the screenshot in
	 * screenCapture.
	 */
	private long delayMillisScreenCapture = 300;
	private SimpleDraweeView result_image;
	private FrameLayout search;
	private ImageView search_image;
	/**
	 * Static, so it is shared by all instances; onCreate assigns a new one and floatDialogDismiss
	 * clears it.
	 */
	private static EventHandler eventHandler = null;
	/**
	 * Holds used memory, total minus available, not available memory; onPreExecute and onSuccess
	 * of the booster task both write it.
	 */
	private long oldAvailMemory;
	/**
	 * Created on the first flashlight tap and closed and cleared in floatDialogDismiss, so it is
	 * null until then and again after dismissal.
	 */
	private Flash flash;

	/**
	 * searchEt must be bound before initFirstPanel runs, because initFirstPanelViews attaches the
	 * editor listener to it; the search views and result_image are bound here for onCreate to use.
	 */
	public FloatViewDialogFragment(Context context, int theme) {
		super(context, theme);
		View view = getLayoutInflater().inflate(R.layout.parent_menu, null);
		setContentView(view);

		searchEt = (EditText) view.findViewById(R.id.searchEt);
		search = (FrameLayout) view.findViewById(R.id.search);
		result_image = (SimpleDraweeView) view.findViewById(R.id.result_image);
		search_image = (ImageView) view.findViewById(R.id.search_image);
		initFirstPanel(view);
		// A tap on the root view that no child handles dismisses the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatDialogDismiss();
			}
		});
		// Back and a touch outside cancel the dialog; that ends it as floatDialogDismiss does too.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				floatDialogDismiss();
			}
		});
	}

	/**
	 * Sets no content view and binds no fields, unlike the themed constructor.
	 */
	public FloatViewDialogFragment(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs after the constructor, so search, search_image and result_image are already bound
		// when initPanelSearch and changePic use them.
		super.onCreate(savedInstanceState);
		eventHandler = new EventHandler(getContext());
		initPanelSearch();
		changePic();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics page and session that floatDialogDismiss closes with onPageEnd and
		// onPause.
		MobclickAgent.onPageStart("FloatViewDialog");
		MobclickAgent.onResume(getContext());
	}

	@SuppressWarnings("static-access")
	private void changePic() {
		// The default color is nonzero, so with no stored value the bundled resource image is
		// loaded and later tinted.
		final int color = Utils.getIntPreferences(getContext(), "window_color", Color.parseColor("#F21F1F1F"));
		int roundValue = Utils.getIntPreferences(getContext(), "window_pic_round", 20);
		Uri uri = null;
		// A stored color of 0 selects image mode: the file named "cropped" in the QuickTouch save
		// path if it exists, otherwise a second bundled resource, and in that case no tint is
		// applied on success.
		if (color != 0) {
			StringBuilder path = new StringBuilder("res:///2130837677");
			uri = Uri.parse(path.toString());
		} else {
			File mFile = new File(FileUtils.getSavePath("QuickTouch"), "cropped");
			if (!mFile.exists()) {
				StringBuilder path = new StringBuilder("res:///2130837679");
				uri = Uri.parse(path.toString());
			} else {
				StringBuilder path = new StringBuilder("file:///" + mFile.getPath());
				uri = Uri.parse(path.toString());
			}
		}

		// The listener tints the top-level drawable after loading: on success only when color is
		// nonzero, and on any load failure whatever the color.
		DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				if (color != 0)
					initPanelColor();
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				super.onFailure(id, throwable);
				initPanelColor();
			}

			private void initPanelColor() {
				// Writes the color back to preferences, so a value that was only the default
				// becomes stored after the first tint.
				Utils.setPreferences(getContext(), "window_color", color);
				result_image.getController().getHierarchy().getTopLevelDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}).build();
		// The corner radius comes from window_pic_round, default 20, the same value
		// initPanelSearch uses for the search background, so both shapes get the same rounding.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(roundValue);
		result_image.getHierarchy().setRoundingParams(roundingParams);

		result_image.setController(controller);
	}

	private void initPanelSearch() {
		// When SearchFlag is false the whole search frame is hidden; it defaults to true.
		boolean searchFlag = Utils.getBooleanPreferences(getContext(), "SearchFlag", true);
		if (!searchFlag) {
			search.setVisibility(View.GONE);
		} else {
			search_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_title_bg));
			int roundValue = Utils.getIntPreferences(getContext(), "window_pic_round", 20);
			// The cast needs search_title_bg to be a shape drawable; the corner radius is set on
			// that object and then set back on the view.
			GradientDrawable bd = (GradientDrawable) search_image.getDrawable();
			bd.setCornerRadius(roundValue);
			search_image.setImageDrawable(bd);
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action starts a search, but the method returns true for every
		// action, so other editor actions are consumed as well.
		if (EditorInfo.IME_ACTION_SEARCH == actionId) {
			try {
				Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
				// FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a context
				// that is not an Activity, as a dialog's context may be.
				search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				search.putExtra(SearchManager.QUERY, v.getText().toString());
				getContext().startActivity(search);

			} catch (Exception ex) {
				// Fall back to a browser search when no web search activity is available
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com/search?q=" + Uri.encode(v.getText().toString()) + "&sourceid=chrome&ie=UTF-8"));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(viewIntent);
			}
			// The keyboard is closed and the dialog dismissed on both paths, after whichever
			// activity was started.
			KeyBoardUtils.closeKeybord(searchEt, getContext());
			floatDialogDismiss();
		}
		return true;
	}

	/**
	 * Binds the nine first-panel slots, which all report to this class's onClick, and attaches the
	 * editor listener to searchEt.
	 */
	public void initFirstPanelViews(View view) {

		layout_first = (LinearLayout) view.findViewById(R.id.layout_first);
		layout_frame = (FrameLayout) view.findViewById(R.id.layout_frame);

		quickTextView1 = (TextView) view.findViewById(R.id.tvQuick1);
		quickTextView2 = (TextView) view.findViewById(R.id.tvQuick2);
		quickTextView3 = (TextView) view.findViewById(R.id.tvQuick3);
		quickTextView4 = (TextView) view.findViewById(R.id.tvQuick4);
		quickTextView5 = (TextView) view.findViewById(R.id.tvQuick5);

		quickTextView7 = (TextView) view.findViewById(R.id.tvQuick7);
		quickTextView6 = (TextView) view.findViewById(R.id.tvQuick6);
		quickTextView8 = (TextView) view.findViewById(R.id.tvQuick8);
		quickTextView9 = (TextView) view.findViewById(R.id.tvQuick9);

		quickTextView1.setOnClickListener(this);
		quickTextView2.setOnClickListener(this);
		quickTextView3.setOnClickListener(this);
		quickTextView4.setOnClickListener(this);
		quickTextView5.setOnClickListener(this);
		quickTextView6.setOnClickListener(this);
		quickTextView7.setOnClickListener(this);
		quickTextView8.setOnClickListener(this);
		quickTextView9.setOnClickListener(this);

		searchEt.setOnEditorActionListener(this);

	}

	/**
	 * Each slot reads its action key from preferences, and the key picks both the icon and the
	 * label. Corner slots 1, 3 and 9 treat the key "none" as a lock icon and always take the label
	 * from getValueBySettings. Edge slots 2, 4, 6 and 8 treat an empty key as a fixed icon and
	 * label; for example, an empty panel_first_left gives slot 4 the favor icon and the changyong
	 * string. Slot 7 checks "none" for its icon but emptiness for its label.
	 */
	public void initFirstPanel(View view) {
		initFirstPanelViews(view);

		String PRE_PANEL_FIRST_TOP_ICON = Utils.getPreferences(getContext(), "panel_first_top", "lock");
		String PRE_PANEL_FIRST_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_first_bottom", "home");
		String PRE_PANEL_FIRST_LEFT_ICON = Utils.getPreferences(getContext(), "panel_first_left", "favor");
		String PRE_PANEL_FIRST_RIGHT_ICON = Utils.getPreferences(getContext(), "panel_first_right", "control");
		String PRE_PANEL_FIRST_RIGHT_TOP_ICON = Utils.getPreferences(getContext(), "panel_first_right_top", "notification");
		String PRE_PANEL_FIRST_LEFT_TOP_ICON = Utils.getPreferences(getContext(), "panel_first_left_top", "recentapps");
		String PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_first_right_bottom", "camera");
		String PRE_PANEL_FIRST_LEFT_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_first_left_bottom", "back");

		quickTextView1.setCompoundDrawablesWithIntrinsicBounds(
				null,
				"none".equals(PRE_PANEL_FIRST_LEFT_TOP_ICON) ? MenuView.getDrawableByLock(getContext(), quickTextView1) : MenuView
						.getDrawableBySettings(getContext(), quickTextView1, PRE_PANEL_FIRST_LEFT_TOP_ICON), null, null);
		quickTextView1.setText(MenuView.getValueBySettings(getContext(), quickTextView1, PRE_PANEL_FIRST_LEFT_TOP_ICON));

		quickTextView2.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_FIRST_TOP_ICON) ? MenuView.getDrawableByLock(getContext(), quickTextView2) : MenuView.getDrawableBySettings(getContext(), quickTextView2,
						PRE_PANEL_FIRST_TOP_ICON), null, null);
		quickTextView2.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_TOP_ICON) ? getContext().getString(R.string.lock) : MenuView.getValueBySettings(getContext(), quickTextView2,
				PRE_PANEL_FIRST_TOP_ICON));

		quickTextView3.setCompoundDrawablesWithIntrinsicBounds(null,
				"none".equals(PRE_PANEL_FIRST_RIGHT_TOP_ICON) ? MenuView.getDrawableByLock(getContext(), quickTextView3) : MenuView.getDrawableBySettings(getContext(),
						quickTextView3, PRE_PANEL_FIRST_RIGHT_TOP_ICON), null, null);
		quickTextView3.setText(MenuView.getValueBySettings(getContext(), quickTextView3, PRE_PANEL_FIRST_RIGHT_TOP_ICON));

		quickTextView4.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_ICON) ? MenuView.getDrawableByFavor(getContext(), quickTextView4)
						: MenuView.getDrawableBySettings(getContext(), quickTextView4, PRE_PANEL_FIRST_LEFT_ICON), null, null);
		quickTextView4.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_ICON) ? getContext().getString(R.string.changyong) : MenuView.getValueBySettings(getContext(), quickTextView4,
				PRE_PANEL_FIRST_LEFT_ICON));

		// The center slot gets only a fixed label here; its icon is left to the layout.
		quickTextView5.setText(getContext().getString(R.string.controlcenter));
		quickTextView6.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_ICON) ? MenuView.getDrawableByControl(getContext(), quickTextView6) : MenuView.getDrawableBySettings(getContext(), quickTextView6,
						PRE_PANEL_FIRST_RIGHT_ICON), null, null);
		quickTextView6.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_RIGHT_ICON) ? getContext().getString(R.string.switch_setting) : MenuView.getValueBySettings(getContext(),
				quickTextView6, PRE_PANEL_FIRST_RIGHT_ICON));

		quickTextView7.setCompoundDrawablesWithIntrinsicBounds(
				null,
				"none".equals(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON) ? MenuView.getDrawableByLock(getContext(), quickTextView7) : MenuView.getDrawableBySettings(getContext(),
						quickTextView7, PRE_PANEL_FIRST_LEFT_BOTTOM_ICON), null, null);
		quickTextView7.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_LEFT_BOTTOM_ICON) ? getContext().getString(R.string.return_action) : MenuView.getValueBySettings(getContext(),
				quickTextView7, PRE_PANEL_FIRST_LEFT_BOTTOM_ICON));

		quickTextView8.setCompoundDrawablesWithIntrinsicBounds(
				null,
				StringUtils.isEmpty(PRE_PANEL_FIRST_BOTTOM_ICON) ? MenuView.getDrawableByHome(getContext(), quickTextView8) : MenuView.getDrawableBySettings(getContext(), quickTextView8,
						PRE_PANEL_FIRST_BOTTOM_ICON), null, null);
		quickTextView8.setText(StringUtils.isEmpty(PRE_PANEL_FIRST_BOTTOM_ICON) ? getContext().getString(R.string.home) : MenuView.getValueBySettings(getContext(), quickTextView8,
				PRE_PANEL_FIRST_BOTTOM_ICON));
		quickTextView9.setCompoundDrawablesWithIntrinsicBounds(
				null,
				"none".equals(PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON) ? MenuView.getDrawableByLock(getContext(), quickTextView9) : MenuView.getDrawableBySettings(getContext(),
						quickTextView9, PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON), null, null);
		quickTextView9.setText(MenuView.getValueBySettings(getContext(), quickTextView9, PRE_PANEL_FIRST_RIGHT_BOTTOM_ICON));
		// With a null callback, slot 2's top drawable does not invalidate or schedule on the
		// view. The slot must have a top drawable, or this dereferences a null array element.
		quickTextView2.getCompoundDrawables()[1].setCallback(null);
	}

	/**
	 * Rebinds the second-panel fields to the views of the panel just inflated, so each opening of
	 * the control panel replaces the previous references. Slot 5 is an ImageView, so actionClick
	 * gets a null TextView for it.
	 */
	public void initSecondPanelViews(View view) {
		secondTextView1 = (TextView) view.findViewById(R.id.tvSecondQuick1);
		secondTextView2 = (TextView) view.findViewById(R.id.tvSecondQuick2);
		secondTextView3 = (TextView) view.findViewById(R.id.tvSecondQuick3);
		secondTextView4 = (TextView) view.findViewById(R.id.tvSecondQuick4);
		secondImageView5 = (ImageView) view.findViewById(R.id.tvSecondQuick5);
		secondTextView6 = (TextView) view.findViewById(R.id.tvSecondQuick6);
		secondTextView7 = (TextView) view.findViewById(R.id.tvSecondQuick7);
		secondTextView8 = (TextView) view.findViewById(R.id.tvSecondQuick8);
		secondTextView9 = (TextView) view.findViewById(R.id.tvSecondQuick9);

		secondImageView5.setOnClickListener(this);
		secondTextView1.setOnClickListener(this);
		secondTextView2.setOnClickListener(this);
		secondTextView3.setOnClickListener(this);
		secondTextView4.setOnClickListener(this);

		secondTextView6.setOnClickListener(this);
		secondTextView7.setOnClickListener(this);
		secondTextView8.setOnClickListener(this);
		secondTextView9.setOnClickListener(this);
	}

	/**
	 * Uses the same slot scheme as initFirstPanel, except that every slot checks for an empty key,
	 * which selects a fixed icon and label.
	 */
	public void initSecondPanel(View view) {
		initSecondPanelViews(view);
		String PRE_PANEL_SECOND_TOP_ICON = Utils.getPreferences(getContext(), "panel_second_top", "network");
		String PRE_PANEL_SECOND_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_second_bottom", "changeicon");
		String PRE_PANEL_SECOND_LEFT_ICON = Utils.getPreferences(getContext(), "panel_second_left", "gprs");
		String PRE_PANEL_SECOND_RIGHT_ICON = Utils.getPreferences(getContext(), "panel_second_right", "bluetooth");
		String PRE_PANEL_SECOND_RIGHT_TOP_ICON = Utils.getPreferences(getContext(), "panel_second_right_top", "flashlight");
		String PRE_PANEL_SECOND_LEFT_TOP_ICON = Utils.getPreferences(getContext(), "panel_second_left_top", "wifi");
		String PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_second_right_bottom", "brightness");
		String PRE_PANEL_SECOND_LEFT_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_second_left_bottom", "flight");

		// An "uninstall" entry in this slot is reset to brightness
		if ("uninstall".equals(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON)) {
			Utils.setPreferences(getContext(), "panel_second_right_bottom", "brightness");
			PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON = Utils.getPreferences(getContext(), "panel_second_right_bottom", "brightness");
		}

		secondTextView1.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_TOP_ICON) ? MenuView.getDrawableByWifi(getContext(), secondTextView1) : MenuView.getDrawableBySettings(getContext(),
						secondTextView1, PRE_PANEL_SECOND_LEFT_TOP_ICON), null, null);
		secondTextView1.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_TOP_ICON) ? getContext().getString(R.string.wifi) : MenuView.getValueBySettings(getContext(), secondTextView1,
				PRE_PANEL_SECOND_LEFT_TOP_ICON));
		secondTextView2.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_TOP_ICON) ? MenuView.getDrawableByNetwork(getContext(), secondTextView2) : MenuView.getDrawableBySettings(getContext(), secondTextView2,
						PRE_PANEL_SECOND_TOP_ICON), null, null);

		secondTextView2.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_TOP_ICON) ? getContext().getString(R.string.net) : MenuView.getValueBySettings(getContext(), secondTextView2,
				PRE_PANEL_SECOND_TOP_ICON));

		secondTextView3.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_TOP_ICON) ? MenuView.getDrawableByFlashlight(getContext(), flash, secondTextView3) : MenuView.getDrawableBySettings(getContext(),
						secondTextView3, PRE_PANEL_SECOND_RIGHT_TOP_ICON), null, null);
		secondTextView3.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_TOP_ICON) ? getContext().getString(R.string.sunlight) : MenuView.getValueBySettings(getContext(),
				secondTextView3, PRE_PANEL_SECOND_RIGHT_TOP_ICON));
		secondTextView4.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_ICON) ? MenuView.getDrawableByGprs(getContext(), secondTextView4) : MenuView.getDrawableBySettings(getContext(), secondTextView4,
						PRE_PANEL_SECOND_LEFT_ICON), null, null);
		secondTextView4.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_ICON) ? getContext().getString(R.string.gprs) : MenuView.getValueBySettings(getContext(), secondTextView4,
				PRE_PANEL_SECOND_LEFT_ICON));
		secondTextView6.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_ICON) ? MenuView.getDrawableByBluetooth(getContext(), secondTextView6) : MenuView.getDrawableBySettings(getContext(),
						secondTextView6, PRE_PANEL_SECOND_RIGHT_ICON), null, null);
		secondTextView6.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_ICON) ? getContext().getString(R.string.bluetooth) : MenuView.getValueBySettings(getContext(),
				secondTextView6, PRE_PANEL_SECOND_RIGHT_ICON));

		secondTextView7.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON) ? MenuView.getDrawableByFlight(getContext(), secondTextView7) : MenuView.getDrawableBySettings(getContext(),
						secondTextView7, PRE_PANEL_SECOND_LEFT_BOTTOM_ICON), null, null);
		secondTextView7.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_LEFT_BOTTOM_ICON) ? getContext().getString(R.string.airmode) : MenuView.getValueBySettings(getContext(),
				secondTextView7, PRE_PANEL_SECOND_LEFT_BOTTOM_ICON));
		secondTextView8.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_BOTTOM_ICON) ? MenuView.getDrawableByChangeIcon(getContext(), secondTextView8) : MenuView.getDrawableBySettings(getContext(),
						secondTextView8, PRE_PANEL_SECOND_BOTTOM_ICON), null, null);
		secondTextView8.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_BOTTOM_ICON) ? getContext().getString(R.string.changeicons) : MenuView.getValueBySettings(getContext(),
				secondTextView8, PRE_PANEL_SECOND_BOTTOM_ICON));

		secondTextView9.setCompoundDrawablesWithIntrinsicBounds(null,
				StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON) ? MenuView.getDrawableByBrightness(getContext(), secondTextView9) : MenuView.getDrawableBySettings(getContext(),
						secondTextView9, PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON), null, null);
		secondTextView9.setText(StringUtils.isEmpty(PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON) ? getContext().getString(R.string.brightness) : MenuView.getValueBySettings(getContext(),
				secondTextView9, PRE_PANEL_SECOND_RIGHT_BOTTOM_ICON));

	}

	/**
	 * Discards the current sub-panel and shows the first grid again with the same scale animation
	 * used when a sub-panel opens.
	 */
	private void backFirstPanel() {
		layout_frame.removeAllViews();
		layout_first.setVisibility(View.VISIBLE);
		layout_first.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
	}

	@Override
	public void onClick(View v) {
		// An untagged view dispatches with the empty string, which matches no branch, so nothing
		// happens.
		String tag = "";
		if (v.getTag() != null) {
			tag = v.getTag().toString();
		}
		actionClick(v, tag);

		// Log roughly one in ten clicks
		if (Math.random() <= 0.1) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The logged event records only the tag, which can be empty.
				jsonObject.put("function", tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			EventLogger.logEvent("qt_float_dialog", jsonObject);
		}


	}

	/**
	 * tv is null when the tapped view is not a TextView, and the launcher calls receive it as it
	 * is. Tags that open a sub-panel hide the first grid, clear the frame, inflate the sub-panel,
	 * wire its back control to this listener and animate it in. Most other tags dismiss the dialog
	 * through mbExpandPanel before the launcher runs.
	 */
	private void actionClick(View v, String tag) {
		TextView tv = null;
		if (v instanceof TextView) {
			tv = (TextView) v;
		}
		if ("lock".equals(tag)) {
			mbExpandPanel(true);
			Utils.sleepLauncher(getContext());
		} else if ("favor".equals(tag)) {
			layout_first.setVisibility(View.GONE);
			layout_frame.removeAllViews();
			View favorView = View.inflate(getContext(), R.layout.menu_third, null);
			favorView.findViewById(R.id.ivThirdQuick5).setOnClickListener(this);
			layout_frame.addView(favorView);
			// The third panel is filled by MenuView after it is added to the frame; its slot 5
			// image is wired here to this listener.
			MenuView.initThirdPanel(favorView, getContext());
			favorView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));

		} else if ("favor_back".equals(tag)) {
			backFirstPanel();
		} else if ("control".equals(tag)) {
			layout_first.setVisibility(View.GONE);
			layout_frame.removeAllViews();
			View controlView = View.inflate(getContext(), R.layout.menu_second, null);
			controlView.findViewById(R.id.tvSecondQuick5).setOnClickListener(this);
			layout_frame.addView(controlView);
			initSecondPanel(controlView);
			controlView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));

		} else if ("control_back".equals(tag)) {
			backFirstPanel();
		} else if ("home".equals(tag)) {
			mbExpandPanel(true);
			Utils.homeLauncher(getContext());
		} else if ("wifi".equals(tag)) {
			Utils.wifiLauncher(getContext(), tv);
		} else if ("network".equals(tag)) {
			Utils.networkLauncher(getContext(), tv);
		} else if ("flashlight".equals(tag)) {
			// The Flash instance is reused on later taps within the same showing, so the launcher
			// toggles one object.
			if (flash == null) {
				flash = new Flash();
			}
			Utils.flashLauncher(getContext(), flash, tv);
		} else if ("gprs".equals(tag)) {
			mbExpandPanel(true);
			AppInfoController.openLocationSetting(getContext());

		} else if ("bluetooth".equals(tag)) {
			Utils.bluetoothLauncher(getContext(), tv);
		} else if ("flight".equals(tag)) {
			mbExpandPanel(true);
			Utils.flightLauncher(getContext(), tv);
		} else if ("changeicon".equals(tag)) {
			Utils.changeIconLauncher(getContext(), tv);
		} else if ("systemsetting".equals(tag)) {
			mbExpandPanel(true);
			AppInfoController.openSystemSetting(getContext());
		} else if ("voice".equals(tag)) {
			layout_first.setVisibility(View.GONE);
			layout_frame.removeAllViews();
			View voiceView = View.inflate(getContext(), R.layout.menu_volumn, null);
			voiceView.findViewById(R.id.backBtn).setOnClickListener(this);
			MenuView.initVolume(getContext(), voiceView);
			layout_frame.addView(voiceView);
			voiceView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
		} else if ("voice_back".equals(tag)) {
			backFirstPanel();
		} else if ("brightness".equals(tag)) {
			layout_first.setVisibility(View.GONE);
			layout_frame.removeAllViews();
			View brightnessView = View.inflate(getContext(), R.layout.menu_brightness, null);
			brightnessView.findViewById(R.id.backbrightBtn).setOnClickListener(this);
			MenuView.initBrightness(getContext(), brightnessView);
			layout_frame.addView(brightnessView);
			brightnessView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
		} else if ("brightness_back".equals(tag)) {
			backFirstPanel();
		} else if ("recentapps".equals(tag)) {
			mbExpandPanel(true);
			AppInfoController.openRecentlyApp();
		} else if ("notification".equals(tag)) {
			mbExpandPanel(true);
			AppInfoController.openNotify(getContext());
		} else if ("booster".equals(tag)) {
			mbExpandPanel(true);
			boosterAction();
		} else if ("camera".equals(tag)) {
			mbExpandPanel(true);
			Utils.cameraLauncher(getContext(), tv);
		} else if ("rotation".equals(tag)) {
			Utils.rotationLauncher(getContext(), tv);
		} else if ("screenshot".equals(tag)) {
			// The screenshot is taken later, on a delay, after the dismiss call.
			mbExpandPanel(false);
			screenCapture();
		} else if ("back".equals(tag)) {
			// Taken before the dismiss call, which clears the field.
			final EventHandler backHandler = eventHandler;
			mbExpandPanel(true);

			// The back key action runs 100 ms later on the main looper rather than inline, after
			// the dismiss call has been made.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Utils.doKeyAction(getContext(), backHandler, KeyEvent.KEYCODE_BACK);
				}
			}, 100);
		} else if ("silent".equals(tag)) {
			Utils.silentLauncher(getContext(), tv);
		} else if ("quicktouch".equals(tag)) {
			mbExpandPanel(true);
			Utils.qtLauncher(getContext(), tv);
		} else if ("qrcode".equals(tag)) {
			mbExpandPanel(true);
			Utils.qrcodeLauncher(getContext(), tv);
		} else if ("calculator".equals(tag)) {
			mbExpandPanel(true);
			Utils.calculatorLauncher(getContext(), tv);
		} else if ("calendar".equals(tag)) {
			mbExpandPanel(true);
			Utils.calendarLauncher(getContext(), tv);
		} else if ("call".equals(tag)) {
			mbExpandPanel(true);
			Utils.callLauncher(getContext(), tv);
		} else if ("sms".equals(tag)) {
			mbExpandPanel(true);
			Utils.smsLauncher(getContext(), tv);
		} else if ("none".equals(tag)) {

		}
	}

	/**
	 * Memory clearing runs on the library's default executor; the result banner comes from
	 * onSuccess.
	 */
	private void boosterAction() {
		AsyncTaskExecutor.DEFAULT_EXECUTOR.execute(new UpdateMemoryAsyncTask());
	}

	/**
	 * The flag is ignored, and every call dismisses the dialog the same way.
	 */
	private void mbExpandPanel(boolean bQuickTouch) {
		floatDialogDismiss();
	}

	private void screenCapture() {
		// Posts to a Handler on the calling thread's looper and fires after
		// delayMillisScreenCapture, 300 ms by default.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.screenshotLauncher(getContext());
			}
		}, delayMillisScreenCapture);

	}

	// /// 对话框消失

	private void floatDialogDismiss() {
		// Closes the analytics page and session opened in onStart, turns off any flashlight, and
		// clears the view and handler fields before dismissing.
		MobclickAgent.onPageEnd("FloatViewDialog");
		MobclickAgent.onPause(getContext());
		if (flash != null) {
			flash.close();
			flash = null;
		}

		layout_first = null;
		layout_frame = null;

		searchEt = null;
		// Because the field is static, this also clears it for any other instance; only onCreate
		// assigns it again.
		eventHandler = null;
		dismiss();
	}

	@SuppressLint("NewApi")
	private void showAchievementUnlocked(String clearText) {

		AchievementUnlocked toast = new AchievementUnlocked(getContext()).setTitle(clearText).setBackgroundColor(Color.parseColor("#333333")).setTitleColor(Color.WHITE)
				.setIcon(getContext().getResources().getDrawable(R.drawable.tick)).setDuration(1000).alignTop(false).isLarge(false).build();

		toast.show();
	}

	/**
	 * The booster task takes a used-memory snapshot in onPreExecute, clears memory in the
	 * background and compares a second snapshot in onSuccess. For example, with 3000 MB total and
	 * 1000 MB available before, used is 2000 MB; if 1200 MB are available after, used is 1800 MB
	 * and the banner reports 200 MB freed. If only 900 MB are available after, the difference is
	 * -100 MB and the "best" message is shown.
	 */
	public class UpdateMemoryAsyncTask extends AsyncTask<String, IOException> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			long availMemory = Utils.getAvailMemory(getContext());
			long totalMemory = Utils.getTotalMemory(getContext());
			oldAvailMemory = totalMemory - availMemory;
		}

		@Override
		protected String doInBackground() throws IOException {
			if (!isCancelled()) {
				ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
				// The text-change callback is empty, so any progress reported by the clearing call
				// is ignored.
				Utils.clearDepthMemoryData(getContext(), am, new OnTextChangeListener() {

					@Override
					public void onTextChange(String text, Drawable mDrawable) {

					}
				});
			}

			// The null result is unused, because onSuccess reads memory again rather than its
			// argument.
			return null;

		}

		@Override
		protected void onSuccess(String result) {
			long availMemory = Utils.getAvailMemory(getContext());
			long totalMemory = Utils.getTotalMemory(getContext());
			long freedMemory = oldAvailMemory - (totalMemory - availMemory);
			String s = null;
			// A negative difference means used memory grew during clearing; zero still takes the
			// formatted branch and reports a freed size of zero.
			if (freedMemory < 0) {
				s = getContext().getString(R.string.clear_best_success);
			} else {
				s = getContext().getString(R.string.clear_success, Formatter.formatFileSize(getContext(), freedMemory));

			}
			// Saves the new used amount, so a later reading on this task would compare against the
			// state after clearing.
			oldAvailMemory = totalMemory - availMemory;
			showAchievementUnlocked(s);
		}

		@Override
		protected void onException(IOException e) {
		}
	}

	/**
	 * Callback for text and an icon, passed here to the memory-clearing call with an empty body.
	 */
	public interface OnTextChangeListener {
		public void onTextChange(String text, Drawable mDrawable);
	}

}
