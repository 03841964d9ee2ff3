package com.tellaza.quicktouch;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellaza.quicktouch.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stub servers and the launcher screen, prints "started" and the
 * texts it shows, and writes target/screenshot-main.png and target/screenshot-online-icons.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchMain {

	@Test
	public void start() throws Exception {
		StubServers.start();
		QuickTouchActivity activity = TestSupport.start(QuickTouchActivity.class, null);
		View decor = activity.getWindow().getDecorView();
		TestSupport.pump(3000);
		System.out.println("started");
		printTexts(decor);
		shoot(decor, "target/screenshot-main.png");
		((ViewPager) activity.findViewById(R.id.icon_pager)).setCurrentItem(1);
		TestSupport.pump(5000);
		shoot(decor, "target/screenshot-online-icons.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void shoot(View view, String path) throws Exception {
		// Drawn for a while: Fresco fades its pictures in over the frames drawn after they arrive.
		Bitmap bitmap = TestSupport.frames(view, 500);
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + path);
	}
}
