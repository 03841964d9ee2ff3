/*
 * Accessibility service that, on releases before Android 4.3, turns each non-ongoing notification
 * into an in-app banner. onAccessibilityEvent filters notification events and hands the
 * Notification and its package name to a Handler. The Handler's handleMessage pulls title and body
 * text out of the notification's RemoteViews through getText and shows an AchievementUnlocked
 * banner; tapping the banner fires the notification's content intent. A static instance, set once
 * the service connects and cleared on destroy, lets other code call doBackKeyAction. Key-up events
 * are swallowed, while other key actions go to the default handling.
 */
package com.tellaza.quicktouch.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.AchievementUnlocked;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements TextToSpeech.OnInitListener {
    public static final String LOG_TAG = "onAccessibilityEvent";
    /**
     * The what code of the only message the monitor handler acts on; any other code falls through
     * to the default no-op.
     */
    private static final int EVENT_SHOW_NOTIFY = 0x1;

    @Override
    public void onServiceConnected() {
        Log.d("onServiceConnected", "onServiceConnected");

        // Replaces the service configuration at connect time with all event types, spoken feedback
        // and no throttling between events (notificationTimeout 0).
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Set the type of events that this service wants to listen to.  Others
        // won't be passed to this service.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;

        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;

        info.flags = AccessibilityServiceInfo.DEFAULT;

        info.notificationTimeout = 0;

        this.setServiceInfo(info);

        // Published after configuration; getInstance returns null until this runs and again after
        // onDestroy.
        instance = this;
    }

    private static MyAccessibilityService instance = null;

    public static MyAccessibilityService getInstance() {
        return instance;
    }

    // handler for backkeyevent
    public void doBackKeyAction() {
        Log.d(LOG_TAG, "doBackKeyAction");
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType;
        try {
            // for some rom, event.getSource() will throw exception
            event.getSource();
            eventType = event.getEventType();
        } catch (Exception e) {
            // Events that fail the probe are dropped without logging.
            return;
        }
        try {
            switch (eventType) {
                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                    // Only releases before API 18 take this path; on newer ones every event is
                    // ignored, since the switch has no other case.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        boolean isNotifyDisplay = Utils.getBooleanPreferences(this, "NotifyDisplay", true);
                        if (isNotifyDisplay) {
                            // For notification events getParcelableData carries the posted
                            // Notification, or null.
                            Notification notification = (Notification) event.getParcelableData();

                            // Ongoing notifications are skipped, so persistent entries do not
                            // raise a banner on every update.
                            if(notification != null && ((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0)) {
                                // The work is posted to the handler instead of done inline, so the
                                // banner is built on the handler's looper thread; objs[0] is the
                                // Notification and objs[1] the package name.
                                Message msg = mMonitorHandler.obtainMessage(EVENT_SHOW_NOTIFY);
                                Object[] objs = new Object[]{notification, event.getPackageName()};
                                msg.obj = objs;
                                mMonitorHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Created as a field with no Looper argument, so it binds to the looper of the thread
     * constructing the service, which for a service is the main thread.
     */
    private Handler mMonitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SHOW_NOTIFY:
                    Object[] objs = (Object[]) msg.obj;
                    final Notification notification = (Notification) objs[0];
                    List notificationContent = null;
                    try {
                        // getText itself returns null on a reflection failure; either way
                        // notificationContent stays null and no banner is shown.
                        notificationContent = getText(notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String body = null;

                    if (notificationContent != null) {
                        // The second extracted string is the body; e.g. ["Alice", "See you at 5"]
                        // gives title Alice and body See you at 5.
                        if (notificationContent.size() > 1) {
                            body = (String) notificationContent.get(1);
                        }
                        if (body == null) {
                            // String.valueOf on a null tickerText yields the text "null", which
                            // the check below treats as no body.
                            body = String.valueOf(notification.tickerText);
                        }
                        if (notificationContent.size() == 0) {
                            // With no extracted strings the ticker text also becomes the title, so
                            // index 0 exists below.
                            notificationContent.add(body);
                        }

                        if (body == null || body.equals("null")) {
                            break;
                        }

                        // The duration preference is in seconds (default 4) and is turned into
                        // milliseconds for setDuration.
                        int NotifyDuration = Utils.getIntPreferences(MyAccessibilityService.this, "NotifyDuration", 4);
                        boolean NotifyBottom = Utils.getBooleanPreferences(MyAccessibilityService.this, "NotifyBottom", false);
                        boolean NotifyRounded = Utils.getBooleanPreferences(MyAccessibilityService.this, "NotifyRounded", false);
                        String title = (String) notificationContent.get(0);
                        // An empty title produces no banner at all.
                        if (!TextUtils.isEmpty(title)) {
                            PackageManager pm = getPackageManager();
                            Drawable mDrawable = null;
                            try {
                                // If the package is not found the icon stays null and the banner
                                // is built with a null icon.
                                mDrawable = pm.getApplicationIcon(objs[1].toString());
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            final AchievementUnlocked toast = new AchievementUnlocked(MyAccessibilityService.this)
                                    .setTitle(TextUtils.isEmpty(title) ? "" : title)
                                    .setSubTitle(TextUtils.isEmpty(body) ? "" : body)
                                    .setBackgroundColor(Color.parseColor(Utils.notifyColorPackage(objs[1].toString())))
                                    .setTitleColor(Color.WHITE)
                                    .setIcon(mDrawable)
                                    .setDuration(NotifyDuration * 1000)
                                    .alignTop(!NotifyBottom)
                                    .isLarge(false)
                                    .isRounded(NotifyRounded)
                                    .build();

                            toast.setAchievementListener(new AchievementUnlocked.achievementListener() {
                                @Override
                                public void onAchievementShrinking(AchievementUnlocked achievementUnlocked, boolean flag) {

                                }

                                @Override
                                public void onAchievementExpanding(AchievementUnlocked achievementUnlocked, boolean flag) {

                                }

                                @Override
                                public void onAchievementBeingDestroyed(AchievementUnlocked achievementUnlocked, boolean flag) {

                                }

                                @Override
                                public void onAchievementBeingCreated(AchievementUnlocked achievementUnlocked, boolean flag) {

                                }

                                @Override
                                public void onAchievementClicked(AchievementUnlocked achievementUnlocked, boolean flag) {
                                    Intent fillInIntent = new Intent();
                                    // Tapping the banner fires the original notification's content
                                    // intent as if the notification itself were tapped; the empty
                                    // fill-in intent adds no extras.
                                    PendingIntent pendingIntent = notification.contentIntent;
                                    if (pendingIntent != null) {
                                        try {
                                            pendingIntent.send(MyAccessibilityService.this, 0, fillInIntent);
                                        } catch (PendingIntent.CanceledException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            toast.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 从notification中获取文本
     *
     * @param n Notification
     * @return 文本列表，读取失败时为null
     */
    @SuppressWarnings("unchecked")
    private static List<String> getText(Notification n) {
        /** 得到Notification中notification.contentView */
        RemoteViews views = n.contentView;
        // Reads the private mActions list of the content RemoteViews and replays each action
        // through a Parcel to recover setText arguments in action order; strings are trimmed and
        // duplicates dropped, so ["Alice", "Alice", "Hi"] becomes ["Alice", "Hi"].
        List<String> text = new ArrayList<String>();

        try {
            // A null contentView makes this getClass call throw, which the catch turns into a null
            // result, as does a missing field.
            Field field = views.getClass().getDeclaredField("mActions");

            field.setAccessible(true);

            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
                    .get(views);
            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                // Writing the action and rewinding to position 0 lets its fields be read back in
                // the order writeToParcel wrote them.
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // The tag tells which type of action it is (2 is ReflectionAction)
                int tag = parcel.readInt();
                if (tag != 2)
                    continue;

                // View ID
                parcel.readInt();

                // Only the method name is matched, not the view ID, so text from every view
                // calling setText is collected.
                String methodName = parcel.readString();
                if (null == methodName) {
                    continue;
                }

                // Save strings
                else if (methodName.equals("setText")) {
                    // Parameter type
                    parcel.readInt();

                    // Store the actual string
                    String t = TextUtils.CHAR_SEQUENCE_CREATOR
                            .createFromParcel(parcel).toString().trim();
                    if (!text.contains(t)) {
                        text.add(t);
                    }
                }
                parcel.recycle();
            }
        } catch (Exception e) {
            // Any failure discards the strings gathered so far and returns null.
            text = null;
        }

        return text;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the static reference stops getInstance from handing out a destroyed service.
        instance = null;
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        boolean result = true;
        // Every key-up is consumed by returning true, not only the volume keys; other actions get
        // the default handling.
        if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Log.d("Hello", "KeyUp");

            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Log.d("Hello", "KeyDown");

            }
        } else {
            result = super.onKeyEvent(event);
        }

        return result;
    }

    
}
