package com.selnezo.gcs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (README command 3), not part of the test run: prints the
 * foreground screen and saves a screenshot of it under target/, first the splash, then what
 * follows it two seconds later.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.selnezo.gcs", StartActivity.class.getName());
		// setup() runs create, start and resume, and makes the window visible.
		Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		// Runs only the tasks due now, so the first capture shows the splash.
		shadowOf(Looper.getMainLooper()).idle();
		show(activity, "start");
		// Moves the paused main looper clock three seconds, past the splash delay, so delayed
		// tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		show(activity, "start-after-splash");
	}

	private static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Real pixels come from draw() only because the class uses the NATIVE graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must already exist for the
		// stream to open.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("foreground: " + activity.getClass().getName() + " -> " + file.getPath());
	}
}
