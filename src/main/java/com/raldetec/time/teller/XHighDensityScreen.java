/*
 * Supplies clock and icon geometry for extra-high density displays; Teller selects it in
 * initScreen and ClockView reads it. Margins and icon size are fixed, while every clock size takes
 * a larger value when the width exceeds 600 pixels. The clock is centered horizontally, and its
 * vertical center is also half the width, which places it in a square at the top of the screen.
 */
package com.raldetec.time.teller;

import android.graphics.Path;
import android.graphics.Region;

class XHighDensityScreen extends Screen {
    
    private static final float MARGIN_LEFT = 80;
    private static final float MARGIN_TOP = 80;
    private static final float MARGIN_RIGHT = 80;
    private static final float MARGIN_BOTTOM = 80;
    
    private static final int ICON_SIZE = 96;

    public XHighDensityScreen(float width, float height) {
        super(width, height);
    }

    @Override
    public float getMarginLeft() {
        return MARGIN_LEFT;
    }

    @Override
    public float getMarginTop() {
        return MARGIN_TOP;
    }

    @Override
    public float getMarginRight() {
        return MARGIN_RIGHT;
    }

    @Override
    public float getMarginBottom() {
        return MARGIN_BOTTOM;
    }

    @Override
    public int getIconSize() {
        return ICON_SIZE;
    }

    @Override
    public float getClockXCenter() {
        return mWidth / 2;
    }

    @Override
    public float getClockYCenter() {
        return mWidth / 2;
    }

    @Override
    public float getClockRadius() {
        // E.g. width 720 gives radius 300, dial 240 and pin 15; width 600 gives 200, 160 and 10.
        return mWidth > 600 ? 300 : 200;
    }

    @Override
    public float getClockDialRadius() {
        return mWidth > 600 ? 240 : 160;
    }

    @Override
    public float getClockPinRadius() {
        return mWidth > 600 ? 15 : 10;
    }

    @Override
    public float getMinuteHandWidth() {
        return mWidth > 600 ? 30 : 20;
    }

    @Override
    public float getMinuteHandHeight() {
        return mWidth > 600 ? 239 : 159;
    }

    @Override
    public float getHourHandWidth() {
        return mWidth > 600 ? 30 : 20;
    }

    @Override
    public float getHourHandHeight() {
        return mWidth > 600 ? 195 : 130;
    }

    @Override
    public Region getClockRegion() {
        Path clockDial = new Path();
        // A circle of dial radius around the center, clipped to its bounding square; for width 720
        // that square spans 120 to 600 on both axes.
        clockDial.addCircle(getClockXCenter(), getClockXCenter(), getClockDialRadius(), Path.Direction.CW);
        Region clockRegion = new Region();
        clockRegion.setPath(clockDial, new Region((int) (getClockXCenter() - getClockDialRadius()), (int) (getClockYCenter() - getClockDialRadius()),
                (int) (getClockXCenter() + getClockDialRadius()), (int) (getClockYCenter() + getClockDialRadius())));

        return clockRegion;
    }
}
