/*
 * Runs a clock-reading quiz. onCreate picks a Screen geometry from the display density, lays a
 * spinner overlay over a ClockView, starts text-to-speech and poses a random time. The check
 * button compares the picked hour and minute with that time, updates the counts, shows and speaks
 * feedback, and advances only after a right answer. ClockView caches wallpaper, face and pin in a
 * bitmap and draws rotated hands over it on each frame. The static Screen must be set before
 * ClockView is built, since its field initializers read it.
 */
package com.raldetec.time.teller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Random;

public class Quiz extends Activity implements TextToSpeech.OnInitListener {
	
	private static final String TAG = "Quiz";
	
	/**
	 * Minimum gap in milliseconds between check-button presses that acceptButtonTouch lets
	 * through.
	 */
	private static final long BUTTON_TOUCH_DELAY = 2000;
	private static final int MESSAGE_DISPLAY_TIME = Toast.LENGTH_LONG;
	
	// ----------------------------
	// Screen Settings
	// ----------------------------

	public static float ScreenWidth;
	public static float ScreenHeight;
	
	/**
	 * Geometry chosen by initScreen. It is static so ClockView's field initializers can read it,
	 * and it stays null when no supported density matched.
	 */
	public static Screen Screen;
	
	// ----------------------------
	// Views
	// ----------------------------
	
	private View mUnsupportedView;
	
	private ClockView mClockView;
	
	private Spinner mHourPicker;
	private Spinner mMinutePicker;
	private TextView mCorrectAnswers;
	private TextView mWrongAnswers;
	
	// ----------------------------
	// Members
	// ----------------------------
	
	private Random mRandomGenerator = new Random();
	
	private TextToSpeech mTts;
	/**
	 * Starts as SUCCESS, so sayText attempts speech even before onInit reports; onInit then stores
	 * the engine's real status.
	 */
	private int mTtsStatus = TextToSpeech.SUCCESS;
	
	/**
	 * Picks the happy or sad face in drawClock; a wrong answer clears it, and a right answer or a
	 * reset sets it again.
	 */
	private boolean mAnswerRight = true;
	private int mRightCount = 0;
	private int mWrongCount = 0;
	
	/**
	 * The time on the clock: hour 1 to 12 and minute a multiple of 5 from 0 to 55, both set by
	 * nextQuiz.
	 */
	private int mHourQuized;
	private int mMinuteQuized;
		
	/**
	 * Time of the last accepted check press; starting at 0 lets the first press pass the delay
	 * test.
	 */
	private long mLastButtonTouch = 0;
	
	// ----------------------------
	// Menu Settings
	// ----------------------------

	private static final int CMD_RESET = Menu.FIRST;
	private static final int CMD_RATE = Menu.FIRST + 1;

	
	// -------------------------------------------------------------------
	// Activity
	// -------------------------------------------------------------------
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		super.setTitle(R.string.title);
		
		// Initialize screen dependent values
		final boolean screenSupported = initScreen(this);
		// initScreen runs first because it sets Quiz.Screen, which ClockView reads while initView
		// builds it. On an unsupported density only the inflated notice is shown, and mTts and
		// mClockView stay null. nextQuiz comes after initView because it uses the spinners and the
		// clock view.
		if(!screenSupported) {
			setContentView(mUnsupportedView);		
		} else {
			
			// install content view
			initView();
			
			// initialize TTS
			mTts = new TextToSpeech(this, this);
			
			// get next quiz
			nextQuiz();			
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		if(isScreenUnsupported()) return;	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mTts is null when the screen was unsupported, because onCreate never created it then.
		if(mTts != null) mTts.shutdown();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
	}
	
	
	// -------------------------------------------------------------------
	// Menu
	// -------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		super.onCreateOptionsMenu(menu);		
		// Returning false on an unsupported screen keeps the options menu from being shown.
		if(isScreenUnsupported()) return false;

		menu.add(0, CMD_RESET, 0, R.string.menu_reset).setIcon(R.drawable.ic_menu_reset);
		menu.add(0, CMD_RATE, 0, R.string.menu_rate).setIcon(R.drawable.ic_menu_rate);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);		
		if(isScreenUnsupported()) return false;

		menu.findItem(CMD_RESET).setVisible(true);
		menu.findItem(CMD_RATE).setVisible(true);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
		// Reset clears both counts and restores the happy face. nextQuiz poses a fresh time, and
		// redraw repaints the cached background so the face change appears.
		case CMD_RESET:
			mAnswerRight = true;
			mRightCount = 0;
			mWrongCount = 0;
			setAnswerCount();
			nextQuiz();
			mClockView.redraw();
			break;
        case CMD_RATE:
    		// Opens this app's store listing through an ACTION_VIEW intent on a market: URI.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raldetec.time.teller")));
        	break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// -------------------------------------------------------------------
	// TextToSpeech
	// -------------------------------------------------------------------

	@Override
	public void onInit(int status) {
		// Stored so that sayText can tell whether the engine initialised; the SUCCESS branch does
		// no extra setup.
		mTtsStatus = status;
		
		if(mTtsStatus == TextToSpeech.SUCCESS) {
		}
	}
	
	// -------------------------------------------------------------------
	// Support for unsupported screen layout
	// -------------------------------------------------------------------
	
	private boolean isScreenUnsupported() {
		// A non-null notice view marks unsupported mode; only initScreen's fallback branch sets
		// it.
		return mUnsupportedView != null;
	}
	
	
	// ---------------------------------------------------------------------
	// Init Screen
	// ---------------------------------------------------------------------
	
	private boolean initScreen(Context context) {
		// densityDpi must equal one of three exact buckets; any other value, such as low density,
		// falls to the unsupported notice. Width and height are kept in static fields because
		// drawClock sizes the wallpaper from them.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		ScreenWidth = displayMetrics.widthPixels;
		ScreenHeight = displayMetrics.heightPixels;

		// X-High Density Screen
		if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			Screen = new XHighDensityScreen(ScreenWidth, ScreenHeight);			
		}
		// High Density Screen
		else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			Screen = new HighDensityScreen(ScreenWidth, ScreenHeight);			
		}
		// Medium Density Screen
		else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			Screen = new MediumDensityScreen(ScreenWidth, ScreenHeight);
		}
		// Unsupported Screen
		else {
			final LayoutInflater inflater = LayoutInflater.from(this);
			mUnsupportedView = inflater.inflate(R.layout.unsupported_screen, null);
			return false;
		}
    	
    	return true;
	}

	// ---------------------------------------------------------------------
	// Init View
	// ---------------------------------------------------------------------
	
	private void initView() {
		// Install ClockView as main view
		mClockView = new ClockView(this);
		// The clock fills the window first. The overlay is then added on top with full-window
		// layout params, so its controls sit over the drawing.
		setContentView(mClockView);
		
		// Add overlay view
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.overlay_quiz, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Fill spinner for hours
        ArrayAdapter< CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.answer_hours, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Both spinners use the same item layout; checkAnswer later reads the selected item's text
		// as a number.
		mHourPicker = (Spinner)view.findViewById(R.id.hour_picker);
		mHourPicker.setAdapter(adapter);
		
		// Fill spinner for minutes
        adapter = ArrayAdapter.createFromResource(this, R.array.answer_minutes, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMinutePicker = (Spinner)view.findViewById(R.id.minute_picker);
		mMinutePicker.setAdapter(adapter);
        
        mCorrectAnswers = (TextView)view.findViewById(R.id.correct_answers);
        mWrongAnswers = (TextView)view.findViewById(R.id.wrong_answers);
		
        ImageView buttonBack = (ImageView)view.findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        ImageView buttonCheck = (ImageView)view.findViewById(R.id.button_check);
        buttonCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check accepted button touch
				if(acceptButtonTouch()) {
					// check answer
					if(checkAnswer()) {
						// A right answer restores the happy face and advances to a new time.
						mAnswerRight = true;
						mRightCount++;
						setAnswerCount();
						Toast.makeText(Quiz.this, "Good job!", MESSAGE_DISPLAY_TIME).show();
						sayText("Good  job!");
						nextQuiz();
					} else {
						// A wrong answer leaves the same time on the clock for another try; only
						// the face and the wrong count change.
						mAnswerRight = false;
						mWrongCount++;
						setAnswerCount();
						Toast.makeText(Quiz.this, "Try again!", MESSAGE_DISPLAY_TIME).show();
						sayText("Try again!");
					}
					// Repaints the cached background so the face matches mAnswerRight for both
					// outcomes.
					mClockView.redraw();
				}
			}
		});
	}

	private boolean acceptButtonTouch() {
		// The delay is measured from the last accepted press, and rejected presses don't move it.
		// Example: a press accepted at 10000 ms, then a press at 11500 is rejected (1500 < 2000)
		// and one at 12000 is accepted.
		final long currentButtonTouch = System.currentTimeMillis();
		if((currentButtonTouch - mLastButtonTouch) < BUTTON_TOUCH_DELAY) {
			return false;
		} else {
			mLastButtonTouch = System.currentTimeMillis();
			return true;
		}
	}
	
	/**
	 * Each count is right-aligned in three characters: 7 shows as "Correct:   7", and counts above
	 * 999 widen the text.
	 */
	private void setAnswerCount() {
		// Show answer count
		mCorrectAnswers.setText(String.format("Correct: %3d", mRightCount));
		mWrongAnswers.setText(String.format("Wrong: %3d", mWrongCount));
	}
	
	private void nextQuiz() {

		// clear previous answer
		clearAnswer();
		
		// get next quiz time
		final int time5Min = mRandomGenerator.nextInt(12 * 60);
		// nextInt gives 0 to 719 minutes past twelve. For example, 437 gives hour 7 and 17
		// minutes, which integer division rounds down to 15.
		mHourQuized = time5Min / 60;
		int minute5Min = time5Min - mHourQuized * 60;
		mMinuteQuized = (minute5Min / 5) * 5;
		// Hour 0 is shown as 12, so quizzed hours run 1 to 12; for example, 15 becomes 12:15.
		if(mHourQuized == 0) mHourQuized = 12;
		
		// show next time in clock view
		mClockView.setTime(mHourQuized, mMinuteQuized);
	}
	
	private void clearAnswer() {
		// Called before each question so that a previous pick isn't carried into the next answer.
		mHourPicker.setSelection(11);
		mMinutePicker.setSelection(0);
	}
	
	private boolean checkAnswer() {
		int hour = 0;
		try {
			// If the selected text can't be read as a number, the value stays 0. An hour of 0
			// never matches, because quizzed hours are 1 to 12.
			hour = Integer.parseInt((String)((TextView)mHourPicker.getSelectedView()).getText());
		} catch (Exception e) {
		}

		int minute = 0;
		try {
			minute = Integer.parseInt((String)((TextView)mMinutePicker.getSelectedView()).getText());
		} catch (Exception e) {
		}
		
		// Both parts must match exactly; a posed 7:15 answered as 7:10 fails on the minute.
		if(mHourQuized != hour) return false; 
		if(mMinuteQuized != minute) return false; 

		return true;
	}
	
	private void sayText(String text) {	
		// TTS available?
		if(mTtsStatus == TextToSpeech.SUCCESS) {
			// Engine exceptions are caught and logged, so a speech failure doesn't stop the steps
			// that follow, such as nextQuiz.
			try {
				// QUEUE_FLUSH: new feedback replaces any speech still queued.
				mTts.speak(text, TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
			} catch (Exception e) {
				Log.e(Quiz.TAG, e.getMessage());
			}
		}
	}
	
	// ---------------------------------------------------------------------
	// ClockView
	// ---------------------------------------------------------------------
	
	public class ClockView extends View {

		// ----------------------------
		// Background Settings
		// ----------------------------
		
		private Drawable mWallpaper;
		/**
		 * Reloaded on every drawClock call; the hands and pin get their bounds there, and onDraw
		 * draws them again over the cached background.
		 */
		private Drawable mClock;
		private Drawable mPin;
		private Drawable mHourHand;
		private Drawable mMinuteHand;
		
		/**
		 * Cached full-screen picture of the wallpaper, face and pin. drawClock paints into it
		 * through mBackgroundCanvas, and onDraw copies it each frame.
		 */
		private Bitmap mBackgroundBitmap;
		private Paint mBackgroundPaint;
		private Canvas mBackgroundCanvas;

		// ----------------------------
		// Hand Settings
		// ----------------------------
		
		private float mHourHandFromAngle = 0.0f;
		/**
		 * setTime always sets each From/To pair to the same value, and onDraw reads only the To
		 * angles, in degrees clockwise from twelve.
		 */
		private float mHourHandToAngle = 0.0f;
		private float mMinuteHandFromAngle = 0.0f;
		private float mMinuteHandToAngle = 0.0f;
		
		private Matrix mHourHandMatrix = new Matrix();
		private Matrix mMinuteHandMatrix = new Matrix();
		
		// ----------------------------
		// Clock Settings
		// ----------------------------
		
		private float mClockXCenter = Quiz.Screen.getClockXCenter();
		/**
		 * These initializers read Quiz.Screen during construction, so initScreen must have set it
		 * already.
		 */
		private float mClockYCenter = Quiz.Screen.getClockYCenter();
		
		private float mClockRadius = Quiz.Screen.getClockRadius();
		private float mDialRadius = Quiz.Screen.getClockDialRadius();
		private float mPinRadius = Quiz.Screen.getClockPinRadius(); 
		
		private float mMinuteHandWidth = Quiz.Screen.getMinuteHandWidth();
		private float mMinuteHandHeight = Quiz.Screen.getMinuteHandHeight();

		private float mHourHandWidth = Quiz.Screen.getHourHandWidth();
		private float mHourHandHeight = Quiz.Screen.getHourHandHeight();
	
    	/**
    	 * The bounds of this region limit each invalidate to the dial's square instead of the
    	 * whole view.
    	 */
    	private Region mClockRegion = Quiz.Screen.getClockRegion();
		
		// -------------------------------------------------------------------
		// Constructor, Initializer
		// -------------------------------------------------------------------
		
    	public ClockView(Context context) {
    		super(context);
    		
			// prepare background canvas
			prepareBackgroundCanvas();
    	}
    	
    	public void setTime(int hour, int minute) {
    		// Minutes turn 6 degrees each. Hours turn 30 degrees each, plus one twelfth of the
    		// minute angle. For example, 7:15 gives minute 90 and hour 210 + 7.5 = 217.5; hour 12
    		// gives 360, the same position as 0.
    		mMinuteHandToAngle = mMinuteHandFromAngle = minute * 6;
    		mHourHandToAngle = mHourHandFromAngle = hour * 30 + (mMinuteHandToAngle / 12);
    		invalidate(mClockRegion.getBounds());
    	}
    	
    	public void redraw() {
			// redraw background canvas
			drawClock(mBackgroundCanvas);
			// onDraw only copies the cached bitmap, so repainting it here is what lets a change of
			// mAnswerRight reach the screen.
			invalidate(mClockRegion.getBounds());
    	}
		
		// -------------------------------------------------------------------
		// GraphicsView
		// -------------------------------------------------------------------

		private void prepareBackgroundCanvas() {
			// The bitmap takes its size from the Screen and is painted once here, so the hand and
			// pin drawables exist before the first onDraw.
			mBackgroundBitmap = Bitmap.createBitmap((int)Quiz.Screen.getWidth(), (int)Quiz.Screen.getHeight(), Bitmap.Config.ARGB_8888);
			mBackgroundCanvas = new Canvas(mBackgroundBitmap);
			mBackgroundPaint = new Paint(Paint.DITHER_FLAG);
			mBackgroundPaint.setColor(Color.WHITE);
			
			// draw clock
			drawClock(mBackgroundCanvas);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		@Override
    	protected void onDraw(Canvas canvas) {
			// draw background bitmap
			canvas.drawColor(Color.WHITE);
			// The cached background holds the static parts; only the hands and pin are drawn again
			// each frame.
			canvas.drawBitmap(mBackgroundBitmap, 0, 0, mBackgroundPaint);
			
	    	// draw hour hand
			mHourHandMatrix.reset();
			// The hand turns by its angle plus 180 degrees. The drawable extends mostly downward
			// from its origin, so the extra half turn makes angle 0 point to twelve. The translate
			// then moves the pivot to the clock center.
			mHourHandMatrix.preRotate(mHourHandToAngle);
			mHourHandMatrix.postRotate(180.0f);
			mHourHandMatrix.postTranslate(mClockXCenter, mClockYCenter);
			
			// save and restoreToCount keep the hour transform from carrying into the minute hand's
			// drawing.
			int sc = canvas.save();
			canvas.concat(mHourHandMatrix);
			mHourHand.draw(canvas);
			canvas.restoreToCount(sc);

	    	// draw minute hand
			mMinuteHandMatrix.reset();
			mMinuteHandMatrix.preRotate(mMinuteHandToAngle);
			mMinuteHandMatrix.postRotate(180.0f);
			mMinuteHandMatrix.postTranslate(mClockXCenter, mClockYCenter);
			
			sc = canvas.save();
			canvas.concat(mMinuteHandMatrix);
			mMinuteHand.draw(canvas);
			// Restoring first lets the pin use its own screen-space bounds, and drawing it last
			// puts it above both hands.
			canvas.restoreToCount(sc);

			// draw pin
			mPin.draw(canvas);
    	}

    	
		// -------------------------------------------------------------------
		// DrawView Methods
		// -------------------------------------------------------------------
		
		private void drawClock(Canvas canvas) {
 
			// draw wallpaper bitmap
			mWallpaper = getResources().getDrawable(R.drawable.wallpaper);
			// The wallpaper spans the full static screen size read in initScreen.
			mWallpaper.setBounds(new Rect(0, 0, (int)Quiz.ScreenWidth, (int)Quiz.ScreenHeight));
			mWallpaper.draw(canvas);

			// draw clock bitmap
			mClock = mAnswerRight ? getResources().getDrawable(R.drawable.clock_happy) : getResources().getDrawable(R.drawable.clock_sad);
			// The face is a square 2 × mClockRadius wide around the center; center 240 and radius
			// 200 give 40,40 to 440,440.
			mClock.setBounds(new Rect(
					(int)(mClockXCenter - mClockRadius), (int)(mClockYCenter - mClockRadius), 
					(int)(mClockXCenter + mClockRadius), (int)(mClockYCenter + mClockRadius)));
			mClock.draw(canvas);

			// prepare hour hand bitmap
			mHourHand = getResources().getDrawable(R.drawable.hour_hand);
			// The bounds put the drawable's origin mPinRadius in from its top-left corner, and
			// onDraw rotates around that point. Pin 10, width 20 and height 130 give -10,-10 to
			// 10,120. The hand is only sized here, not drawn.
			mHourHand.setBounds(new Rect(
					(int)(0.0f - mPinRadius), (int)(0.0f - mPinRadius), 
					(int)(mHourHandWidth - mPinRadius), (int)(mHourHandHeight - mPinRadius)));

			// prepare minute hand bitmap
			mMinuteHand = getResources().getDrawable(R.drawable.minute_hand);
			mMinuteHand.setBounds(new Rect(
					(int)(0.0f - mPinRadius), (int)(0.0f - mPinRadius), 
					(int)(mMinuteHandWidth - mPinRadius), (int)(mMinuteHandHeight - mPinRadius)));

			// draw pin bitmap (NOTE: use same bitmap for all screen sizes)
			mPin = getResources().getDrawable(R.drawable.pin);
			// The pin keeps its intrinsic size, centered on the clock; integer division rounds
			// each half size down.
			mPin.setBounds(new Rect(
					(int)(mClockXCenter - mPin.getIntrinsicWidth()/2), (int)(mClockYCenter - mPin.getIntrinsicHeight()/2),
					(int)(mClockXCenter + mPin.getIntrinsicWidth()/2), (int)(mClockYCenter + mPin.getIntrinsicHeight()/2)));
			mPin.draw(canvas);
		}
		
    }
	
}
