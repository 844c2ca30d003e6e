/*
 * Builds the activity and lets the main looper run long enough for the background update check to
 * post its dialog. It then draws the window, and any showing dialog, into PNG files.
 */
package com.dalrarel.dycalender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: Robolectric, as the host, launches CalendarActivity (the Application comes from the
 * manifest), gives the update check a few seconds, and saves the screen to target/screen.png and
 * a dialog, when one shows, to target/dialog.png. Run with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		for (int i = 0; i < 30; i++) {
			// Thirty rounds of 100 ms: sleeping gives the worker thread time, and idling runs
			// whatever it posted to the main thread.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		save(activity.getWindow().getDecorView(), "target/screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "target/dialog.png");
		}
	}

	private static void save(View view, String path) throws Exception {
		// The bitmap takes the view's laid-out size, so the view must already be measured and laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality 100 has no effect, and the path is relative to the
			// working directory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
