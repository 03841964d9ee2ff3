/*
 * Builds the pieces of the quick-touch panel through static helpers. Sliders read and write stream
 * volumes and screen brightness through AppInfoController. Tile icons and labels are chosen by a
 * setting key string. A nine-slot favourites grid saves its picks in preferences under
 * "third_item" keys. The tile helpers also put the key on the TextView's tag, so other code can
 * tell which tile a view shows. Picking an app opens a dialog with a searchable grid that
 * UpdateAppInfoAsyncTask fills after the dialog is shown. One static listener field is shared by
 * every caller; it is set by setOnValueChangeListener and cleared whenever a picker dialog is
 * dismissed.
 */
package com.tellaza.quicktouch.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.controller.AppInfoController;
import com.tellaza.quicktouch.fragment.BrowseApplicationInfoAdapter;
import com.tellaza.quicktouch.model.AppInfo;
import com.tellaza.quicktouch.utils.Flash;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.Slider;
import com.tellaza.quicktouch.widget.materialloadingprogressbar.ProgressWheel;
import com.tellaza.quicktouch.widget.togglebutton.ToggleButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.label305.asynctask.AsyncTask;
import com.label305.asynctask.AsyncTaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

public class MenuView {
	private static String TAG = MenuView.class.getName();
	protected static final int HANDLE_MENBER = 1;

	/**
	 * Static, so only one listener is held at a time across all instances and static calls.
	 * Dismissing either picker dialog sets it back to null.
	 */
	private static OnValueChangeListener valueChangeListener;

	public static long DURATION_SHOW = 200;

	public static long DURATION_CAMERA_SHOW = 500;

	/**
	 * 初始化Volume
	 * 
	 * @param mContext
	 * @param view
	 */
	public static void initVolume(final Context mContext, View view) {
		// One AudioManager is captured by all four slider callbacks below, so every write goes
		// through the same service handle.
		final AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		final com.tellaza.quicktouch.widget.Slider ringSlider = (com.tellaza.quicktouch.widget.Slider) view
				.findViewById(R.id.ringSlider);
		final com.tellaza.quicktouch.widget.Slider musicSlider = (com.tellaza.quicktouch.widget.Slider) view
				.findViewById(R.id.musicSlider);
		final com.tellaza.quicktouch.widget.Slider alarmSlider = (com.tellaza.quicktouch.widget.Slider) view
				.findViewById(R.id.alarmSlider);
		final com.tellaza.quicktouch.widget.Slider voiceSlider = (com.tellaza.quicktouch.widget.Slider) view
				.findViewById(R.id.voiceSlider);

		// Each controller getter returns an array read by position: index 0 becomes the slider
		// maximum and index 1 the current level. For example, {7, 3} gives a 0..7 slider set to 3.
		int[] ringVolumes = AppInfoController
				.getStreamRingVolume(mAudioManager);
		int[] musicVolumes = AppInfoController
				.getStreamMusicVolume(mAudioManager);
		int[] alarmVolumes = AppInfoController
				.getStreamAlarmVolume(mAudioManager);
		int[] voiceVolumes = AppInfoController
				.getStreamVoiceVolume(mAudioManager);

		ringSlider.setMax(ringVolumes[0]);
		musicSlider.setMax(musicVolumes[0]);
		alarmSlider.setMax(alarmVolumes[0]);
		voiceSlider.setMax(voiceVolumes[0]);
		ringSlider.setValue(ringVolumes[1]);
		musicSlider.setValue(musicVolumes[1]);
		alarmSlider.setValue(alarmVolumes[1]);
		voiceSlider.setValue(voiceVolumes[1]);

		// Only onValueChanged writes the volume and onTouchChanged does nothing, so every value
		// the slider reports goes straight to the ring stream. There is no separate commit when
		// the finger lifts. The three sliders below follow the same pattern for music, alarm and
		// voice-call.
		ringSlider
				.setOnValueChangedListener(new com.tellaza.quicktouch.widget.Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						AppInfoController.setStreamVolume(
								AudioManager.STREAM_RING, mAudioManager, value);
					}

					@Override
					public void onTouchChanged(int value) {
					}
				});
		// 设置音乐播放音量值
		musicSlider
				.setOnValueChangedListener(new com.tellaza.quicktouch.widget.Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						AppInfoController.setStreamVolume(
								AudioManager.STREAM_MUSIC, mAudioManager, value);
					}

					@Override
					public void onTouchChanged(int value) {

					}
				});
		// 设置闹钟音量值
		alarmSlider
				.setOnValueChangedListener(new com.tellaza.quicktouch.widget.Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						AppInfoController.setStreamVolume(
								AudioManager.STREAM_ALARM, mAudioManager, value);
					}

					@Override
					public void onTouchChanged(int value) {
					}
				});
		// 设置通话音量值
		voiceSlider
				.setOnValueChangedListener(new com.tellaza.quicktouch.widget.Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						AppInfoController.setStreamVolume(
								AudioManager.STREAM_VOICE_CALL, mAudioManager,
								value);
					}

					@Override
					public void onTouchChanged(int value) {
					}
				});
	}

	/**
	 * 初始化Bright
	 * 
	 * @param mContext
	 * @param view
	 */
	public static void initBrightness(final Context mContext, final View view) {
		final Slider brightSlider = (Slider) view
				.findViewById(R.id.brightSlider);
		final ToggleButton brightCb = (ToggleButton) view
				.findViewById(R.id.brightCb);
		// Brightness and mode are read once here to seed the controls. Later changes made outside
		// this view are not picked up unless initBrightness runs again.
		int oldBrightness = AppInfoController.getSysScreenBrightness(mContext);
		int oldBrightnessMode = AppInfoController.getBrightnessMode(mContext);
		// The toggle shows automatic mode as on and every other mode value as off.
		boolean autoMode = (oldBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? true
				: false;
		if (autoMode) {
			brightCb.setToggleOn(true);
		} else {
			brightCb.setToggleOff(true);
		}
		// The slider runs 0..225 and stands for system brightness 30..255, so 30 is taken off
		// here. For example, brightness 130 shows as 100. Brightness 20 would give -10, which the
		// next lines clamp to 0.
		oldBrightness = oldBrightness - 30;
		brightSlider.setMax(225);
		oldBrightness = (oldBrightness < 0) ? 0 : oldBrightness;
		brightSlider.setValue(oldBrightness);
		brightSlider
				.setOnValueChangedListener(new Slider.OnValueChangedListener() {
					@Override
					public void onTouchChanged(int value) {
					}

					@Override
					public void onValueChanged(int value) {
						// Adds the 30 back, so slider 0 writes 30 and slider 225 writes 255. The
						// lowest brightness this slider can set is 30.
						value += 30;
						AppInfoController.setSysScreenBrightness(mContext,
								value);
					}

				});

		brightCb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// When the toggle is on, automatic mode is selected and the slider is disabled,
				// because manual values do not drive automatic mode.
				if (on) {
					brightSlider.setEnabled(false);
					AppInfoController.setBrightnessMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					brightSlider.setEnabled(true);
					AppInfoController.setBrightnessMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			}
		});
	}

	/**
	 * 获取Drawable
	 * 
	 * @param setting
	 * @return
	 */
	public static Drawable getDrawableBySettings(Context mContext,
			TextView tv, String setting) {
		// The tag is set to the key before branching; the stateful helpers called below overwrite
		// it with the same key. Callers can therefore read the tile's action back from
		// tv.getTag().
		Drawable mDrawable;
		tv.setTag(setting);
		tv.setVisibility(View.VISIBLE);
		// Plain string comparisons in a fixed order. Because equals is called on the literal, a
		// null setting never throws and falls through to the final placeholder branch. Keys such
		// as wifi, network, gprs, bluetooth, flight, rotation, camera and silent go to helpers
		// that pick a selected or plain icon from live device state. The other keys always return
		// one fixed icon; flashlight is one of these and does not look at the camera.
		if ("lock".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_sleep);
		} else if ("favor".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_favor);
		} else if ("control".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_swipe_settings);
		} else if ("home".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_launcher);
		} else if ("wifi".equals(setting)) {
			mDrawable = getDrawableByWifi(mContext, tv);
		} else if ("network".equals(setting)) {
			mDrawable = getDrawableByNetwork(mContext, tv);
		} else if ("flashlight".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_flashlight);
		} else if ("gprs".equals(setting)) {
			mDrawable = getDrawableByGprs(mContext, tv);
		} else if ("bluetooth".equals(setting)) {
			mDrawable = getDrawableByBluetooth(mContext, tv);
		} else if ("flight".equals(setting)) {
			mDrawable = getDrawableByFlight(mContext, tv);
		} else if ("changeicon".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_change_icon);
		} else if ("recentapps".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_recent_apps_2);
		} else if ("systemsetting".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_system_settings);
		} else if ("voice".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_ringer_mode_normal);
		} else if ("booster".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_booster_rocket);
		} else if ("rotation".equals(setting)) {
			mDrawable = getDrawableByRotation(mContext, tv);
		} else if ("brightness".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_brightness_max);
		} else if ("camera".equals(setting)) {
			mDrawable = getDrawableByCamera(mContext, tv);
		} else if ("screenshot".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_screen_capture);
		} else if ("back".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_back);
		} else if ("silent".equals(setting)) {
			mDrawable = getDrawableBySilent(mContext, tv);
		} else if ("notification".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_expand_notifications_panel);
		} else if ("qrcode".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_qr_code);
		} else if ("calculator".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_calculator);
		} else if ("calendar".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_calendar);
		} else if ("call".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_call_phone);
		} else if ("sms".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_textsms);
		} else if ("none".equals(setting)) {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_new);
			// For "none" the placeholder icon is returned but the label is hidden. INVISIBLE keeps
			// its layout space, so an empty slot keeps the same size as a filled one.
			tv.setVisibility(View.INVISIBLE);
		} else {
			// Any unrecognised key is treated exactly like "none".
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_new);
			tv.setVisibility(View.INVISIBLE);
		}
		return mDrawable;
	}

	/**
	 * 根据WIFI设置图片
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByWifi(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("wifi");
		// Selected icon when the controller reports Wi-Fi on, plain icon otherwise.
		if (AppInfoController.getWifiState(mContext)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_wifi_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_wifi);
		}
		return mDrawable;
	}

	/**
	 * 根据NETWRK设置图片
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByNetwork(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("network");
		// The mobile-data icon follows gprsIsOpenMethod: selected when it returns true.
		if (AppInfoController.gprsIsOpenMethod(mContext)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_mobile_data_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_mobile_data);

		}
		return mDrawable;
	}

	/**
	 * 根据bluetooth设置图片
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByBluetooth(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("bluetooth");
		// checkBluetooth takes no context; its result alone picks the selected or plain icon.
		if (AppInfoController.checkBluetooth()) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_bluetooth_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_bluetooth);
		}
		return mDrawable;
	}

	/**
	 * 根据Rotation设置图片
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByRotation(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("rotation");
		// A rotation flag of 0 gives the plain icon; any other value, not only 1, gives the
		// selected one.
		if (AppInfoController.getRotationFlag(mContext) == 0) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_screen_rotation);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_screen_rotation_selected);
		}
		return mDrawable;
	}

	/**
	 * 获取换图标Drawable
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByChangeIcon(Context mContext,
			TextView tv) {
		// This helper and the fixed-icon helpers after it (brightness, lock, favor, control, home)
		// only set the tag and return one icon. They match the fixed branches of
		// getDrawableBySettings.
		Drawable mDrawable;
		tv.setTag("changeicon");
		mDrawable = mContext.getResources().getDrawable(
				R.drawable.tile_change_icon);
		return mDrawable;
	}

	/**
	 * 获取亮度
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByBrightness(Context mContext,
			TextView tv) {
		Drawable mDrawable;
		tv.setTag("brightness");
		mDrawable = mContext.getResources().getDrawable(
				R.drawable.tile_brightness_max);
		return mDrawable;
	}

	/**
	 * 获取锁屏
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByLock(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("lock");
		mDrawable = mContext.getResources().getDrawable(R.drawable.tile_sleep);
		return mDrawable;
	}

	/**
	 * 获取常用
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByFavor(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("favor");
		mDrawable = mContext.getResources().getDrawable(R.drawable.tile_favor);
		return mDrawable;
	}

	/**
	 * 获取控制
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByControl(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("control");
		mDrawable = mContext.getResources().getDrawable(
				R.drawable.tile_swipe_settings);
		return mDrawable;
	}

	/**
	 * 获取Home
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByHome(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("home");
		mDrawable = mContext.getResources().getDrawable(R.drawable.tile_launcher);
		return mDrawable;
	}

	/**
	 * 获取silent
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableBySilent(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("silent");
		// The ringer mode is read twice through the controller, once per comparison, so a change
		// between the two calls can affect which branch runs.
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode gives the selected silent icon and vibrate gives the selected vibrate icon.
		// Any other mode, such as normal, gives the unselected vibrate icon.
		if (AppInfoController.getRingerMode(mAudioManager) == AudioManager.RINGER_MODE_SILENT) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_ringer_mode_silient_selected);
		} else if (AppInfoController.getRingerMode(mAudioManager) == AudioManager.RINGER_MODE_VIBRATE) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_ringer_mode_vibrate_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_ringer_mode_vibrate);
		}
		return mDrawable;
	}

	/**
	 * 获取flight
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByFlight(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("flight");
		// Selected icon while the controller reports airplane mode on.
		if (AppInfoController.isAirModeOn(mContext)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_airplane_mode_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_airplane_mode);
		}
		return mDrawable;
	}

	/**
	 * 获取camera
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByCamera(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("camera");
		// Default icon: it is the result on API levels below Honeycomb, where the preference is
		// not read.
		mDrawable = mContext.getResources().getDrawable(R.drawable.tile_camera);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The "enablecamera" preference picks the lit camera icon when true and the plain one
			// when false.
			boolean enblecamera = Utils.getBooleanPreferences(mContext,
					"enablecamera");
			if (enblecamera) {
				mDrawable = mContext.getResources().getDrawable(
						R.drawable.tile_camera_light);
			} else {
				mDrawable = mContext.getResources().getDrawable(
						R.drawable.tile_camera);
			}
		}
		return mDrawable;
	}

	/**
	 * 获取flashlight
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByFlashlight(Context mContext,
			Flash flash, TextView tv) {
		// Unlike the other helpers, this one puts the icon straight onto the TextView as its top
		// compound drawable. The returned value is always null, so the icon can only be taken from
		// the view.
		Drawable mDrawable = null;
		tv.setTag("flashlight");
		// A non-null camera on the Flash object is read as the light being on and shown with the
		// selected icon.
		if (flash.getCamera() != null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					null,
					mContext.getResources().getDrawable(
							R.drawable.tile_flashlight_selected),
					null, null);

		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, mContext
					.getResources().getDrawable(R.drawable.tile_flashlight),
					null, null);
		}

		return mDrawable;
	}

	/**
	 * 获取GPRS
	 * 
	 * @param mContext
	 * @param tv
	 * @return
	 */
	public static Drawable getDrawableByGprs(Context mContext, TextView tv) {
		Drawable mDrawable;
		tv.setTag("gprs");
		// GPS state from checkGps picks the selected or plain GPS icon.
		if (AppInfoController.checkGps(mContext)) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.tile_gps_selected);
		} else {
			mDrawable = mContext.getResources().getDrawable(R.drawable.tile_gps);
		}
		return mDrawable;
	}

	/**
	 * 获取动作的名称
	 * 
	 * @param setting
	 * @return
	 */
	public static String getValueBySettings(Context mContext, TextView tv,
			String setting) {
		String mValue;
		// Takes the same key set as getDrawableBySettings and returns the label string. It makes
		// the view visible first, but unlike the icon method it never sets the tag.
		tv.setVisibility(View.VISIBLE);
		if ("lock".equals(setting)) {
			mValue = mContext.getString(R.string.lock);
		} else if ("favor".equals(setting)) {
			mValue = mContext.getString(R.string.changyong);
		} else if ("control".equals(setting)) {
			mValue = mContext.getString(R.string.switch_setting);
		} else if ("home".equals(setting)) {
			mValue = mContext.getString(R.string.home);
		} else if ("wifi".equals(setting)) {
			mValue = mContext.getString(R.string.wifi);
		} else if ("network".equals(setting)) {
			mValue = mContext.getString(R.string.net);
		} else if ("flashlight".equals(setting)) {
			mValue = mContext.getString(R.string.sunlight);
		} else if ("gprs".equals(setting)) {
			mValue = mContext.getString(R.string.gprs);
		} else if ("bluetooth".equals(setting)) {
			mValue = mContext.getString(R.string.bluetooth);
		} else if ("flight".equals(setting)) {
			mValue = mContext.getString(R.string.airmode);
		} else if ("changeicon".equals(setting)) {
			mValue = mContext.getString(R.string.changeicons);
		} else if ("systemsetting".equals(setting)) {
			mValue = mContext.getString(R.string.system_settings);
		} else if ("voice".equals(setting)) {
			mValue = mContext.getString(R.string.voice);
		} else if ("booster".equals(setting)) {
			mValue = mContext.getString(R.string.booster_action);
		} else if ("recentapps".equals(setting)) {
			mValue = mContext.getString(R.string.recent_apps);
		} else if ("rotation".equals(setting)) {
			mValue = mContext.getString(R.string.rotation);
		} else if ("brightness".equals(setting)) {
			mValue = mContext.getString(R.string.brightness);
		} else if ("camera".equals(setting)) {
			mValue = mContext.getString(R.string.camera);
		} else if ("screenshot".equals(setting)) {
			mValue = mContext.getString(R.string.screen_shoot);
		} else if ("back".equals(setting)) {
			mValue = mContext.getString(R.string.return_action);
		} else if ("silent".equals(setting)) {
			mValue = mContext.getString(R.string.silent);
		} else if ("notification".equals(setting)) {
			mValue = mContext.getString(R.string.notification);
		} else if ("qrcode".equals(setting)) {
			mValue = mContext.getString(R.string.qrcode);
		} else if ("calculator".equals(setting)) {
			mValue = mContext.getString(R.string.calculator);
		} else if ("calendar".equals(setting)) {
			mValue = mContext.getString(R.string.calendar);
		} else if ("call".equals(setting)) {
			mValue = mContext.getString(R.string.phone_call);
		} else if ("sms".equals(setting)) {
			mValue = mContext.getString(R.string.text_sms);
		} else if ("none".equals(setting)) {
			// For "none" and any unknown or null key, the label is hidden and the none_panel text
			// is returned, so callers still get a non-null string.
			tv.setVisibility(View.INVISIBLE);
			mValue = mContext.getString(R.string.none_panel);
		} else {
			tv.setVisibility(View.INVISIBLE);
			mValue = mContext.getString(R.string.none_panel);
		}
		return mValue;
	}

	public static void initThirdPanel(final View view, final Context mContext) {
		// Slots are numbered left to right, top to bottom, in a 3×3 grid held as a flat array.
		// Index 4 is the centre.
		ImageView[] thirdImages = new ImageView[9];
		// Sends an analytics event each time the panel is built, not each time a slot is tapped.
		MobclickAgent.onEvent(view.getContext(), "favor_hit");
		SimpleDraweeView thirdImageView1 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick1);
		SimpleDraweeView thirdImageView2 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick2);
		SimpleDraweeView thirdImageView3 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick3);
		SimpleDraweeView thirdImageView4 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick4);
		// The fifth slot is a plain ImageView rather than a SimpleDraweeView; the loop below gives
		// it no click handlers.
		ImageView thirdImageView5 = (ImageView) view
				.findViewById(R.id.ivThirdQuick5);
		SimpleDraweeView thirdImageView6 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick6);
		SimpleDraweeView thirdImageView7 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick7);
		SimpleDraweeView thirdImageView8 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick8);
		SimpleDraweeView thirdImageView9 = (SimpleDraweeView) view
				.findViewById(R.id.ivThirdQuick9);
		thirdImages[0] = thirdImageView1;
		thirdImages[1] = thirdImageView2;
		thirdImages[2] = thirdImageView3;
		thirdImages[3] = thirdImageView4;
		thirdImages[4] = thirdImageView5;
		thirdImages[5] = thirdImageView6;
		thirdImages[6] = thirdImageView7;
		thirdImages[7] = thirdImageView8;
		thirdImages[8] = thirdImageView9;
		for (int i = 0; i < thirdImages.length; i++) {
			// Skips the centre slot, so only the eight outer slots respond to tap and long press.
			if (i != 4) {
				thirdImages[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The slot number comes from the view's tag, not from the loop index. A
						// tag that is not a numeric string throws NumberFormatException, and a
						// null tag throws NullPointerException. The preference key is "third_item"
						// plus this number.
						int position = Integer.parseInt(v.getTag().toString());
						String packagename = Utils.getPreferences(mContext,
								"third_item" + position);
						// If checkBrowser rejects the saved package name, which includes an empty
						// slot, the picker opens for this slot. Otherwise the saved app is
						// launched.
						if (!AppInfoController.checkBrowser(mContext,
								packagename)) {
							chooseAppDialog(mContext, position, (ImageView) v);
						} else {
							AppInfoController.openApp(mContext, packagename);
						}
					}
				});
				thirdImages[i]
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// A long press on a filled slot clears its saved package and
								// restores the empty-slot icon. On an empty slot it does nothing.
								int item = Integer.parseInt(v.getTag()
										.toString());
								String packagename = Utils
										.getPreferences(
												mContext,
												"third_item"
														+ item);
								if (!StringUtils.isEmpty(packagename)) {
									Utils.setPreferences(
											mContext,
											"third_item"
													+ item, "");
									((ImageView) v).setImageResource(R.drawable.ic_favor_selector);
								}
								// Returning true consumes the long press, so the click listener
								// does not also fire and open the picker right after the slot is
								// cleared.
								return true;
							}
						});
			}
		}

		// Preference keys are 1-based (third_item1..third_item9) and map to array index i - 1.
		// Click handlers read the slot number from the tag, so those tags must use the same 1..9
		// numbering for saved picks to show in the right slot. The centre key is read here too,
		// even though that slot has no handlers.
		for (int i = 1; i < 10; i++) {
			String packagename = Utils.getPreferences(mContext,
					"third_item" + i);
			if (!StringUtils.isEmpty(packagename)) {
				AppInfo appInfo = AppInfoController.findApp(mContext,
						packagename);
				// If the saved package is no longer found, the slot keeps its layout icon. The
				// preference is left in place and is not cleared here.
				if (appInfo != null) {
					thirdImages[i - 1].setImageDrawable(appInfo.getAppIcon());
				}
			}
		}
	}

	/**
	 * 回调值
	 * 
	 * @param valueChangeListener
	 */
	public void setOnValueChangeListener(
			OnValueChangeListener valueChangeListener) {
		// An instance method that writes the static field. Every MenuView instance and both picker
		// dialogs share the value.
		MenuView.valueChangeListener = valueChangeListener;
	}

	public interface OnValueChangeListener {
		/**
		 * Called with the app the user picked in the public picker dialog; it is never called with
		 * null.
		 */
		void onValueChange(AppInfo appInfo);
	}

	/**
	 * 选择App
	 * 
	 * @param mContext
	 * @param valueChangeListener
	 */
	public static void chooseAppDialog(final Context mContext,
			final OnValueChangeListener valueChangeListener) {
		// This variant reports the pick through the given listener instead of saving it. It uses
		// TYPE_APPLICATION, so its context must be able to host an ordinary application window.
		final Dialog dialog = new Dialog(mContext, R.style.mystyle5);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.taskmanager, null);
		final GridView dateCustomGrid = (GridView) view
				.findViewById(R.id.dateCustomGrid);
		final EditText searchEditText = (EditText) view
				.findViewById(R.id.searchEditText);
		// Enables text filtering on the grid; the search box drives the adapter's Filter directly
		// in the watcher below.
		dateCustomGrid.setTextFilterEnabled(true);

		final ImageButton closeBtn = (ImageButton) view
				.findViewById(R.id.closeBtn);
		final ProgressWheel default_load = (ProgressWheel) view
				.findViewById(R.id.default_load);
		// Path used when the adapter itself reports a tap. It forwards a non-null app to the
		// listener and always dismisses, so a null app just closes the dialog.
		BrowseApplicationInfoAdapter.OnItemClickBackListener onItemClickBackListener = new BrowseApplicationInfoAdapter.OnItemClickBackListener() {
			@Override
			public void onItemListener(AppInfo appInfo) {
				if (null != appInfo) {
					// This is the method parameter, not the static field of the same name. A null
					// listener passed in throws NullPointerException when an app is picked.
					valueChangeListener.onValueChange(appInfo);
				}
				dialog.dismiss();
			}
		};
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final BrowseApplicationInfoAdapter applicationInfoAdapter = new BrowseApplicationInfoAdapter(
				mContext, 1, onItemClickBackListener);
		dateCustomGrid.setAdapter(applicationInfoAdapter);
		dialog.setContentView(view);
		// Every edit refilters the adapter. Clearing the box sends an empty constraint so the full
		// list comes back.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence newText, int start,
					int before, int count) {
				if (TextUtils.isEmpty(newText)) {
					applicationInfoAdapter.getFilter().filter("");
				} else {
					applicationInfoAdapter.getFilter().filter(newText);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A second path for the same pick, through the grid's own item click. It behaves the same
		// as the adapter callback: forward a non-null app, then dismiss.
		dateCustomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo appInfo = (AppInfo) parent
						.getItemAtPosition(position);
				if (null != appInfo) {
					valueChangeListener.onValueChange(appInfo);
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_APPLICATION);
		// Dismissing clears the static field, not the parameter. A listener registered with
		// setOnValueChangeListener is therefore dropped whenever any picker closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				MenuView.valueChangeListener = null;
			}
		});
		dialog.show();

		// The app list loads only after show(), so the progress wheel in the dialog is already on
		// screen while UpdateAppInfoAsyncTask runs.
		AsyncTaskExecutor.DEFAULT_EXECUTOR
				.execute(new UpdateAppInfoAsyncTask(mContext, default_load,
						applicationInfoAdapter));
	}

	/**
	 * Slot variant used by the favourites grid. A pick is saved under "third_item" plus the slot
	 * number and its icon is applied to the given ImageView immediately, so the panel updates
	 * without a reload.
	 */
	private static void chooseAppDialog(final Context mContext,
			final int slot, final ImageView imageView) {
		final Dialog dialog = new Dialog(mContext, R.style.mystyle5);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.taskmanager, null);
		final GridView dateCustomGrid = (GridView) view
				.findViewById(R.id.dateCustomGrid);
		final EditText searchEditText = (EditText) view
				.findViewById(R.id.searchEditText);
		dateCustomGrid.setTextFilterEnabled(true);

		final ImageButton closeBtn = (ImageButton) view
				.findViewById(R.id.closeBtn);
		final ProgressWheel default_load = (ProgressWheel) view
				.findViewById(R.id.default_load);
		BrowseApplicationInfoAdapter.OnItemClickBackListener onItemClickBackListener = new BrowseApplicationInfoAdapter.OnItemClickBackListener() {
			@Override
			public void onItemListener(AppInfo appInfo) {
				// A null app leaves the slot and its preference unchanged; the dialog still
				// closes.
				if (null != appInfo) {
					Utils.setPreferences(mContext,
							"third_item" + slot,
							appInfo.getPkgName());
					imageView.setImageDrawable(appInfo.getAppIcon());
				}
				// The adapter-callback path clears the search text before dismissing. The grid
				// item-click path below does not.
				searchEditText.setText("");
				dialog.dismiss();
			}
		};
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final BrowseApplicationInfoAdapter applicationInfoAdapter = new BrowseApplicationInfoAdapter(
				mContext, 1, onItemClickBackListener);
		dateCustomGrid.setAdapter(applicationInfoAdapter);
		dialog.setContentView(view);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence newText, int start,
					int before, int count) {
				if (TextUtils.isEmpty(newText)) {
					applicationInfoAdapter.getFilter().filter("");
				} else {
					applicationInfoAdapter.getFilter().filter(newText);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dateCustomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo appInfo = (AppInfo) parent
						.getItemAtPosition(position);
				if (null != appInfo) {
					// Same save and icon update as the adapter callback, keyed by the same slot
					// number.
					Utils.setPreferences(mContext,
							"third_item" + slot,
							appInfo.getPkgName());
					imageView.setImageDrawable(appInfo.getAppIcon());
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				valueChangeListener = null;
			}
		});
		// Uses the system-alert window type instead of TYPE_APPLICATION, so this picker can be
		// shown from a non-activity context such as the floating panel. On current Android
		// versions that window type also needs the overlay permission.
		dialog.getWindow()
				.setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		AsyncTaskExecutor.DEFAULT_EXECUTOR
				.execute(new UpdateAppInfoAsyncTask(mContext, default_load,
						applicationInfoAdapter));
	}

	/**
	 * Loads the installed-app list off the UI thread. It shows the progress wheel before loading
	 * and hides it when the list is handed to the adapter. The constructor is protected, so only
	 * code in this package or a subclass can create it.
	 */
	public static class UpdateAppInfoAsyncTask extends
			AsyncTask<List<AppInfo>, IOException> {
		private ProgressWheel default_load;
		private BrowseApplicationInfoAdapter applicationInfoAdapter;
		private Context mContext;

		protected UpdateAppInfoAsyncTask(Context mContext,
				ProgressWheel default_load,
				BrowseApplicationInfoAdapter applicationInfoAdapter) {
			this.default_load = default_load;
			this.applicationInfoAdapter = applicationInfoAdapter;
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before the background work, so the spinner is visible even if loading finishes
			// quickly.
			default_load.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<AppInfo> doInBackground() throws IOException {
			List<AppInfo> appsList = null;
			// Cancellation is checked only before loading starts; a cancelled task returns null.
			if (!isCancelled()) {
				appsList = Utils.getApp(mContext);
			}
			return appsList;
		}

		@Override
		protected void onSuccess(List<AppInfo> result) {
			// Hides the spinner, then hands over the list. If the task was cancelled before it
			// started loading, the list passed here is null.
			default_load.setVisibility(View.GONE);
			applicationInfoAdapter.setDataForLoad(result);
		}

		@Override
		protected void onException(IOException e) {

		}
	}
}
