/*
 * Translates shared text in the background and shows the result as a heads-up view. onStart reads
 * the sharedText extra, and postTranslationData sends a GET with the text and the preferred target
 * language. The response handler concatenates the translated and source segments, stores them in a
 * cached history list and shows a heads-up view with settings and dismiss buttons. The requests
 * counter, raised per request and lowered in onFinish, decides when the service stops itself, and
 * onDestroy cancels requests still running.
 */
package com.tellaza.quicktouch.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.SettingsActivity;
import com.tellaza.quicktouch.model.Translation;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.headsUp.HeadsUp;
import com.tellaza.quicktouch.widget.headsUp.HeadsUpManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class TranslationService extends Service {

    private AsyncHttpClient asyncHttpClient;

    /**
     * Heads-up id, starting at 1 and incremented after each use so every translation gets its own
     * id.
     */
    private int code = 1;
    /** Requests on their way; the service stops when the last one finishes. */
    private int requests;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed; the super call
        // invokes onStart, which does the work.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky restart brings no intent and so no text: there is nothing to translate.
        if (intent == null) {
            stopSelf();
            return;
        }
        // A missing sharedText yields an empty string, which is still sent for translation.
        String sharedText = intent.getExtras().getString("sharedText", "");
        postTranslationData(sharedText);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void postTranslationData(String text) {
        asyncHttpClient = new AsyncHttpClient();
        // Counted before the request is sent so that the decrement in onFinish always has a
        // matching increment.
        requests++;
        // The target language comes from the language_code preference, defaulting to en; the
        // source language is left to auto-detection.
        String language_code = Utils.getPreferences(this, "language_code", "en");
        Locale.getDefault().getLanguage();

        RequestParams rp = new RequestParams();
        rp.put("client", "p");
        rp.put("hl", language_code);
        rp.put("sl", "auto");
        rp.put("dt", "t");
        rp.put("q", text);

        asyncHttpClient.setUserAgent("Mozilla/5.0 (Windows NT 6.1; rv:20.0) Gecko/20100101 Firefox/20.0");

        // The request is asynchronous and tied to this service as its context, so rpResult's
        // callbacks arrive later and cancelRequests(this, true) in onDestroy can cancel it.
        asyncHttpClient.get(this, "https://translate.google.cn/translate_a/single?", rp, rpResult);
    }

    private void saveClipChanged(String from, String to, String text, String text_rs) {
        // Resets the stored last-text preference to an empty string before the new entry is saved.
        Utils.setPreferences(this, "PRE_TRANSLATION_LAST_TEXT", "");

        Translation ts = new Translation();
        ts.setFrom_t(from);
        ts.setTo_t(to);
        ts.setText(text);
        ts.setText_ts(text_rs);
        // Stamped in the default time zone as year/month/day-hour:minute:second in 24-hour form.
        ts.setTime(new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date()));

        // The kept translations, newest first, as a fastjson list read by TranslationListFragment.
        ACache aCache = ACache.get(this, "translation_cache");
        // A null result, as for an empty cache, is replaced below by a new list.
        List<Translation> translationList = JSON.parseArray(aCache.getAsString("translation_data"), Translation.class);
        if (translationList == null)
            translationList = new ArrayList<Translation>();
        translationList.add(0, ts);
        // The whole list is rewritten on each save.
        aCache.put("translation_data", JSON.toJSONString(translationList));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncHttpClient != null)
            asyncHttpClient.cancelRequests(this, true);
    }

    AsyncHttpResponseHandler rpResult = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            // 获取默认区域
            Log.i("getLanguage:", Locale.getDefault().getLanguage());
            // Records one analytics event per request as it starts.
            MobclickAgent.onEvent(TranslationService.this, "translation_hit");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the service stops once every
            // request has finished.
            if (--requests == 0)
                stopSelf();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decoded with the platform default charset.
            String result = new String(responseBody);
            Log.i("" + statusCode, result);
            try {
                if (!StringUtils.isEmpty(result)) {

                    String to = Utils.getPreferences(TranslationService.this, "language_code", "en");

                    // The response's first element is an array of segments, each with the
                    // translated text at index 0 and the source at index 1; e.g. [["Hola ","Hello
                    // "],["mundo","world"]] gives "Hola mundo" and "Hello world", joined with no
                    // separator.
                    JSONArray ja_c = JSON.parseArray(result).getJSONArray(0);

                    StringBuffer sourceBuffer = new StringBuffer();
                    StringBuffer translatedBuffer = new StringBuffer();

                    for (int i = 0; i < ja_c.size(); i++) {
                        JSONArray ja_t = ja_c.getJSONArray(i);

                        translatedBuffer.append(ja_t.get(0).toString());
                        sourceBuffer.append(ja_t.get(1).toString());
                    }

                    // The history entry records auto as the source language because detection is
                    // left to the server.
                    saveClipChanged("auto", to, sourceBuffer.toString(), translatedBuffer.toString());

                    showHeadsUpView(translatedBuffer.toString());
                }
            } catch (Exception e) {
                // A response not in this shape is dropped without saving or showing anything;
                // onFinish still runs afterwards and lowers the counter.
                return;
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Stops the service on failure; onFinish is still called afterwards and lowers the
            // counter.
            stopSelf();
        }
    };

    private void showHeadsUpView(final String translation) {
        final Intent mIntent = new Intent(this, SettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
        // brings an existing SettingsActivity forward instead of stacking another.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 11 with FLAG_UPDATE_CURRENT makes every heads-up share one PendingIntent,
        // updated to this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 11, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final HeadsUpManager headsUpManager = HeadsUpManager.getInstant(getApplication());
        View view = View.inflate(TranslationService.this, R.layout.custom_notification, null);
        TextView translationTv = (TextView) view.findViewById(R.id.translationTv);
        ImageButton settingsBtn = (ImageButton) view.findViewById(R.id.settingsBtn);
        Button translationBtn = (Button) view.findViewById(R.id.translationBtn);
        translationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The translation button dismisses the current heads-up through the shared
                // manager.
                headsUpManager.cancel();
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(mIntent);
            }
        });

        translationTv.setText(translation);

        final HeadsUp headsUp = new HeadsUp.Builder(TranslationService.this)
                .setContentTitle(getString(R.string.translation))
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                // 当点击消息时就会启动我们的意图pendingIntent
                .setContentText(translation)
                .buildHeadUp();

        headsUp.setCustomView(view);
        headsUpManager.notify(code++, headsUp);
    }
}
