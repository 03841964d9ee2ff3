package com.tellaza.quicktouch;

import android.app.Application;
import android.content.Context;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.airsigengmulti.ASEngine.ASEngineParameters;
import com.draterex.android_sdk.ToastUtil;
import com.draterex.utils.EventLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tellaza.quicktouch.draterex.Constant;

/**
 * The application: initialises Fresco, the image loader, the toast helper, the event logger and
 * the gesture engine once, before any screen or service uses them.
 */
public class QuickTouchApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Java-heap memory chunks and no native code: Java decoding, no native libraries needed.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build();
		Fresco.initialize(this, config);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ToastUtil.init(this);
		EventLogger.init(this);
		ASEngine.initSharedInstance(this, Constant.CUSTOM_KEY, Constant.CUSTOM_DB_LOCATION,
				getEngineParameters());
	}

	/**
	 * The engine preset for the mode stored under Constant.SPREF_KEY_MODE (CONTROL when unset).
	 */
	private ASEngineParameters getEngineParameters() {
		int mode = getSharedPreferences("SHARED_PREFERENCE_SETTINGS", Context.MODE_PRIVATE)
				.getInt(Constant.SPREF_KEY_MODE, Constant.SPREF_VAL_MODE_DEFAULT);
		if (mode == Constant.SPREF_VAL_MODE_HIGH_SECURE) {
			return ASEngineParameters.High_Security;
		} else if (mode == Constant.SPREF_VAL_MODE_NORMAL) {
			return ASEngineParameters.Default;
		}
		return ASEngineParameters.Unlock;
	}
}
