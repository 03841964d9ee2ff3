/*
 * newInstance puts the URL into the arguments; onCreateView reads it into imageUrl and shows the
 * picture in a SimpleDraweeView. The button then calls setWallpaper. That method downloads on a
 * ThreadPool worker and posts the outcome through a main-looper Handler, so the toast appears on
 * the UI thread. Creating the fragment without newInstance leaves getArguments() null.
 */
package com.tellaza.quicktouch.fragment.wapper;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one wallpaper picture with a button that makes it the device wallpaper; a dialog, or a
 * page when added to a container (OnlineWapperViewPagerFragment).
 */
public class SetWallpaperDialogFragment extends DialogFragment {

	private String imageUrl;

	public static SetWallpaperDialogFragment newInstance(String imageUrl) {
		SetWallpaperDialogFragment fragment = new SetWallpaperDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", imageUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageUrl = getArguments().getString("imageUrl");
		View view = inflater.inflate(R.layout.dialog_set_wallpaper, container, false);
		SimpleDraweeView wallpaperIv = (SimpleDraweeView) view.findViewById(R.id.wallpaperIv);
		wallpaperIv.setImageURI(Uri.parse(imageUrl));
		view.findViewById(R.id.setWallpaperBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaper();
			}
		});
		return view;
	}

	/**
	 * Downloads the picture on the shared ThreadPool into the WallpaperManager, then toasts the outcome.
	 */
	private void setWallpaper() {
		// The application context and a local copy of the URL are captured, so the worker does not
		// go back to the fragment, which may be detached by the time the download ends.
		final Context context = getActivity().getApplicationContext();
		final String url = imageUrl;
		// A Toast needs a looper thread, and the worker thread has none, so the result is posted
		// to the main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPool.getIntance().execute(new Runnable() {
			@Override
			public void run() {
				boolean done;
				try {
					InputStream in = new URL(url).openStream();
					try {
						WallpaperManager.getInstance(context).setStream(in);
					} finally {
						// The stream is closed even when setStream throws; the IOException from
						// either call then ends up in the catch below.
						in.close();
					}
					done = true;
				} catch (IOException e) {
					done = false;
				}
				// The message id is picked on the worker and kept final so the posted Runnable can
				// read it.
				final int message = done ? R.string.wallpaper_set_done : R.string.wallpaper_set_failed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
