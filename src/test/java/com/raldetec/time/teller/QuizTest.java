/*
 * Drives the Quiz activity under Robolectric with native graphics. An answer is entered by setting
 * the two spinners and clicking Check. Results are read back from toasts, the speech engine's last
 * text, the score labels and single pixels of a drawn frame. The quizzed time is read from Quiz's
 * private fields by reflection, so each test can answer right or wrong on purpose. Frames come
 * from TellerTest's helpers at the size of the static Quiz.Screen that the activity sets.
 */
package com.raldetec.time.teller;

import static com.raldetec.time.teller.TellerTest.content;
import static com.raldetec.time.teller.TellerTest.drawFace;
import static com.raldetec.time.teller.TellerTest.drawFrame;
import static com.raldetec.time.teller.TellerTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

	/**
	 * These are the expected face colours below the dial centre after right and wrong answers,
	 * plus the minute hand's colour, each compared against a single pixel.
	 */
	private static final int HAPPY_FACE = Color.parseColor("#A5D6A7");
	private static final int SAD_FACE = Color.parseColor("#EF9A9A");
	private static final int MINUTE_HAND = Color.parseColor("#FF6D00");

	/**
	 * The field name must match Quiz's field exactly, or the reflection lookup fails. The start
	 * test asserts that the value lies from 1 to 12.
	 */
	private static int shownHour(Quiz quiz) {
		return ReflectionHelpers.getField(quiz, "mHourQuized");
	}

	private static int shownMinute(Quiz quiz) {
		return ReflectionHelpers.getField(quiz, "mMinuteQuized");
	}

	private static String text(Quiz quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	private static String picked(Quiz quiz, int id) {
		// The spinner's selected view is the item it displays, so this returns the text the user
		// sees, such as 12 or 00.
		return ((TextView) ((Spinner) quiz.findViewById(id)).getSelectedView()).getText().toString();
	}

	/** Picks a time in the spinners and presses Check once the pickers are laid out again. */
	private static void answer(Quiz quiz, int hour, int minute) {
		((Spinner) quiz.findViewById(R.id.hour_picker)).setSelection(hour - 1);
		((Spinner) quiz.findViewById(R.id.minute_picker)).setSelection(minute / 5);
		// The selections above take hour minus one and minute over five, so 3:25 picks positions 2
		// and 5. The main looper then runs 100 ms of pending work before Check reads the pickers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		quiz.findViewById(R.id.button_check).performClick();
	}

	private static String spoken() {
		// Reads what the most recently created speech engine was last asked to say.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void startShowsAFiveMinuteTimeWithPickersAtTwelve() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();

		int hour = shownHour(quiz), minute = shownMinute(quiz);
		assertTrue(hour >= 1 && hour <= 12);
		assertEquals(0, minute % 5);
		assertEquals("12", picked(quiz, R.id.hour_picker));
		assertEquals("00", picked(quiz, R.id.minute_picker));
		// The scores start blank rather than at zero; they show zero only after an answer or a
		// reset.
		assertEquals("", text(quiz, R.id.correct_answers));

		// The minute hand points at the time shown.
		Screen screen = Quiz.Screen;
		Bitmap frame = drawFrame(quiz, screen);
		// Each minute is six degrees clockwise from 12. Minute 15 gives 90 degrees, so the sampled
		// pixel lies 100 px right of the centre at the centre's height.
		double a = Math.toRadians(minute * 6);
		assertEquals(MINUTE_HAND, frame.getPixel((int) (screen.getClockXCenter() + 100 * Math.sin(a)),
				(int) (screen.getClockYCenter() - 100 * Math.cos(a))));
		assertEquals(HAPPY_FACE, drawFace(quiz, screen));
	}

	@Test
	public void rightAnswerCountsAndMovesOn() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();

		answer(quiz, shownHour(quiz), shownMinute(quiz));

		assertEquals("Good job!", ShadowToast.getTextOfLatestToast());
		assertTrue(spoken().matches("Good\\s+job!"));
		assertEquals("Correct:   1", text(quiz, R.id.correct_answers));
		assertEquals("Wrong:   0", text(quiz, R.id.wrong_answers));
		assertEquals(HAPPY_FACE, drawFace(quiz, Quiz.Screen));
		// The next time starts with the pickers back at 12 : 00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("12", picked(quiz, R.id.hour_picker));
		assertEquals("00", picked(quiz, R.id.minute_picker));
	}

	@Test
	public void wrongAnswerKeepsTheTimeAndASecondPressWithinTwoSecondsCountsNothing() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
		int hour = shownHour(quiz), minute = shownMinute(quiz);

		// hour % 12 + 1 is the next hour round the dial (12 gives 1, 5 gives 6). The answer is
		// therefore always wrong while its minute stays right.
		answer(quiz, hour % 12 + 1, minute);

		assertEquals("Try again!", ShadowToast.getTextOfLatestToast());
		assertEquals("Try again!", spoken());
		assertEquals("Correct:   0", text(quiz, R.id.correct_answers));
		assertEquals("Wrong:   1", text(quiz, R.id.wrong_answers));
		assertEquals(SAD_FACE, drawFace(quiz, Quiz.Screen));
		assertEquals(hour, shownHour(quiz));
		assertEquals(minute, shownMinute(quiz));

		// Only about 100 ms of looper time pass before this right answer, inside the two seconds
		// the test names, so neither count moves.
		answer(quiz, hour, minute);
		assertEquals("Correct:   0", text(quiz, R.id.correct_answers));
		assertEquals("Wrong:   1", text(quiz, R.id.wrong_answers));
	}

	@Test
	public void resetClearsTheCountsAndTheSadFace() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
		answer(quiz, shownHour(quiz) % 12 + 1, shownMinute(quiz));
		assertEquals(SAD_FACE, drawFace(quiz, Quiz.Screen));

		// True only says the menu was created and prepared; the Reset item is then selected by its
		// title.
		assertTrue(openMenu(quiz, "Reset"));

		assertEquals("Correct:   0", text(quiz, R.id.correct_answers));
		assertEquals("Wrong:   0", text(quiz, R.id.wrong_answers));
		assertEquals(HAPPY_FACE, drawFace(quiz, Quiz.Screen));
	}

	@Test
	public void backClosesTheQuizAndReleasesTheSpeechEngine() {
		ActivityController<Quiz> controller = Robolectric.buildActivity(Quiz.class).setup();

		controller.get().findViewById(R.id.button_back).performClick();

		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void unsupportedDensityShowsNoticeAndNoMenu() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();

		// At ldpi the activity's only content is a notice text view, so there is no Check button
		// and no menu.
		assertEquals("Sorry, this screen is unsupported.", ((TextView) content(quiz)).getText().toString());
		assertNull(quiz.findViewById(R.id.button_check));
		assertFalse(openMenu(quiz, "Reset"));
	}

	@Test
	public void eachDensityLaysTheClockOutWithItsOwnMetrics() {
		// Each case gives a qualifier string, the Screen subclass it must pick and its clock
		// radius. A width qualifier moves a density between the 200 and 300 px layouts, as
		// w640dp-mdpi does from plain mdpi and w300dp-xhdpi does from plain xhdpi.
		Object[][] cases = {
			{ "mdpi", MediumDensityScreen.class, 200f },
			{ "w640dp-mdpi", MediumDensityScreen.class, 300f },
			{ "hdpi", HighDensityScreen.class, 200f },
			{ "w480dp-hdpi", HighDensityScreen.class, 300f },
			{ "w300dp-xhdpi", XHighDensityScreen.class, 200f },
			{ "xhdpi", XHighDensityScreen.class, 300f },
		};
		for (Object[] c : cases) {
			// Qualifiers must be set before the activity is built. Quiz.Screen is static, so each
			// pass reads the Screen that its own activity has just set.
			RuntimeEnvironment.setQualifiers((String) c[0]);
			Robolectric.buildActivity(Quiz.class).setup();
			Screen screen = Quiz.Screen;
			String name = (String) c[0];

			assertEquals(name, c[1], screen.getClass());
			assertEquals(name, (Float) c[2], screen.getClockRadius(), 0);
			// The clock's vertical centre is half the screen width.
			assertEquals(name, screen.getWidth() / 2, screen.getClockYCenter(), 0);

			// Touches count on the dial's circle, not in the corners of its square.
			int x = (int) screen.getClockXCenter(), y = (int) screen.getClockYCenter();
			int dial = (int) screen.getClockDialRadius();
			Region region = screen.getClockRegion();
			assertEquals(name, new Rect(x - dial, y - dial, x + dial, y + dial), region.getBounds());
			assertTrue(name, region.contains(x, y - dial + 2));
			// A point 4 px in from the square's corner lies outside the circle: with a dial radius
			// of 180 it sits about 176 × 1.41 ≈ 249 px from the centre. A point 2 px below the top
			// edge lies inside.
			assertFalse(name, region.contains(x - dial + 4, y - dial + 4));
		}
	}
}
