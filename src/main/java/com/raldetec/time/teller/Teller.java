/*
 * Shows an analog clock whose hands the user drags to set a time, with the time shown as text and
 * spoken aloud on tap. onCreate shows a splash layout and starts a worker thread in run(), which
 * loads preferences, picks a density-specific Screen geometry and starts text-to-speech. After two
 * seconds it posts to mHandler, whose UI-thread handler shows either the unsupported notice or the
 * ClockView with its overlay. The static Screen and size fields are set before ClockView reads
 * them at construction, so the clock can only be built after initScreen succeeds. Each redraw
 * writes the derived time string into the overlay label.
 */
package com.raldetec.time.teller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class Teller extends Activity implements Runnable, TextToSpeech.OnInitListener {
    private static final String TAG = "Teller";
    private static final String STATE_NUMBERS_PREFERENCE = "state-numbers-preference";
    private static final int SPLASHSCREEN_DELAY = 2;
    private static final int DRAWING_DELAY = 1;
    private static final int CMD_SHOW_NUMBERS = 1;
    private static final int CMD_SHOW_DOTS = 2;
    private static final int CMD_RESET = 3;
    private static final int CMD_RATE = 4;
    private static final int CMD_HELP = 5;
    
    private ClockView mClockView;
    private TextView mTimeView;
    private View mUnsupportedView;
    
    private SharedPreferences mPrefs;
    /**
     * Restored from and saved to private preferences under STATE_NUMBERS_PREFERENCE; the menu
     * handler sets it true for numbers and false for dots.
     */
    private boolean mNumbersOn = true;
    private TextToSpeech mTts;
    /**
     * Starts as SUCCESS, so sayTime may try to speak before onInit reports the real status, which
     * then overwrites it.
     */
    private int mTtsStatus = TextToSpeech.SUCCESS;
    
    // UI Handler used to notify the main thread to stop showing the splash screen.
    // Message 0 means the screen is unsupported, any other value shows the clock.
    private Handler mHandler = new Handler() {
        // The handler is built by a field initializer while the activity is constructed on the
        // main thread, so these messages run there, as setContentView requires.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Resource not supported - display notice.
                setContentView(R.layout.unsupported_screen);
            }
            else {
                initView();
            }
        }
    };
    
    /**
     * Set by initScreen on the worker thread before the clock is built; ClockView's field
     * initializers read it, so it must be non-null by then.
     */
    public static Screen Screen;
    /**
     * Raw display pixel size; drawClock uses it to stretch the wallpaper over the whole background
     * bitmap.
     */
    public static float ScreenWidth, ScreenHeight;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The splash layout stays until run() posts to mHandler.
        setContentView(R.layout.splash_screen);
        super.setTitle(R.string.title);
        
        // Preference loading, screen detection and the splash delay run off the UI thread so the
        // splash can render meanwhile.
        Thread thread = new Thread(this);
        thread.start();
    }
    
    public void run() {
        // Loaded first so mPrefs is set before savePreferences can use it on pause.
        loadPreferences();
        
        if (!initScreen(this)) {
            // Resource not supported - notify UI thread
            mHandler.sendEmptyMessage(0);
        }
        else {
            // The engine initialises asynchronously and reports back through onInit on this
            // activity.
            mTts = new TextToSpeech(this, this);
            
            // Keep the splash screen up for two seconds.
            try {
                // An interrupt just ends the wait early and still falls through to showing the
                // clock.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }
            
            // Notify the UI thread to show the clock.
            mHandler.sendEmptyMessage(1);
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
        
        // Preferences are saved only on a supported screen, and a failed save is ignored so
        // pausing never throws.
        if (!isScreenUnsupported()) {
            try {
                savePreferences();
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // mTts stays null on an unsupported screen, because the engine is created only after
        // initScreen succeeds.
        if (mTts != null) {
            mTts.shutdown();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        super.onCreateOptionsMenu(menu);
        
        // Returning false on an unsupported screen means no options menu is shown.
        if (!isScreenUnsupported()) {
            menu.add(0, CMD_RESET, 0, R.string.menu_reset)
            .setIcon(R.drawable.ic_menu_reset);
            menu.add(0, CMD_RATE, 0, R.string.menu_rate)
            .setIcon(R.drawable.ic_menu_rate);

            result = true;
        }
        
        return result;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        super.onPrepareOptionsMenu(menu);

        // Keeps the menu hidden while the unsupported notice is up.
        if (isScreenUnsupported()) {
            result = false;
        }
        else {
            // Control menu items visibility
            menu.findItem(CMD_RESET).setVisible(true);
            menu.findItem(CMD_RATE).setVisible(true);
        }
        
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CMD_SHOW_NUMBERS and CMD_SHOW_DOTS only change mNumbersOn, which savePreferences
        // persists on the next pause.
        switch (item.getItemId()) {
            case CMD_SHOW_NUMBERS:
                mNumbersOn = true;
                break;

            case CMD_SHOW_DOTS:
                mNumbersOn = false;
                break;

            case CMD_RESET:
                // The clock view exists only once the splash screen is gone.
                if (mClockView != null) {
                    mClockView.reset();
                }
                break;

            case CMD_RATE:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raldetec.time.teller")));
                break;

            default:
                break;
        }

        // Every item, handled or not, takes its return value from the framework's handling.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Called to signal the completion of the TextToSpeech engine initialization.
     */
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        mTtsStatus = status;
        
        if (mTtsStatus == TextToSpeech.SUCCESS) {
        }
    }
    
    private void loadPreferences() {
        // Activity-private preferences; the numbers flag defaults to true on first run.
        mPrefs = super.getPreferences(Activity.MODE_PRIVATE);
        mNumbersOn = mPrefs.getBoolean(STATE_NUMBERS_PREFERENCE, true);
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(STATE_NUMBERS_PREFERENCE, mNumbersOn);
        // commit writes synchronously, and its result is ignored.
        editor.commit();
    }
    
    private boolean isScreenUnsupported() {
        // mUnsupportedView is inflated only for unsupported densities, so its presence is the flag
        // for that case.
        return mUnsupportedView != null;
    }

    private boolean initScreen(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        
        // Only the extra-high, high and medium density buckets have a Screen geometry; any other
        // densityDpi value falls to default.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_XHIGH:
                Screen = new XHighDensityScreen(ScreenWidth, ScreenHeight);
                break;
                
            case DisplayMetrics.DENSITY_HIGH:
                Screen = new HighDensityScreen(ScreenWidth, ScreenHeight);
                break;
            
            case DisplayMetrics.DENSITY_MEDIUM:
                Screen = new MediumDensityScreen(ScreenWidth, ScreenHeight);
                break;
            
            // Unsupported screen resolution
            default:
                // Inflated only to mark the unsupported state; the handler sets its own copy of
                // the layout as content.
                mUnsupportedView = LayoutInflater.from(this).inflate(R.layout.unsupported_screen, null);
                return false;
        }

        return true;
    }
    
    private void initView() {
        // Must run after initScreen has set Screen, because ClockView's fields read its geometry
        // during construction.
        mClockView = new ClockView(this);
        
        setContentView(mClockView);
        
        // Setup overlay
        View v = LayoutInflater.from(this).inflate(R.layout.overlay, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // The overlay fills the window on top of the clock view, so its label and buttons sit over
        // the drawn clock.
        addContentView(v, lp);
        
        // Kept in a field because ClockView.onDraw writes the current time into it.
        mTimeView = (TextView)v.findViewById(R.id.time_view);
        
        // Tapping the time label speaks the time it currently shows.
        mTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sayTime(String.valueOf(mTimeView.getText()));
            }
        });
        
        // The quiz and info buttons start their activities by explicit intent.
        ImageView b = (ImageView)v.findViewById(R.id.button_quiz);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Quiz.class));
            }
        });
        
        b = (ImageView)v.findViewById(R.id.button_info);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HelpScreen.class));
            }
        });
    }
    
    private void sayTime(String time) {
        if (mTtsStatus == TextToSpeech.SUCCESS) {
            try {
                // QUEUE_FLUSH drops speech still queued, so repeated taps speak only the latest
                // time; failures are logged, not thrown.
                mTts.speak(time, TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    
    /**
     * Draws the wallpaper, the day or night face and the pin once into a cached bitmap, then
     * rotates the hands over it on each draw. Hand angles are degrees clockwise from 12; each hand
     * keeps a From angle (last settled position) and a To angle (drawn position).
     */
    public class ClockView extends View {
        private Canvas mBackgroundCanvas;
        private Bitmap mBackgroundBitmap;
        private Paint mBackgroundPaint;
        
        private Drawable mWallpaper;
        private Drawable mClock;
        private Drawable mHourHand;
        private Drawable mMinuteHand;
        private Drawable mPin;
        private Drawable mClockDay;
        private Drawable mClockNight;
        
        /**
         * False means am and selects the day face; flipped each time a drag carries the hour hand
         * across the 12 mark.
         */
        private boolean mNight = false;
        /**
         * During drags the hour From angle moves in 30-degree steps, while To adds the minute
         * share.
         */
        private float mHourHandFromAngle = 0;
        private float mHourHandToAngle = 0;
        private float mMinuteHandFromAngle = 0;
        private float mMinuteHandToAngle = 0;
        
        private Matrix mHourHandMatrix = new Matrix();
        private Matrix mMinuteHandMatrix = new Matrix();
        
        private float mClockXCenter = Screen.getClockXCenter();
        private float mClockYCenter = Screen.getClockYCenter();
        private float mClockRadius = Screen.getClockRadius();
        private float mDialRadius = Screen.getClockDialRadius();
        private float mPinRadius = Screen.getClockPinRadius();
        private float mMinuteHandWidth = Screen.getMinuteHandWidth();
        private float mMinuteHandHeight = Screen.getMinuteHandHeight();
        private float mHourHandWidth = Screen.getHourHandWidth();
        private float mHourHandHeight = Screen.getHourHandHeight();
        
        /**
         * Touches outside this region are ignored, and redraws are limited to its bounds.
         */
        private Region mClockRegion = Screen.getClockRegion();
        
        public ClockView(Context context) {
            super(context);

            // Also loads the hand and pin drawables that onDraw needs, so it must run before the
            // first draw.
            prepareBackgroundCanvas();
        }
        
        public void reset() {
            mNight = false;
            // Redraws the day face before the hands move to 12:00.
            drawClock(mBackgroundCanvas);
            setTime(12, 0);
        }
        
        public void setHour(int hour) {
            // 30 degrees per hour, e.g. hour 3 gives 90; From and To are set equal so the next
            // drag compares against this position.
            mHourHandFromAngle = mHourHandToAngle = hour * 30;
            invalidate(mClockRegion.getBounds());
        }
        
        public void setMinute(int minute) {
            // 6 degrees per minute, e.g. minute 15 gives 90.
            mMinuteHandFromAngle = mMinuteHandToAngle = minute * 6;
            invalidate(mClockRegion.getBounds());
        }
        
        public void setTime(int hour, int minute) {
            mMinuteHandFromAngle = mMinuteHandToAngle = minute * 6;
            // The hour hand advances 1/12 of the minute angle, e.g. setTime(3, 30) gives minute
            // 180 and hour 90 + 15 = 105, which getTimeAsString reads back as 03:30.
            mHourHandFromAngle = mHourHandToAngle =  hour * 30 + mMinuteHandToAngle / 12;
            invalidate(mClockRegion.getBounds());
        }
        
        private void prepareBackgroundCanvas() {
            // Sized to the Screen's dimensions; ARGB_8888 keeps full colour for the wallpaper.
            mBackgroundBitmap = Bitmap.createBitmap((int)Screen.getWidth(), (int)Screen.getHeight(), Bitmap.Config.ARGB_8888);
            mBackgroundCanvas = new Canvas(mBackgroundBitmap);
            mBackgroundPaint = new Paint(Paint.DITHER_FLAG);
            mBackgroundPaint.setColor(Color.WHITE);
            drawClock(mBackgroundCanvas);
            drawButtons(mBackgroundCanvas);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            
            // The cached background supplies wallpaper, face and pin without reloading drawables
            // on each frame.
            canvas.drawBitmap(mBackgroundBitmap, 0, 0, mBackgroundPaint);

            // Hand bounds start at minus the pin radius, putting the pivot end at the origin;
            // rotating by the angle and then 180 degrees turns a hand that points down into one
            // that points at the angle from 12, and the translate moves the pivot to the clock
            // center.
            mHourHandMatrix.reset();
            mHourHandMatrix.preRotate(mHourHandToAngle);
            mHourHandMatrix.postRotate(180);
            mHourHandMatrix.postTranslate(mClockXCenter, mClockYCenter);

            // Save and restore keep each hand's transform from leaking into the next drawing.
            int savedCount = canvas.save();
            canvas.concat(mHourHandMatrix);
            mHourHand.draw(canvas);
            canvas.restoreToCount(savedCount);

            mMinuteHandMatrix.reset();
            mMinuteHandMatrix.preRotate(mMinuteHandToAngle);
            mMinuteHandMatrix.postRotate(180);
            mMinuteHandMatrix.postTranslate(mClockXCenter, mClockYCenter);

            savedCount = canvas.save();
            canvas.concat(mMinuteHandMatrix);
            mMinuteHand.draw(canvas);
            canvas.restoreToCount(savedCount);

            // Refreshed on every draw so the label always matches the drawn hands.
            mTimeView.setText(getTimeAsString());

            // Drawn last, in untransformed coordinates, so it covers the hands' pivot ends.
            mPin.draw(canvas);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            if (mClockRegion.contains((int) x, (int) y)) {
                // y is flipped because screen y grows downward, giving a math-style vector from
                // the center.
                float ya = mClockYCenter - y;
                float xa = x - mClockXCenter;
                // atan only yields -90 to 90; the corrections below turn it into 0 to 360,
                // counterclockwise from 3 o'clock.
                float angle = (float) (Math.atan(ya / xa) * 180 / Math.PI);

                if (xa < 0)
                    angle += 180;
                else if (ya < 0) angle += 360;

                // Converts to clockwise from 12: a touch straight right gives 0, and 360 - 0 + 90
                // = 450 wraps to 90, i.e. 15 minutes; straight up gives 90, becomes 360 and wraps
                // to 0.
                mMinuteHandToAngle = (360 - angle) + 90;

                if (mMinuteHandToAngle >= 360) {
                    mMinuteHandToAngle -= 360;
                }

                // Assume time's direction is clockwise
                // User moved time forward an hour
                if (mMinuteHandToAngle < mMinuteHandFromAngle && mMinuteHandToAngle + 360 - mMinuteHandFromAngle <= 180) {
                    // The minute hand crossed 12 going forward, e.g. From 354 to To 6 (6 + 360 -
                    // 354 = 12, at most 180), so the hour steps forward 30.
                    mHourHandFromAngle += 30;
                    mHourHandFromAngle = mHourHandFromAngle >= 360 ? mHourHandFromAngle - 360 : mHourHandFromAngle;

                    // Landing in the first hour slot means the hour passed 12, so am/pm flips and
                    // the background is redrawn with the other face.
                    if (mHourHandFromAngle >= 0 && mHourHandFromAngle < 30) {
                        mNight = !mNight;
                        drawClock(mBackgroundCanvas);
                    }
                }
                // User moved time backward an hour
                else if (mMinuteHandToAngle > mMinuteHandFromAngle && mMinuteHandToAngle - mMinuteHandFromAngle > 180) {
                    // Backward crossing, e.g. From 6 to To 354 (difference 348, over 180), so the
                    // hour steps back 30; a result of 0 or below wraps up by 360.
                    mHourHandFromAngle -= 30;
                    mHourHandFromAngle = mHourHandFromAngle <= 0 ? mHourHandFromAngle + 360 : mHourHandFromAngle;

                    // Moving from 12 back into the 11 slot also flips am/pm.
                    if (mHourHandFromAngle >= 330 && mHourHandFromAngle < 360) {
                        mNight = !mNight;
                        drawClock(mBackgroundCanvas);
                    }
                }

                // E.g. From 90 with minute 180 gives 105, matching setTime.
                mHourHandToAngle = mHourHandFromAngle + mMinuteHandToAngle / 12;

                invalidate(mClockRegion.getBounds());

                // Saved as the reference for detecting a 12 crossing on the next move.
                mMinuteHandFromAngle = mMinuteHandToAngle;
            }

            // Consumes every event, even outside the dial, so the following move events keep
            // arriving.
            return true;
        }
        
        private void drawClock(Canvas canvas) {
            // Reloads every drawable on each call; the hand and pin drawables set here are the
            // ones onDraw uses.
            mWallpaper = getResources().getDrawable(R.drawable.wallpaper);
            mWallpaper.setBounds(new Rect(0, 0, (int)ScreenWidth, (int)ScreenHeight));
            mWallpaper.draw(canvas);
            
            mClock = getResources().getDrawable(R.drawable.clock);
            mClock.setBounds(new Rect((int) (mClockXCenter - mClockRadius), (int) (mClockYCenter - mClockRadius), (int) (mClockXCenter + mClockRadius), (int) (mClockYCenter + mClockRadius)));

            mClockDay = getResources().getDrawable(R.drawable.clock_day);
            mClockDay.setBounds(new Rect((int) (mClockXCenter - mClockRadius), (int) (mClockYCenter - mClockRadius), (int) (mClockXCenter + mClockRadius), (int) (mClockYCenter + mClockRadius)));

            mClockNight = getResources().getDrawable(R.drawable.clock_night);
            mClockNight.setBounds(new Rect((int) (mClockXCenter - mClockRadius), (int) (mClockYCenter - mClockRadius), (int) (mClockXCenter + mClockRadius), (int) (mClockYCenter + mClockRadius)));

            if (mNight) {
                mClockNight.draw(canvas);
            }
            else {
                mClockDay.draw(canvas);
            }

            mHourHand = getResources().getDrawable(R.drawable.hour_hand);
            // Offsetting by the pin radius puts the pivot, not the corner, at the rotation origin.
            mHourHand.setBounds(new Rect((int) (0 - mPinRadius), (int) (0 - mPinRadius), (int) (mHourHandWidth - mPinRadius), (int) (mHourHandHeight - mPinRadius)));

            mMinuteHand = getResources().getDrawable(R.drawable.minute_hand);
            mMinuteHand.setBounds(new Rect((int) (0 - mPinRadius), (int) (0 - mPinRadius), (int) (mMinuteHandWidth - mPinRadius), (int) (mMinuteHandHeight - mPinRadius)));

            mPin = getResources().getDrawable(R.drawable.pin);
            // The pin is centered on the clock at its intrinsic size.
            mPin.setBounds(new Rect((int) (mClockXCenter - (mPin.getIntrinsicWidth() / 2)), (int) (mClockYCenter - (mPin.getIntrinsicHeight() / 2)), (int) (mClockXCenter + (mPin.getIntrinsicWidth() / 2)), (int) (mClockYCenter + (mPin.getIntrinsicHeight() / 2))));

            mPin.draw(canvas);
        }
        
        private void drawButtons(Canvas canvas) {
        }
        
        private String getTimeAsString() {
            return new StringBuilder(
                    toString(getHourFromAngle(mHourHandToAngle))).append(":")
                    .append(toString(getMinuteFromAngle(mMinuteHandToAngle))).append(" ").append(mNight ? "pm" : "am")
                    .toString();
        }
        
        private int getHourFromAngle(float angle) {
            // E.g. angle 105 gives floor(3.5) = 3; angles under 30 give 0 and read as 12, and
            // angles from 360 up to 390 give 12 and stay 12.
            int hour = (int)FloatMath.floor(angle / 30);
            
            if (hour <= 0) {
                hour = 12;
            }
            else if (hour > 12) {
                hour -= 12;
            }
            
            return hour;
        }
        
        private int getMinuteFromAngle(float angle) {
            // Rounds to the nearest minute. 357° → 59.5 → 60 stays 59, as the hour hand has not
            // passed the hour yet.
            int minute = Math.round(angle / 6);
            
            // Negative angles clamp to 0 and anything rounding to 60 clamps to 59.
            if (minute <= 0) {
                minute = 0;
            }
            else if (minute >= 60) {
                minute = 59;
            }
            
            return minute;
        }
        
        private String toString(int i) {
            // Pads single digits, e.g. 5 becomes 05.
            return i < 10 ? "0" + i : "" + i;
        }
    }
}
