/*
 * Launches whatever activity the manifest's launch intent names and waits through the splash with
 * TellerTest's helper. It then renders the whole window twice into one bitmap and saves it as a
 * PNG. It asserts nothing; its output is the printed title, the clock label and the picture file.
 */
package com.raldetec.time.teller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the launch intent from the manifest, the activity it
 * names, the splash screen waited out. Prints what the screen shows and writes its picture to
 * target/teller.png. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by name from the intent's component, so the run follows the manifest
		// instead of naming Teller.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		TellerTest.waitForSplash(activity);
		TextView time = (TextView) activity.findViewById(R.id.time_view);
		// The clock sets its label while it draws; a second frame shows the label laid out.
		View window = activity.getWindow().getDecorView();
		// The decor view is drawn rather than just the content, so the picture shows the whole
		// window at the window's own size.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		window.draw(new Canvas(picture));

		System.out.println("Title: " + activity.getTitle());
		// When there is no time_view, as on the unsupported-density notice, the label prints as
		// (no clock).
		System.out.println("Time: " + (time == null ? "(no clock)" : time.getText()));
		try (FileOutputStream out = new FileOutputStream("target/teller.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/teller.png");
	}
}
