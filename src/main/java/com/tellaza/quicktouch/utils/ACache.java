package com.tellaza.quicktouch.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small string cache kept as one file a key under the app's cache directory / cacheName.
 */
public class ACache {
	private static final Object LOCK = new Object();
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx, String cacheName) {
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	private File fileOf(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * Stores value under key (UTF-8), replacing any earlier value.
	 */
	public void put(String key, String value) {
		synchronized (LOCK) {
			cacheDir.mkdirs();
			try {
				OutputStream out = new FileOutputStream(fileOf(key));
				try {
					out.write(value.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The value stored under key, or null when there is none.
	 */
	public String getAsString(String key) {
		synchronized (LOCK) {
			File file = fileOf(key);
			if (!file.exists()) {
				return null;
			}
			try {
				InputStream in = new FileInputStream(file);
				try {
					byte[] data = new byte[(int) file.length()];
					new DataInputStream(in).readFully(data);
					return new String(data, "UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
