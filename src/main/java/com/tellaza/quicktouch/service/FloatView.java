/*
 * Manages a draggable floating icon that the service draws over other apps, as a single shared
 * object. Every touch on the icon goes to a GestureDetector and also drives motion-signature
 * capture in ASEngine: recording starts on press, and on release after a drag the captured trace
 * is validated and identified, which can launch an app or place a call. Dragging far enough raises
 * a bottom hide target moved by a Rebound spring, and releasing over it hides the icon and posts a
 * notification. On release the icon is also clamped or docked to a screen edge by a ValueAnimator,
 * and the final position is saved to preferences. Single taps open a menu dialog and double taps
 * run an action chosen in preferences; show() must run before the methods that use the window
 * manager and layout params.
 */
package com.tellaza.quicktouch.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.airsigengmulti.ASEngine.ASAction;
import com.draterex.airsigengmulti.ASEngine.ASError;
import com.draterex.airsigengmulti.ASEngine.OnGetAllActionsResultListener;
import com.draterex.airsigengmulti.ASEngine.OnIdentifySignatureResultListener;
import com.draterex.airsigengmulti.ASEngine.OnValidateSignatureResultListener;
import com.draterex.android_sdk.ToastUtil;
import com.draterex.utils.EventLogger;
import com.tellaza.quicktouch.QuickTouchActivity;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.controller.AppInfoController;
import com.tellaza.quicktouch.fragment.FloatViewDialogFragment;
import com.tellaza.quicktouch.utils.DisplayUtil;
import com.tellaza.quicktouch.utils.EventHandler;
import com.tellaza.quicktouch.utils.RegexUtils;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.interpolator.BackEaseOut;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FloatView {
	/**
	 * Single shared instance; destoryFloatView clears it so the next getIntance builds a fresh
	 * one.
	 */
	private static FloatView instance;
	private static final String TAG = "FloatView";

	private boolean mbMoved;
	private int statusBarHeight = 0;
	private boolean mbExpanded;//弹出窗口前的组件是否打开
	/**
	 * Window params of the icon; x and y are its top-left offset in pixels, changed by dragging,
	 * snapping and rotation, and saved as the "position" preference.
	 */
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Window params of the hide target; with CENTER|BOTTOM gravity, x shifts it from the centre
	 * and y lifts it from the bottom edge.
	 */
	private WindowManager.LayoutParams layoutBottomParams;
	private WindowManager mWindowManager;
	private ViewGroup floatView;

	private ViewGroup floatHideView;// 隐藏视图
	private ImageView hideIv;// 隐藏图片
	private ImageView hideBgIv;// 隐藏背景阴影图片

	/**
	 * Height in pixels the hide target springs up to above the bottom edge; its negative is the
	 * starting offset below the edge.
	 */
	private float totalY = 150;
	private GestureDetector gestureDetector;
	private SimpleDraweeView floatIv;
	/**
	 * Icon edge in pixels, taken from the "icon_size" preference with R.dimen.view_size as the
	 * fallback; the icon is square.
	 */
	private int viewSize;
	private int layoutSize;
	/**
	 * Screen size in pixels, read in show() and swapped on rotation; all edge clamping and docking
	 * use these values.
	 */
	private int width;
	private int height;
	/**
	 * Saved position loaded in show(); stays 0,0 when no position is stored.
	 */
	private float x, y;
	private int[] mPos = { 0, 0 };
	/**
	 * Set by onDoubleTap, which fires during the second press, so the ACTION_UP that follows skips
	 * identification and snapping; that same ACTION_UP clears it.
	 */
	private boolean mDoublePressed;
	/**
	 * Current edge-snap animation, cancelled when a new drag starts or when the icon is destroyed.
	 */
	private ValueAnimator mSnapAnimator;
	/**
	 * Last raw touch coordinates; rawY decides whether the icon was released past the bottom edge.
	 */
	private float rawX;
	private float rawY;

	private SpringSystem mSpringSystem;
	/**
	 * Spring that moves the hide target; it exists only while the hide target does.
	 */
	private Spring mSpring;

	/**
	 * Copy of the "BottomFlag" preference, taken on each press; while it is true no hide target is
	 * created.
	 */
	private boolean isHide;

	private float mOrigY;

	private static EventHandler eventHandler = null;
	private static boolean isHoneycomb;
	
	// 弹簧加速度/摩擦力
	private static double TENSION = 800;
	/**
	 * updateViewPosition uses TENSION - 600, which is 200, as the softer spring for the hide
	 * target's exit after release.
	 */
	private static double DAMPER = 20;

	private static final int FADE_THRESHOLD = 100;
	/**
	 * Compared with the squared drag offset, so the window starts following once the finger is
	 * about 22.4 px from its press point.
	 */
	private static final int MOVE_THRESHOLD = 500;
	/**
	 * Drag length in pixels from the press point after which the hide target appears.
	 */
	private static final int MOVE_DISTANCE = 40;
	/**
	 * Passed as the drawable level of the hide target image.
	 */
	private static final int FLAG_THRESHOLD_0 = 0;
	private static final int FLAG_THRESHOLD_1 = 1;
	private static final int FLAG_THRESHOLD_2 = 2;
	
	private static int AdNotation = 0;

	/**
	 * Returns the shared instance, creating it on first use together with the static EventHandler
	 * bound to the running service, so the service must already exist. The Honeycomb check is
	 * refreshed on every call.
	 */
	public static FloatView getIntance() {
		isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		if (instance == null) {
			instance = new FloatView();
			eventHandler = new EventHandler(QuickTouchService.getInstance());
		}
		return instance;
	}

	/**
	 * 显示流气泡
	 */
	public void show() {
		// Builds and attaches the icon window only once; later calls do nothing while floatView
		// exists. A live service instance is required.
		Log.d(TAG, "show");
		if (floatView == null) {
			layoutSize = QuickTouchService.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.layout_size);

			statusBarHeight = DisplayUtil
					.getStatusBarHeight(QuickTouchService.getInstance());
			DisplayMetrics dm = QuickTouchService.getInstance().getResources()
					.getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
			viewSize = (int) QuickTouchService.getInstance().getResources()
					.getDimension(R.dimen.view_size);
			// A stored size replaces the dimension value when present.
			viewSize = (int) Utils.getFloatDefaultPreferences(
					QuickTouchService.getInstance(), "icon_size", viewSize);
			gestureDetector = new GestureDetector(
					QuickTouchService.getInstance(), new GestureListener());
			floatView = (ViewGroup) ((LayoutInflater) QuickTouchService
					.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.floatview_item, null, false);
			floatIv = (SimpleDraweeView) floatView.findViewById(R.id.floatIv);
			ViewGroup.LayoutParams lp = floatIv.getLayoutParams();
			lp.width = viewSize;
			lp.height = viewSize;
			floatIv.setLayoutParams(lp);
			// *设置背景
			Utils.setFloatView(QuickTouchService.getInstance(), floatIv);
			updateAlpha();
			// get a reference to WindowManager
			mWindowManager = (WindowManager) QuickTouchService.getInstance()
					.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.getDefaultDisplay().getMetrics(dm);

			// A system alert overlay that never takes focus, so key input still reaches the app
			// underneath. It may extend past the screen edges and shows over the lock screen.
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					PixelFormat.TRANSLUCENT);

			// The position is stored as "x,y"; for example "930,400" restores the icon at x 930
			// and y 400. snap writes this value after every finished animation.
			String position = Utils.getPreferences(
					QuickTouchService.getInstance(), "position");
			if (!StringUtils.isEmpty(position)) {
				String array[] = position.split(",");
				x = Integer.parseInt(array[0]);
				y = Integer.parseInt(array[1]);
			}
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = (int) x;
			layoutParams.y = (int) y;
			layoutParams.dimAmount = 0.2f;

			floatView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector == null) {
						restartService();
					}

					// The detector runs before the switch, so onDown, onSingleTapUp and
					// onDoubleTap have already updated mbExpanded and mDoublePressed by the time
					// the ACTION_UP branch reads them.
					gestureDetector.onTouchEvent(event);
					rawX = event.getRawX();
					rawY = event.getRawY();
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: // down
						//开始录制签名
						if (getActionCount() > 0 ) {
							// Sensor capture starts only when at least one action is trained, and
							// each press begins a new recording.
							ASEngine.getSharedInstance().startRecordingSensor(
									null);
						}
						
						break;
					case MotionEvent.ACTION_MOVE: // move
						
						break;

					case MotionEvent.ACTION_UP: // up

						// 控制位置

						Log.d(TAG, "updateViewPosition");
						// The hide check and edge correction run on every release, before any
						// signature handling.
						updateViewPosition();
						
						Log.d(TAG, mbExpanded + "");
						// Identification runs only after a drag: a plain tap sets mbExpanded in
						// onSingleTapUp and a double tap sets mDoublePressed, and both happen
						// before this branch.
						if (getActionCount() > 0 && !mbExpanded
								&& !mDoublePressed) {
							//识别签名
							final ArrayList<float[]> theSignature = ASEngine
									.getSharedInstance().stopRecordingSensor();
							// 验证签名有效性
							ArrayList<ASError> validateErrors = new ArrayList<ASError>();
							validateErrors
									.add(ASError.TRAINING_INVALID_FEW_WORDS);
							validateErrors
									.add(ASError.TRAINING_INVALID_FEW_WRIST);
							validateErrors
									.add(ASError.TRAINING_INVALID_HOLDING_POSTURE);
							validateErrors
									.add(ASError.TRAINING_INVALID_SHORT_SIGNATURE);
							ASEngine.getSharedInstance().validateSignature(
									theSignature, validateErrors,
									new OnValidateSignatureResultListener(){

										@Override
										public void onResult(ASError asError,
												Map<String, Object> map) {
											// A non-null validation error skips identification and
											// is only logged.
											if (asError == null) {
												Log.d(TAG,"start identify signature");
												// This callback is the only caller of
												// onASEngineResult.
												ASEngine.getSharedInstance().identifySignature(null,
														theSignature, new OnIdentifySignatureResultListener() {
															@Override
															public void onResult(
																	ASAction action, ASError error) {
																onASEngineResult(action, error);
															}
												});
											}else{
												Log.d(TAG,"ASError: " + asError.toString());
												Log.d(TAG,"user is moving icon => do not identify signature");
											}
											
										}

										});

						}
						// Cleared on every release so the next gesture starts without the
						// double-tap flag.
						mDoublePressed = false;
						break;
					default:
						break;
					}
					// Returning true consumes each event, so the rest of the gesture keeps
					// arriving at this listener.
					return true;
				}
			});

			// Prevents adding a view that is already attached to a window.
			if (floatView.getParent() == null) {
				mWindowManager.addView(floatView, layoutParams);
			}
		}
	}
	
	/**
	 * Handles an identified action string of the form kind:value, split on ':'. For
	 * "app:pkg.name", actions[1] is the package; if it has no launch intent, the cannot-open toast
	 * follows the success toast. For "number:..." a call is placed. Any other kind shows only the
	 * success toast. A null action shows the failure toast and logs the engine error when one is
	 * present.
	 */
	private void onASEngineResult(ASAction action, ASError error) {
		if (action != null && action.action != null) {
			showCheckAnimation(true, false);
			Log.d(TAG,action.action);
			JSONObject jsonObject = new JSONObject();
			String[] actions = action.action.split(":");
			if ("app".equals(actions[0])) {
				Intent mIntent = QuickTouchService.getInstance()
						.getPackageManager()
						.getLaunchIntentForPackage(actions[1]);
				if (mIntent == null) {
					showCheckAnimation(false, true);
				} else {
					// NEW_TASK is needed because the activity is started from a service context.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QuickTouchService.getInstance().startActivity(
							mIntent);
					try {
						jsonObject.put("launched_app", actions[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventLogger.logEvent("qt_point_success_launch_app",
							jsonObject);
				}
			} else if ("number".equals(actions[0])) {
				// 发起直接电话功能
				String phone = actions[1];
				// The call is placed only for a number that checkMobileAndPhone accepts. The event
				// is logged in both cases.
				if (RegexUtils.checkMobileAndPhone(phone)) {
					Intent i = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QuickTouchService.getInstance().startActivity(i);
				}
				EventLogger.logEvent("qt_point_success_phone_call", null);
			}
		} else {
			showCheckAnimation(false, false);
			if (error != null) {
				Log.i(TAG, error.message);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("error", error.message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventLogger.logEvent("qt_point_fail", jsonObject);
			}
		}
	}


	/**
	 * 销毁流气泡
	 */
	public void destoryFloatView() {
		// Cancels the snap animator, detaches the icon window and drops the singleton so the next
		// getIntance creates a new object.
		Log.d(TAG, "destoryFloatView");
		if (mSnapAnimator != null) {
			mSnapAnimator.cancel();
			mSnapAnimator = null;
		}
		if (mWindowManager != null) {
			mWindowManager.removeView(floatView);
			mWindowManager = null;
		}
		floatView = null;
		gestureDetector = null;

		instance = null;
	}

	/**
	 * 设置图标
	 */
	public void settingIcon() {
		// Reapplies the icon image from preferences; floatIv exists only after show() has run.
		Utils.setFloatView(QuickTouchService.getInstance(), floatIv);
	}

	/**
	 * 移除气泡 缩小化
	 */
	public void remove() {
		// Detaches the icon window but leaves all fields in place.
		Log.d(TAG, "remove");
		if (mWindowManager != null) {
			mWindowManager.removeView(floatView);
		}
	}

	/**
	 * 隐藏气泡
	 */
	public void hideView() {
		// Hides the icon without detaching it. Sensors stop and the "opentouch" preference is set
		// to 2; showView reverses this.
		Log.d(TAG, "hideView");
		if (floatView != null) {
			if (ASEngine.getSharedInstance() != null) {
				ASEngine.getSharedInstance().stopSensors();
			}
			Log.d("draterex_log", "stopSensors");
			Utils.setPreferences(QuickTouchService.getInstance(), "opentouch",
					2);
			floatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts trained actions with a synchronous query; returns 0 when the engine has no shared
	 * instance.
	 */
	private int getActionCount() {
		int count = 0;
		if (ASEngine.getSharedInstance() != null) {
			count = ASEngine.getSharedInstance().getAllActions().size();
		}
		return count;
	}

	/**
	 * 显示
	 */
	public void showView() {
		// Restarts sensors only if the asynchronous action query returns at least one action. It
		// also dismisses the notification posted when the icon was hidden and re-reads the icon
		// size and image before showing the icon.
		Log.d(TAG, "showView");
		if (floatView != null) {
			
			if (ASEngine.getSharedInstance() != null ) {
				ASEngine.getSharedInstance().getAllActions(new OnGetAllActionsResultListener(){
					@Override
					public void onResult(ArrayList<ASAction> actions,
							ASError error) {
						if (actions.size() > 0) {
							ASEngine.getSharedInstance().startSensors();
							Log.d("draterex_log", "startSensors");
						}
					}
				});
				
			}
			
			Utils.cancleNotify((NotificationManager) QuickTouchService
					.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
			viewSize = (int) Utils.getFloatDefaultPreferences(
					QuickTouchService.getInstance(), "icon_size", viewSize);

			ViewGroup.LayoutParams lp = floatIv.getLayoutParams();
			lp.width = viewSize;
			lp.height = viewSize;
			floatIv.setLayoutParams(lp);
			// *设置背景
			Utils.setFloatView(QuickTouchService.getInstance(), floatIv);

			// The layout is updated before the view is made visible, so the icon reappears at the
			// current params.
			mWindowManager.updateViewLayout(floatView, layoutParams);
			floatView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the icon opacity from the "alpha" preference; does nothing until show() has created the
	 * icon.
	 */
	public void updateAlpha() {
		if (floatIv != null) {
			float alpha = Utils.getFloatPreferences(
					QuickTouchService.getInstance(), "alpha");
			ViewHelper.setAlpha(floatIv, alpha);
		}
	}

	/**
	 * 纠正
	 */
	private void updatePosition() {
		// Clamping mode: each side that is out of bounds starts its own snap. Releasing past two
		// edges, for example x < 0 and y < 0, starts two animators that run together, and
		// mSnapAnimator keeps only the last one.
		if (!mbExpanded && !mDoublePressed) {
			// 超出屏幕边缘时拉回屏幕内
			if (layoutParams.x + viewSize >= width) {
				 // Example with width 1080 and viewSize 150: x 1000 gives 1150 ≥ 1080, so x
				 // animates to 930.
				 snap(layoutParams.x, width - viewSize, 0, 0);
			}
			 
			if (layoutParams.x < 0) {
				 snap(layoutParams.x, 0, 0, 0);
			}
			 
			if (layoutParams.y < 0) {
				 snap(0, 0, layoutParams.y, 0);
			}
			
			
			
			// The bottom check uses the release touch point, not the window y. With height 1920,
			// statusBarHeight 75 and viewSize 150, a release at rawY 1850 (1925 ≥ 1920) moves y to
			// 1695.
			if ((rawY + viewSize / 2) >= height) {
				 snap(0, 0, layoutParams.y, height - statusBarHeight
						- viewSize );
			}

		}
	}

	/**
	 * 泊靠动画 上下左右纠正
	 */
	private void autoMoveByAnimation() {

		// Docking mode: the icon moves to the nearer side, chosen by comparing its left edge with
		// width / 2. A crossed top or bottom edge is clamped in the same animation.
		if (!mbExpanded && !mDoublePressed) {
			// 向右靠
			if (layoutParams.x >= width / 2) {
				// 判断上下边缘 （纵轴）
				if (layoutParams.y < 0) {
					 snap(layoutParams.x, width - viewSize, layoutParams.y, 0);
				} else if ((rawY + viewSize / 2) >= height) {
					 snap(layoutParams.x, width - viewSize, layoutParams.y,
							height - statusBarHeight - viewSize );
				} else {
					 // fromY is 0 here, so snap animates only x and leaves y where the icon was
					 // released.
					 snap(layoutParams.x, width - viewSize, 0, 0);
				}
				// 向左靠
			} else if (layoutParams.x < width / 2) {
				if(layoutParams.y < 0){//小于顶部 top
					snap(layoutParams.x, 0, layoutParams.y , 0);
				} else if((rawY + viewSize / 2) >= height){//大于底部 bottom
					snap(layoutParams.x, 0, layoutParams.y ,
							height - statusBarHeight - viewSize );
				}else{//中间部分
					// When x is non-zero, a fromY of 0 makes snap animate only x; toY is not
					// applied.
					snap(layoutParams.x, 0, 0, layoutParams.y);
				}
			}
		}

	}

	/**
	 * Animates the icon over 600 ms with a BackEaseOut curve. A from value of 0 marks an axis as
	 * unchanged: only x moves when fromY is 0 and fromX is not, only y moves when fromX is 0 and
	 * fromY is not, and otherwise both move. At the end the position is saved as "x,y" for show().
	 */
	@SuppressLint("NewApi")
	private void snap(final int fromX, final int toX, final int fromY,
			final int toY) {
		mSnapAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		mSnapAnimator.setDuration(600);
		BackEaseOut beo = new BackEaseOut();
		beo.getInterpolation(0.1f);
		mSnapAnimator.setInterpolator(beo);
		mSnapAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				// The hardware layer is kept only while the animation runs.
				if (isHoneycomb) {
					floatView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isHoneycomb) {

					floatView.setLayerType(View.LAYER_TYPE_NONE, null);
				}

				if (mSnapAnimator != null) {
					mSnapAnimator.cancel();
					mSnapAnimator = null;
				}

				Utils.setPreferences(QuickTouchService.getInstance(),
						"position", layoutParams.x + "," + layoutParams.y);
			}
		});
		mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Example: snap(-40, 0, 0, 0) at fraction 0.5 sets x to -40 + (int)(0.5 * 40) =
				// -20.
				if (fromX != 0 && fromY == 0) {
					int currX = fromX
							+ (int) (animation.getAnimatedFraction() * (toX - fromX));
					layoutParams.x = currX;
					mWindowManager.updateViewLayout(floatView, layoutParams);
				} else if (fromY != 0 && fromX == 0) {
					int currY = fromY
							+ (int) (animation.getAnimatedFraction() * (toY - fromY));
					layoutParams.y = currY;
					mWindowManager.updateViewLayout(floatView, layoutParams);
				} else {
					int currX = fromX
							+ (int) (animation.getAnimatedFraction() * (toX - fromX));
					int currY = fromY
							+ (int) (animation.getAnimatedFraction() * (toY - fromY));
					layoutParams.x = currX;
					layoutParams.y = currY;
					mWindowManager.updateViewLayout(floatView, layoutParams);
				}
			}
		});
		mSnapAnimator.start();
	}

	/**
	 * 自动动画
	 */
	private void autoMove() {
		while (true) {
			// left
			if (layoutParams.x > 0 || layoutParams.x <= -(width / 2) + 5) {
				break;
			}
			layoutParams.x = layoutParams.x - 5;
			mWindowManager.updateViewLayout(floatView, layoutParams);

		}
		while (true) {
			// right

			if (layoutParams.x <= 0 || layoutParams.x >= width / 2 - 5) {
				break;
			}
			layoutParams.x = layoutParams.x + 5;
			mWindowManager.updateViewLayout(floatView, layoutParams);
		}
	}

	/**
	 * Rescales the position to the new orientation, then swaps width and height so the stored
	 * sizes match it. Example from portrait 1080x1920: y 960 becomes 960*1080/1920 = 540, and x
	 * 500 becomes 1920*500/1080 = 888 by integer division; width then becomes 1920 and height
	 * 1080. Edge correction then runs as it does after a release.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		int tempXPos = layoutParams.x;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.y = layoutParams.y * width / height;
			layoutParams.x = height * tempXPos / width;
			if (height > width) {
				// Swaps the two values using addition and subtraction instead of a temporary.
				height += width;
				width = height - width;
				height -= width;
			}
		} else {
			layoutParams.y = layoutParams.y * width / height;
			layoutParams.x = height * tempXPos / width;
			if (width > height) {
				width += height;
				height = width - height;
				width -= height;
			}
		}
		mWindowManager.updateViewLayout(floatView, layoutParams);
		updateViewPosition();
	}

	/**
	 * 抬起后处理隐藏判断与位置纠正
	 */
	private void updateViewPosition() {

		// If the icon overlaps the hide target, the icon is hidden and a notification is posted;
		// the check is false when no hide target exists.
		if (isTwoViewClose(floatView, floatHideView)) {
			Utils.showNotify(
					(NotificationManager) QuickTouchService.getInstance()
							.getSystemService(Context.NOTIFICATION_SERVICE),
					QuickTouchService.getInstance());
			hideView();
		}

		// A value of 1 in the "aound" preference docks the icon to the nearer side; any other
		// value only pulls it back inside the screen.
		if (Utils.getIntPreferences(QuickTouchService.getInstance(), "aound") == 1) {
			autoMoveByAnimation();
		} else {
			updatePosition();
		}

		// Sends the hide target toward -height/2 with tension 200, so it slides off below the
		// bottom edge after release.
		if (mSpring != null) {
			SpringConfig config = new SpringConfig(TENSION - 600, DAMPER);
			mSpring.setSpringConfig(config);
			mSpring.setEndValue(-height / 2);
		}

	}

	/**
	 * Sets the icon's top by subtracting half the view width from y, which centres it vertically
	 * on y because the icon is square.
	 */
	public void setViewPosition(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y - floatView.getWidth() / 2;
		mWindowManager.updateViewLayout(floatView, layoutParams);
	}

	/**
	 * Gesture callbacks for the icon. They receive every touch from the listener set in show(),
	 * move the window during drags and turn taps into actions.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Window position and raw touch point captured at press; each scroll places the window at
		 * this initial position plus the finger's total offset.
		 */
		private int initialX;
		private int initialY;
		private float initialTouchX;
		private float initialTouchY;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap");
			// Both flags stop signature identification and edge snapping on the release that
			// follows.
			mbExpanded = true;
			mDoublePressed = true;
			mbMoved = false;
			// The "panel_three" preference picks the action: "none", the default, opens
			// QuickTouchActivity; the other values lock the screen, go home, open recent apps,
			// expand notifications or send Back. Unknown values do nothing.
			String tag = Utils.getPreferences(
					QuickTouchService.getInstance(), "panel_three", "none");
			if ("none".equals(tag)) {
				Intent mIntent = new Intent(QuickTouchService.getInstance(),
						QuickTouchActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				QuickTouchService.getInstance().startActivity(mIntent);
			} else if ("lock".equals(tag)) {
				Utils.sleepLauncher(QuickTouchService.getInstance());
			} else if ("home".equals(tag)) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				QuickTouchService.getInstance().startActivity(i);
			} else if ("recentApp".equals(tag)) {
				AppInfoController.openRecentlyApp();
			} else if ("notification".equals(tag)) {
				AppInfoController.openNotify(QuickTouchService.getInstance());
			} else if ("back".equals(tag)) {
				Utils.doKeyAction(QuickTouchService.getInstance(), eventHandler,
						KeyEvent.KEYCODE_BACK);
			}

			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.d(TAG, "onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {

			Log.d(TAG, "onDown");
			// Read on every press so a changed preference applies to the next drag.
			isHide = Utils.getBooleanPreferences(
					QuickTouchService.getInstance(), "BottomFlag", false);

			// Reset so that a drag after this press is treated as a signature on release.
			mbExpanded = false;
			this.initialX = layoutParams.x;
			this.initialY = layoutParams.y;
			this.initialTouchX = e.getRawX();
			this.initialTouchY = e.getRawY();

			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// getDistance uses screen coordinates, as the view follows the finger. Once the move
			// reaches 40 px the hide target is created; createHideWindowView ignores repeat calls
			// while it exists.
			if (getDistance(e1, e2) >= MOVE_DISTANCE) {
				createHideWindowView(FLAG_THRESHOLD_0);
			}
			// 取消动画
			if (mSnapAnimator != null && mSnapAnimator.isRunning()) {
				mSnapAnimator.cancel();
			}

			// Offsets are measured from the press point rather than summed per event, so rounding
			// does not build up. A press at (500,800) with the finger now at (530,760) gives x =
			// initialX + 30 and y = initialY - 40.
			int deltaX = (int) (e2.getRawX() - initialTouchX);
			int deltaY = (int) (e2.getRawY() - initialTouchY);

			layoutParams.x = initialX + deltaX;
			layoutParams.y = initialY + deltaY;

			// 如果有改变位置，就直接刷view
			if (deltaX * deltaX + deltaY * deltaY >= MOVE_THRESHOLD) { 
				// Close to the press point, layoutParams changes but the window is not redrawn
				// until the squared offset reaches 500. Offsets of 20 and 10 give exactly 500 and
				// redraw; 15 and 10 give 325 and do not.
				mWindowManager.updateViewLayout(floatView, layoutParams);

				if (floatHideView != null) {
					// While the icon is in the middle third, the hide target follows it
					// horizontally at one fifth of its offset from the screen centre. Example with
					// width 1080: thirdWidth is 360, x 640 gives +20 and x 440 gives -20. Outside
					// 360..720 the last offset is kept.
					int thirdWidth = width / 3;
					if (layoutParams.x > thirdWidth && layoutParams.x < width - thirdWidth) {
						int mediumVal = layoutParams.x - width / 2;
						if(mediumVal >= 0){
							layoutBottomParams.x = (int) Math.abs(mediumVal*0.2F);
						}else{
							layoutBottomParams.x = -(int) Math.abs(mediumVal*0.2F);
						}
						
					}

					mWindowManager.updateViewLayout(floatHideView,
							layoutBottomParams);
				}

			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap without scrolling marks the gesture as expanded, so the ACTION_UP that follows
			// skips signature identification.
			mbMoved = true;
			mbExpanded = true;
			Log.d(TAG, "onSingleTapUp");
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			mbMoved = false;
			mbExpanded = true;
			// The icon fades out while the menu dialog is open, and the dialog's dismiss listener
			// fades it back in.
			ViewPropertyAnimator.animate(floatIv).setDuration(100).alpha(0)
					.setStartDelay(100).start();
			showContent();
			return super.onSingleTapConfirmed(e);
		}
	}

	private void createHideWindowView(int flag) {
		// Built at most once per drag and suppressed by isHide. The target starts below the bottom
		// edge and snapBottom springs it up.
		if (!isHide && floatHideView == null) {
			floatHideView = (ViewGroup) ((LayoutInflater) QuickTouchService
					.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.floatview_hide_item, null, false);
			// 初始化view控件
			hideIv = (ImageView) floatHideView.findViewById(R.id.hideIv);
			hideBgIv = (ImageView) floatHideView.findViewById(R.id.hideBgIv);
			hideIv.getDrawable().setLevel(flag);
			// hide view 布局参数
			layoutBottomParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					PixelFormat.TRANSLUCENT);
			layoutBottomParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
			layoutBottomParams.y = -(int) (totalY);
			// 将hideview显示到屏幕上
			mWindowManager.addView(floatHideView, layoutBottomParams);

			snapBottom(flag);
		}
	}

	private void showAdmodAds(){
		AdNotation ++; //5 10 ...
		if((AdNotation % 5)==0){
			long lastUpdateTime = Utils.getLongPreferences(QuickTouchService.getInstance(), "last_time", 0L);
			long curryTime = lastUpdateTime + (24 * 60 * 60 * 1000);
			if(curryTime < System.currentTimeMillis()){
				long showAdtime = System.currentTimeMillis();
				Utils.setLongPreferences(QuickTouchService.getInstance(), "last_time", showAdtime);
			}
			AdNotation = 0;
		}
	}

	// 底部阻力效果
	@SuppressLint("NewApi")
	private void snapBottom(final int flag) {

		mOrigY = layoutBottomParams.y;

		// Each hide target gets a fresh spring system. setEndValue(totalY) moves its y toward 150,
		// and each update copies the value into layoutBottomParams.y.
		mSpringSystem = SpringSystem.create();
		mSpring = mSpringSystem.createSpring();
		mSpring.setEndValue(totalY);
		mSpring.addListener(new SpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();

				layoutBottomParams.y = (int) value; // currentY
				if (floatHideView != null && layoutBottomParams != null && mWindowManager != null) {
					mWindowManager.updateViewLayout(floatHideView,
							layoutBottomParams);
				}
			}

			@Override
			public void onSpringAtRest(Spring spring) {
				// When the spring settles, the hide target is removed unless the spring's start
				// value equals totalY; in that case the hide image spins a full turn instead.
				if (spring.getStartValue() != totalY) {
					destoryHideWindowView();
				} else {
					 ViewPropertyAnimator.animate(hideIv).setDuration(500).setStartDelay(100).rotation(360f).start();
				}

			}

			@Override
			public void onSpringActivate(Spring spring) {

			}

			@Override
			public void onSpringEndStateChange(Spring spring) {

			}
		});

		// The full TENSION 800 and DAMPER 20 are used for the entry; updateViewPosition switches
		// to a softer config for the exit.
		SpringConfig config = new SpringConfig(TENSION, DAMPER);
		mSpring.setSpringConfig(config);
	}

	/**
	 * 手势路径显示结果展示
	 * 
	 * @param sucessFlag
	 */
	private void showCheckAnimation(boolean sucessFlag, boolean cantOpen) {
		// sucessFlag chooses the icon, the background and the pass or fail text.
		Log.d(TAG,"superToast");
		// Alert
		ToastUtil
				.setLeftResourceId(sucessFlag ? R.drawable.check_ic_done
						: R.drawable.check_ic_cancel);
		// ToastUtil is configured through static setters, so they must run before showMessage.
		// cantOpen takes priority over the pass/fail text.
		ToastUtil
				.setBackGroundResourceId(sucessFlag ? R.drawable.toast_title_done_bg
						: R.drawable.toast_title_bg);
		if (!cantOpen) {
			ToastUtil.showMessage(QuickTouchService.getInstance().getString(sucessFlag ? R.string.verify_pass
					: R.string.verify_failed));
		} else {
			ToastUtil.showMessage(QuickTouchService.getInstance().getString(R.string.verify_cant_open));
		}

	}

	/**
	 * 销毁隐藏窗口
	 */
	private void destoryHideWindowView() {
		// The spring is destroyed first, so later spring updates stop targeting the hide window.
		if (floatHideView != null) {
			if (mSpring != null) {
				mSpringSystem.removeAllListeners();
				mSpring.destroy();
				mSpringSystem = null;
				mSpring = null;
			}

			if (mWindowManager == null) {
				restartService();
			} else {
				mWindowManager.removeView(floatHideView);
				floatHideView.destroyDrawingCache();
				floatHideView = null;
			}

		}
	}

	/**
	 * Stops and restarts the service with explicit intents; does nothing when no service instance
	 * exists.
	 */
	private void restartService() {
		if (QuickTouchService.getInstance() != null) {
			Intent intent = new Intent(QuickTouchService.getInstance(),
					QuickTouchService.class);
			QuickTouchService.getInstance().stopService(intent);
			QuickTouchService.getInstance().startService(intent);
		}
	}

	/**
	 * 计算距离
	 */
	private float getDistance(MotionEvent e1, MotionEvent e2) {
		// Straight-line distance between the two raw points; for example, offsets of 30 and 40
		// give 50.
		float x = e1.getRawX() - e2.getRawX();
		float y = e1.getRawY() - e2.getRawY();
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 判断两个View在屏幕上是否相交
	 */
	private boolean isTwoViewClose(View view1, View view2) {
		boolean isClose = false;
		if (view1 != null && view2 != null) {
			RectF rect1 = getNormalRect(view1);

			RectF rect2 = getNormalRect(view2);

			// intersect also shrinks rect1 to the overlap area, which has no effect outside
			// because both rects are local.
			isClose = rect1.intersect(rect2);
		}

		return isClose;
	}

	/**
	 * Get rect area of a view.
	 */
	private RectF getNormalRect(View view) {
		int[] location = new int[2];
		// Screen coordinates let the icon and the hide target, which sit in separate windows, be
		// compared in one space.
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
	}

	/**
	 * Opens the menu dialog with the enter and exit style named by the "animation" preference; a
	 * missing or unknown name uses Drop. Opening the menu is logged at most once a day.
	 */
	private void showContent() {
		if (QuickTouchService.getInstance() != null) {
			Dialog dialog = null;
			EventLogger.logEventOncePerDay("qt_float_view_show_content", null);
			String animation = Utils.getPreferences(
					QuickTouchService.getInstance(), "animation", "Drop");
			if ("Drop".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogDrop);
			} else if ("Slide".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogSlide);
			} else if ("Scale".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogScale);
			} else if ("Fly".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogFly);

			} else if ("Zoom".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogZoom);

			} else if ("Push".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogPush);
			} else if ("Fade".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogFade);
			} else if ("Footer".equals(animation)) {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogFooter);
			} else {
				dialog = new FloatViewDialogFragment(
						QuickTouchService.getInstance(), R.style.DialogDrop);
			}
			if (dialog != null && dialog.getWindow() != null) {
				// A dialog built from a service context has no activity window, so its window is
				// given the system alert type so it can be shown.
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						float alpha = Utils.getFloatPreferences(
								QuickTouchService.getInstance(), "alpha");

						ViewPropertyAnimator.animate(floatIv).setDuration(100)
								.alpha(alpha).start();

						mbExpanded = false;
					}
				});
				dialog.show();
			}
		}

	}

	/**
	 * True only when the icon exists and is VISIBLE; hideView sets it to GONE.
	 */
	protected boolean isViewShowing() {

		return floatView != null
				&& floatView.getVisibility() == View.VISIBLE ? true : false;

	}

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLAG_THRESHOLD_0:

				break;
			case FLAG_THRESHOLD_1:

				break;
			case FLAG_THRESHOLD_2:

				break;
			}
		}

	};
}
