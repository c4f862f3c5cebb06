/*
 * Holds a screen's size in pixels and leaves every other clock metric to a density subclass:
 * margins, icon size, clock centre and radii, hand sizes and the touch region. Width and height
 * come in through the constructor. The tests read all of these through the static Screen field of
 * Quiz and Teller.
 */
package com.raldetec.time.teller;

import android.graphics.Region;

/**
 * Layout metrics of one screen density. Keeps the screen size in pixels; the subclasses give the
 * clock's fixed sizes for their density.
 */
public abstract class Screen {

	protected float mWidth;
	protected float mHeight;

	public Screen(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public abstract float getMarginLeft();

	public abstract float getMarginTop();

	public abstract float getMarginRight();

	public abstract float getMarginBottom();

	public abstract int getIconSize();

	public abstract float getClockXCenter();

	public abstract float getClockYCenter();

	public abstract float getClockRadius();

	public abstract float getClockDialRadius();

	public abstract float getClockPinRadius();

	public abstract float getMinuteHandWidth();

	public abstract float getMinuteHandHeight();

	public abstract float getHourHandWidth();

	public abstract float getHourHandHeight();

	public abstract Region getClockRegion();
}
