/*
 * Exercises the Teller clock activity under Robolectric: the launcher start with its splash,
 * dragging the minute hand round the dial, speech, the options menu, the buttons and the saved
 * preferences. The static helpers are shared with QuizTest and StartApp. They wait out the splash,
 * draw the content view into a bitmap sized from a Screen, sample the face colour and drive the
 * options menu without a real menu bar. Labels are read only after a frame is drawn, because the
 * clock sets its label while it draws.
 */
package com.raldetec.time.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TellerTest {

	/**
	 * drawFace samples these face colours: the day face for am and the night face for pm, as the
	 * drag and reset tests show.
	 */
	static final int DAY_FACE = Color.parseColor("#81D4FA");
	static final int NIGHT_FACE = Color.parseColor("#1A237E");

	/** Waits out the worker thread that keeps the splash screen up for about 2 s. */
	static void waitForSplash(Activity activity) throws InterruptedException {
		// The worker runs in real time, so the loop really sleeps 50 ms and then idles the main
		// looper to run whatever the worker posted. It stops once the splash view is gone or after
		// 10 s, without failing. The last idle runs any work posted during the final pass.
		for (long end = System.currentTimeMillis() + 10000;
				activity.findViewById(R.id.splash_screen) != null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Teller start(ActivityController<Teller> controller) throws InterruptedException {
		Teller teller = controller.setup().get();
		waitForSplash(teller);
		return teller;
	}

	static View content(Activity activity) {
		// Child 0 of the framework's content frame is the root that the activity set: either the
		// clock view or the unsupported notice.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the clock as a frame would. */
	static Bitmap drawFrame(Activity activity, Screen screen) {
		// The bitmap takes the Screen's size rather than the view's, so pixel positions computed
		// from Screen metrics line up with it.
		Bitmap frame = Bitmap.createBitmap((int) screen.getWidth(), (int) screen.getHeight(), Bitmap.Config.ARGB_8888);
		content(activity).draw(new Canvas(frame));
		return frame;
	}

	/** Draws the clock and returns the colour of the face below its centre. */
	static int drawFace(Activity activity, Screen screen) {
		// Samples the point 90% of the radius straight below the centre; for a 200 px clock that
		// is 180 px down.
		return drawFrame(activity, screen).getPixel((int) screen.getClockXCenter(),
				(int) (screen.getClockYCenter() + screen.getClockRadius() * 0.9f));
	}

	/** Opens the options menu as the framework does and picks the item of that title. */
	static boolean openMenu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		// A false from either call is how a screen with no menu shows up, as at ldpi. Otherwise
		// the method returns true even when no item has the title.
		if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu)) return false;
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return true;
	}

	/** Drags over the dial to each minute angle, clockwise from 12, 100 px from the centre. */
	private static void drag(View clock, float... minuteAngles) {
		// Each angle becomes one move event, so the tests sweep in steps such as 90, 180, 270 and
		// 359 to give the clock each position in turn. At 90 the point is 100 px right of the
		// centre.
		for (float angle : minuteAngles) {
			double a = Math.toRadians(angle);
			touch(clock, Teller.Screen.getClockXCenter() + 100 * (float) Math.sin(a),
					Teller.Screen.getClockYCenter() - 100 * (float) Math.cos(a));
		}
	}

	private static void touch(View clock, float x, float y) {
		// Only ACTION_MOVE events are sent, with zero down and event times and no ACTION_DOWN
		// before them.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
		clock.dispatchTouchEvent(event);
		event.recycle();
	}

	private static String label(Activity activity) {
		return ((TextView) activity.findViewById(R.id.time_view)).getText().toString();
	}

	@Test
	public void launcherShowsSplashThenClockAtMidnight() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Teller.class.getName(), launch.getComponent().getClassName());

		Teller teller = Robolectric.buildActivity(Teller.class, launch).setup().get();
		assertNotNull(teller.findViewById(R.id.company_logo));
		assertEquals("Time Teller", teller.getTitle().toString());

		waitForSplash(teller);
		assertTrue(content(teller) instanceof Teller.ClockView);
		assertNotNull(teller.findViewById(R.id.button_quiz));
		assertNotNull(teller.findViewById(R.id.button_info));
		assertEquals(DAY_FACE, drawFace(teller, Teller.Screen));
		assertEquals("12:00 am", label(teller));
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void unsupportedDensityShowsNoticeAndNoMenu() throws Exception {
		Teller teller = start(Robolectric.buildActivity(Teller.class));

		assertEquals("Sorry, this screen is unsupported.", ((TextView) content(teller)).getText().toString());
		assertNull(teller.findViewById(R.id.time_view));
		assertFalse(openMenu(teller, "Reset"));
	}

	@Test
	public void draggingTheMinuteHandPastTwelveMovesTheHourAndFlipsAmPm() throws Exception {
		Teller teller = start(Robolectric.buildActivity(Teller.class));
		View clock = content(teller);

		// Half a minute before 12 still reads as the hour the hour hand shows.
		drag(clock, 90, 180, 270, 359);
		// The frame is drawn only so that the clock updates its label; its colour is not checked
		// here.
		drawFace(teller, Teller.Screen);
		assertEquals("12:59 am", label(teller));

		// Clockwise past 12 moves 12 on to 1; 12 to 1 keeps am.
		drag(clock, 5);
		drawFace(teller, Teller.Screen);
		assertEquals("01:01 am", label(teller));

		// Back past 12 moves 1 back to 12.
		drag(clock, 350);
		drawFace(teller, Teller.Screen);
		assertEquals("12:58 am", label(teller));

		// Back past 12 again goes from 12 to 11 and turns to pm on the night face.
		drag(clock, 270, 180, 90, 10, 350);
		assertEquals(NIGHT_FACE, drawFace(teller, Teller.Screen));
		assertEquals("11:58 pm", label(teller));

		// Forward from 11 to 12 turns back to am and the day face.
		drag(clock, 10);
		assertEquals(DAY_FACE, drawFace(teller, Teller.Screen));
		assertEquals("12:02 am", label(teller));

		// A touch off the dial changes nothing.
		touch(clock, 2, Teller.Screen.getHeight() - 2);
		drawFace(teller, Teller.Screen);
		assertEquals("12:02 am", label(teller));
	}

	@Test
	public void tappingTheLabelSpeaksTheTime() throws Exception {
		ActivityController<Teller> controller = Robolectric.buildActivity(Teller.class);
		Teller teller = start(controller);
		drawFace(teller, Teller.Screen);

		// The spoken text is the label's text at the moment of the click.
		teller.findViewById(R.id.time_view).performClick();

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("12:00 am", shadowOf(tts).getLastSpokenText());

		// Leaving the screen releases the speech engine.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void resetPutsTheClockBackToMidnightOnTheDayFace() throws Exception {
		// Reset during the splash screen, before the clock exists, leaves nothing to reset.
		Teller teller = Robolectric.buildActivity(Teller.class).setup().get();
		assertTrue(openMenu(teller, "Reset"));
		waitForSplash(teller);

		// The sweep runs to 12:59, forward past 12 to 1 am, back to 12, then round
		// counter-clockwise and back past 12 into 11 pm.
		drag(content(teller), 90, 180, 270, 355, 5, 350, 270, 180, 90, 10, 350);
		assertEquals(NIGHT_FACE, drawFace(teller, Teller.Screen));

		assertTrue(openMenu(teller, "Reset"));

		assertEquals(DAY_FACE, drawFace(teller, Teller.Screen));
		assertEquals("12:00 am", label(teller));
	}

	@Test
	public void rateOpensTheStorePageFromTellerAndQuiz() throws Exception {
		Teller teller = start(Robolectric.buildActivity(Teller.class));
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();

		for (Activity activity : new Activity[] { teller, quiz }) {
			assertTrue(openMenu(activity, "Rate"));
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.raldetec.time.teller", store.getDataString());
		}
	}

	@Test
	public void buttonsOpenQuizAndHelp() throws Exception {
		Teller teller = start(Robolectric.buildActivity(Teller.class));

		teller.findViewById(R.id.button_quiz).performClick();
		// getNextStartedActivity removes each intent as it is read, so the second check sees only
		// the help intent.
		assertEquals(Quiz.class.getName(), shadowOf(teller).getNextStartedActivity().getComponent().getClassName());

		teller.findViewById(R.id.button_info).performClick();
		assertEquals(HelpScreen.class.getName(), shadowOf(teller).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pausingSavesTheNumbersPreferenceThatTheNextStartReads() throws Exception {
		String key = "state-numbers-preference";
		// The activity keeps this state in the private preferences file named Teller.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Teller", Context.MODE_PRIVATE);

		ActivityController<Teller> first = Robolectric.buildActivity(Teller.class);
		start(first);
		first.pause();
		assertTrue(prefs.getBoolean(key, false));

		// Writing false before the second start shows the value is read back, because the default
		// passed below is true.
		prefs.edit().putBoolean(key, false).commit();
		ActivityController<Teller> next = Robolectric.buildActivity(Teller.class);
		start(next);
		next.pause();
		assertFalse(prefs.getBoolean(key, true));
	}
}
