// Small working replacement for the AnimatedGifImageView library (com.abhi.gif.lib), written from this
// project's callers; only the members the project calls.
package com.abhi.gif.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageView playing GIF raw resources: one GIF looped (setAnimatedGif), or a list of objects shown in
 * turn and over again (addAnimatedObject), each for its duration (a GIF without one: its own length).
 * Where android.graphics.Movie cannot decode the GIF, its first frame is shown as a still.
 */
public class AnimatedGifImageView extends ImageView {

	/**
	 * One entry of the sequence: a GIF raw resource, or (no GIF) a pause, shown for duration ms. Callers
	 * set text only empty, so no text is drawn.
	 */
	public static class AnimatedObject {
		public int animResId;
		public String text;
		public int duration;
	}

	public enum TYPE {
		FIT_CENTER
	}

	/** How long an entry with neither its own duration nor a known GIF length stays. */
	private static final int DEFAULT_DURATION = 1000;

	private final List<AnimatedObject> objects = new ArrayList<AnimatedObject>();
	private int current;
	private Movie movie;
	private long movieStart;
	/** How long the current entry stays when there is a sequence. */
	private int shownFor;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % objects.size());
		}
	};

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Shows this GIF alone, looping. */
	public void setAnimatedGif(int rawResId, TYPE type) {
		AnimatedObject object = new AnimatedObject();
		object.animResId = rawResId;
		objects.clear();
		objects.add(object);
		show(0);
	}

	/** Appends an entry to the sequence; the first one starts it. The float is not used (callers pass 0). */
	public void addAnimatedObject(AnimatedObject object, TYPE type, float unused) {
		objects.add(object);
		if (objects.size() == 1) {
			show(0);
		} else if (objects.size() == 2) {
			// The first entry was shown alone so far: from now on the sequence moves on.
			postDelayed(next, shownFor);
		}
	}

	private void show(int index) {
		removeCallbacks(next);
		current = index;
		AnimatedObject object = objects.get(index);
		movie = null;
		setImageDrawable(null);
		int length = 0;
		if (object.animResId != 0) {
			decode(object.animResId);
			if (movie != null) {
				length = movie.duration();
				movieStart = SystemClock.uptimeMillis();
			}
		}
		invalidate();
		shownFor = object.duration > 0 ? object.duration : length > 0 ? length : DEFAULT_DURATION;
		if (objects.size() > 1) {
			postDelayed(next, shownFor);
		}
	}

	/** Decodes the raw GIF as a Movie, or when that fails shows its first frame as a bitmap. */
	private void decode(int rawResId) {
		try (InputStream in = getResources().openRawResource(rawResId)) {
			movie = Movie.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (movie == null) {
			try (InputStream in = getResources().openRawResource(rawResId)) {
				setImageBitmap(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(next);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			int length = movie.duration();
			movie.setTime(length > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % length) : 0);
			float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			canvas.save();
			canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
			canvas.scale(scale, scale);
			movie.draw(canvas, 0, 0);
			canvas.restore();
			postInvalidateOnAnimation();
		}
	}
}
