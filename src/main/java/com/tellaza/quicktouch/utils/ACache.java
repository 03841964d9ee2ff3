package com.tellaza.quicktouch.utils;

import android.content.Context;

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
			File tmp = new File(cacheDir, fileOf(key).getName() + ".tmp");
			OutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				out.write(value.getBytes("UTF-8"));
				out.close();
				out = null;
				tmp.renameTo(fileOf(key));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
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
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				return new String(data, 0, off, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
