/*
 * Supplies clock geometry for high-density displays. Margins are fixed at 50 pixels and icons at
 * 72 pixels. Clock, dial, pin and hand sizes come from two fixed sets, chosen by whether the
 * inherited width mWidth exceeds 600 pixels. The clock center is half that width on both axes.
 * getClockRegion builds the dial region from the same center and dial radius getters, so the
 * region stays in step with the sizes the clock view draws.
 */
package com.raldetec.time.teller;

import android.graphics.Path;
import android.graphics.Region;

class HighDensityScreen extends Screen {

	private static final int ICON_SIZE = 72;
	
	private static final float MARGIN_LEFT = 50;
	private static final float MARGIN_TOP = 50;
	private static final float MARGIN_RIGHT = 50;
	private static final float MARGIN_BOTTOM = 50;

	
	public HighDensityScreen(float screenWidth, float screenHeight) {
		super(screenWidth, screenHeight);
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
		return mWidth/2;
	}

	@Override
	public float getClockYCenter() {
		return mWidth/2;
	}
	
	@Override
	public float getClockRadius() {
		// Only a width strictly above 600 selects the larger set: 720 gives radius 300, while
		// exactly 600 falls through to 200.
		if(mWidth > 600) {
			return 300;
		} else {
			return 200;
		}
	}
	
	@Override
	public float getClockDialRadius() {
		if(mWidth > 600) {
			return 240;
		} else {
			return 160;
		}
	}
	
	@Override
	public float getClockPinRadius() {
		if(mWidth > 600) {
			return 15;
		} else {
			return 10;
		}
	}
	
	@Override
	public float getMinuteHandWidth() {
		if(mWidth > 600) {
			return 30;
		} else {
			return 20;
		}
	}

	@Override
	public float getMinuteHandHeight() {
		if(mWidth > 600) {
			return 239;
		} else {
			return 159;
		}
	}
	
	@Override
	public float getHourHandWidth() {
		if(mWidth > 600) {
			return 30;
		} else {
			return 20;
		}
	}

	@Override
	public float getHourHandHeight() {
		if(mWidth > 600) {
			return 195;
		} else {
			return 130;
		}
	}
	
	@Override
	public Region getClockRegion() {
		final Path clockDial = new Path();
		// The region is the dial circle clipped to its bounding square. For example, width 480
		// gives center 240 and dial radius 160, so the clip square runs from 80,80 to 400,400.
		clockDial.addCircle(getClockXCenter(), getClockXCenter(), getClockDialRadius(), Path.Direction.CW);

		final Region clockRegion = new Region();
		clockRegion.setPath(clockDial, new Region(
				(int)(getClockXCenter() - getClockDialRadius()), 
				(int)(getClockYCenter() - getClockDialRadius()),
				(int)(getClockXCenter() + getClockDialRadius()), 
				(int)(getClockYCenter() + getClockDialRadius())));
		
		return clockRegion;
	}
	
}
