package com.minodex.manaketab;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bookstore.BookstoreServer;

import static com.minodex.manaketab.activity.ShellTests.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the host's part. It starts the bookstore server replacement,
 * launches the manifest's launcher activity, lets its delays pass and follows every activity the
 * app starts, printing each screen's visible text and writing its screenshot to target/screens/.
 * Not part of the test run; started with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// The server starts before the launch so the app's first requests get an answer.
		BookstoreServer.start();
		// The launcher activity is read from the manifest, not hard-coded.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		File screens = new File("target/screens");
		screens.mkdirs();
		// At most ten screens are shown. The loop stops early when an activity starts no other.
		for (int screen = 1; activity != null && screen <= 10; screen++) {
			// lets the app's delays pass, then waits for the next screen (10 s at most)
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			// An effectively final copy for the lambda, since activity is reassigned below.
			Activity shown = activity;
			settle(() -> shadowOf(shown).peekNextStartedActivity() != null);
			show(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
			// getNextStartedActivity consumes the intent, unlike the peek above.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getName() + " (" + png + ")");
		printText(root);
		// Before layout the root can measure 0×0, and createBitmap throws for a zero size, so
		// 480×800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void printText(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
