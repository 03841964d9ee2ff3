/*
 * Hosts a settings screen for the app's notification banner and for the system access it needs. A
 * toggle shows whether access is granted: on API 18 and up that means the app is in the
 * notification-listener list, and on API 16–17 it means the app's accessibility service is
 * enabled. The toggle is refreshed on every onResume. Tapping the toggle opens the matching system
 * settings page and, after one second, posts an "access_dialog" event on the EventBus. A dialog
 * edits the banner's duration, placement, display and rounding preferences, a test button shows a
 * sample banner, and the settings icon spins from onViewCreated until onDestroyView.
 */
package com.tellaza.quicktouch.fragment.notify;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.AchievementUnlocked;
import com.tellaza.quicktouch.widget.Slider;
import com.tellaza.quicktouch.widget.materialdialogs.MaterialDialog;
import com.tellaza.quicktouch.widget.togglebutton.ToggleButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

import org.simple.eventbus.EventBus;

public class NotifySettingsFragment extends Fragment{

	private ImageButton backBtn;
	private ImageButton settingsBtn;
	private TextView testBtn;
	/**
	 * Request code used for both system settings pages opened by initNotification.
	 */
	public static final int NOTIFY_REQUEST = 10001;
	/**
	 * Created in onActivityCreated and used only by showNotifyTipDialog, so that delayed post must
	 * not run before the activity is created.
	 */
	private Handler uiHandler;
	private ToggleButton accessToggleButton;
	/** The settings icon's spin, ended with the view. */
	private ValueAnimator rotationAnim;
	private String TAG = NotifySettingsFragment.class.getName();
	
	/**
	 * Key of the secure system setting that holds the enabled notification listeners as flattened
	 * component names joined by ':'.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	
	/**
	 * Result of the last isEnabled check, refreshed on each onResume.
	 */
	private boolean isEnabledNLS = false;

	/**
	 * Fragment 实例化方法
	 */
	public static NotifySettingsFragment newInstance() {
		NotifySettingsFragment fragment = new NotifySettingsFragment();
		// The arguments bundle is empty, so the fragment needs no setup values.
		Bundle b = new Bundle();
		
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.notify_settings, null);

		return contentView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		uiHandler = new Handler();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		settingsBtn = (ImageButton) view.findViewById(R.id.settingsBtn);
		testBtn = (TextView) view.findViewById(R.id.testBtn);
		accessToggleButton = (ToggleButton) view.findViewById(R.id.accessToggleButton);
		// Both directions of the toggle open the system settings page. The displayed state set
		// here is replaced by the real one when onResume runs again after the user comes back.
		accessToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					accessToggleButton.setToggleOff(true);
				} else {
					accessToggleButton.setToggleOn(true);
				}
				initNotification();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		testBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTestAchievementUnlocked();
			}
		});
		
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDurationDialog();
			}
		});
		
		// Starts a spin that restarts itself on every end, one full turn each 1.5 s, until
		// onDestroyView.
		showSettingsAnimation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are removed before cancel because ending the animator would fire
		// onAnimationEnd, which calls showSettingsAnimation and would start a new spin on a view
		// that is being torn down.
		rotationAnim.removeAllListeners();
		rotationAnim.cancel();
	}
	
	private void showNotifyTipDialog(){
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The empty payload is sent under the "access_dialog" tag one second after the
				// call, by which time initNotification has already called startActivityForResult.
				EventBus.getDefault().post("", "access_dialog");
			}
		}, 1000);
	}
	
	private void showSettingsAnimation(){
		// Each call replaces rotationAnim with a fresh animator, so onDestroyView always stops the
		// one that is currently running.
		rotationAnim = ObjectAnimator.ofFloat(settingsBtn, "rotation", 0f, 360f);
		rotationAnim.setDuration(1500);
		rotationAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restart so the settings icon keeps spinning
				showSettingsAnimation();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		rotationAnim.start();
	}

	private void showDurationDialog(){
		// Stored defaults: 4 seconds, top placement, banner shown, square corners.
		final int duration = Utils.getIntPreferences(getActivity(), "NotifyDuration", 4);
		final boolean bottom = Utils.getBooleanPreferences(getActivity(), "NotifyBottom", false);
		final boolean display = Utils.getBooleanPreferences(getActivity(), "NotifyDisplay", true);
		final boolean rounded = Utils.getBooleanPreferences(getActivity(), "NotifyRounded", false);
		
		final View sliderView = View.inflate(getActivity(), R.layout.settings_slider_toggle, null);
		final Slider seekBar = (Slider) sliderView.findViewById(R.id.slider);
		final ToggleButton onOfftoggleButton = (ToggleButton) sliderView.findViewById(R.id.onOfftoggleButton);
		ToggleButton toggleButton =  (ToggleButton) sliderView.findViewById(R.id.toggleButton);
		ToggleButton roundToggleButton =  (ToggleButton) sliderView.findViewById(R.id.roundToggleButton);
		if(bottom){
			toggleButton.setToggleOn(true);
		}else{
			toggleButton.setToggleOff(true);
		}
		
		if(rounded){
			roundToggleButton.setToggleOn(true);
		}else{
			roundToggleButton.setToggleOff(true);
		}
		
		if(display){
			onOfftoggleButton.setToggleOn(true);
		}else{
			onOfftoggleButton.setToggleOff(true);
		}
		// Each toggle writes its preference the moment it changes. The dialog has only a close
		// button and no confirm step.
		onOfftoggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Utils.setBooleanPreferences(getActivity(), "NotifyDisplay", on);
			}
		});
		
		roundToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Utils.setBooleanPreferences(getActivity(), "NotifyRounded", on);
			}
		});
		
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Utils.setBooleanPreferences(getActivity(), "NotifyBottom", on);
			}
		});
		
		// The slider covers 2 to 60 seconds. A stored value of 4 places the thumb at 4.
		seekBar.setMax(60);
		seekBar.setMin(2);
		seekBar.setValue(duration);
		
		final MaterialDialog md = new MaterialDialog.Builder(getActivity())
				.title(R.string.duration_animation)
				.customView(sliderView, false)
				.negativeText(R.string.close)
				.show();
		md.setTitle(getString(R.string.duration_animation) + ":" + duration + " sec.");
		seekBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {

			@Override
			public void onValueChanged(int value) {
				// For a value of 10 the title reads "<duration title>:10 sec.", and the new value
				// is saved right away as NotifyDuration.
				md.setTitle(getString(R.string.duration_animation) + ":" + value + " sec.");
				Utils.setPreferences(getActivity(), "NotifyDuration", value);
			}
			
			@Override
			public void onTouchChanged(int value) {
				
			}
		});
	}
	
	private void showTestAchievementUnlocked(){
		// Below Honeycomb the test button does nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			int duration = Utils.getIntPreferences(getActivity(), "NotifyDuration", 4);
			boolean bottom = Utils.getBooleanPreferences(getActivity(), "NotifyBottom", false);
			AchievementUnlocked toast = new AchievementUnlocked(getActivity())
										        .setTitle("Test title")
										        .setSubTitle("This is QuickTouch test!!!")
										        .setBackgroundColor(Color.parseColor("#333333"))
										        .setTitleColor(Color.WHITE)
										        .setIcon(getResources().getDrawable(R.drawable.ic_launcher))
										        .setDuration(duration * 1000)
										        .alignTop(!bottom)
										        .isLarge(false)
										        .build();
		
			toast.show();
		}
	}
	
	@SuppressLint("NewApi")
	private boolean isEnabled() {
		
		boolean isEnabled = false;
		
		// Below API 16 neither branch runs and the method returns false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			// Check to see if the NotificationsListener has access to notifications
			
			boolean enabled = false;
			String packageName = getActivity().getPackageName();
			final String flat = Settings.Secure.getString(getActivity().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
			// For example, with "a.b/.S:c.d/.T" and own package "c.d", the second entry unflattens
			// to package c.d and gives true. An empty or null setting leaves the result false.
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName.unflattenFromString(names[i]);
					// Entries that cannot be unflattened give null and are skipped.
					if (cn != null) {
						if (TextUtils.equals(packageName, cn.getPackageName())) {
							enabled = true;
							break;
						}
					}
				}
			}
			
			return enabled;
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			AccessibilityManager accessibilityManager = (AccessibilityManager) 
			        getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
			List<AccessibilityServiceInfo> enabledServices = 
			        accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		
			for (AccessibilityServiceInfo info : enabledServices) {
			    // An enabled service matches only when its id equals the own package followed by
			    // "/.application.MyAccessibilityService".
			    if (info.getId().equals(getActivity().getPackageName() + "/.application.MyAccessibilityService")) {
			        isEnabled = true;
			        break;
			    }
			}
			
			if (!isEnabled) {
				accessibilityManager.getInstalledAccessibilityServiceList();
			}

		}
		
		return isEnabled;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The check runs on every resume, so the toggle reflects any change the user made on the
		// system page.
		isEnabledNLS = isEnabled();

		if(!isEnabledNLS){
			accessToggleButton.setToggleOff(true);
		}else{
			accessToggleButton.setToggleOn(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == NOTIFY_REQUEST) {
			if (resultCode == getActivity().RESULT_OK) {
				// Only RESULT_OK with this request code is logged. The toggle is updated by
				// onResume instead of here.
				Log.i(TAG, "..");
			}
		}
	}
	
	private void initNotification(){
		// API 18 and up opens the notification-listener settings, API 16–17 opens accessibility
		// settings, and older versions open nothing and show no tip.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			showNotifyTipDialog();
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			startActivityForResult(intent, NOTIFY_REQUEST);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			showNotifyTipDialog();
			Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			startActivityForResult(accessibleIntent, NOTIFY_REQUEST);
		}
	}
}
