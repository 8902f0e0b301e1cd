/*
 * Draws an analog clock: a background image with hour and minute hands and a hollow hub painted
 * over it in a custom onDraw. hour and minute are read through TimeFormatter when the view is
 * built, and again on each refreshTime. refreshTime then invalidates the image so the hands are
 * redrawn. Nothing here updates the time on its own, so a caller such as ClockPanel's tick
 * receiver has to call refreshTime.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.TimeFormatter;

import java.util.Date;

public final class ClockView extends FrameLayout {

	private int width;
	private int height;
	
	private FrameLayout.LayoutParams imageParams;

	private ImageView clockImage;
	private Paint handPaint;
	private Paint maskPaint;

	/**
	 * Field initializers run after super(context), so getContext() is already usable; "h" yields 1
	 * to 12, and 12 gives 360 degrees, the same position as 0.
	 */
	private int hour = Integer.valueOf(TimeFormatter.format("h", new Date(),
			getContext()).toString());
	private int minute = Integer.valueOf(TimeFormatter.format("mm", new Date(),
			getContext()).toString());

	public ClockView(Context context) {
		super(context);

		float minuteHandLength = ScreenScale.scaleWidth(150);
		// Hour hand is 0.618 of the minute hand, e.g. 150 px gives about 92.7 px on a 720-wide
		// screen.
		final float hourHandLength = minuteHandLength * 0.618f;

		// Equal to the image's scaled 510 size, so width / 2 and height / 2 land on the centre of
		// the face.
		width = ScreenScale.scaleWidth(510);
		height = width;

		handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint.setColor(Color.WHITE);
		handPaint.setStyle(Paint.Style.STROKE);
		handPaint.setStrokeWidth(6);

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.BLACK);
		// DST_OUT erases whatever is already in the layer where this paint draws, so a filled
		// circle punches a transparent hole.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		clockImage = new ImageView(getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				// The offscreen layer confines the DST_OUT erase to this drawing; without it the
				// mask would also clear pixels beneath the view. restore then composites the layer
				// back.
				canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
						Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				
				super.onDraw(canvas);

				// Angles run clockwise from 12 o'clock, so x adds sin and y subtracts cos; at 3:30
				// the angle is 3 * 30 + 30 / 2 = 105 degrees, with minute / 2 in integer division
				// so the hour hand moves in whole degrees.
				canvas.drawLine(
						width / 2,
						height / 2,
						(float) (width / 2 + hourHandLength
								* Math.sin(Math.toRadians(hour * 30 + minute / 2))),
						(float) (height / 2 - hourHandLength
								* Math.cos(Math.toRadians(hour * 30 + minute / 2))),
						handPaint);

				// Six degrees per minute: at 15 minutes the angle is 90, so the tip sits at centre
				// x + length and centre y.
				canvas.drawLine(
						width / 2,
						height / 2,
						(float) (width / 2 + minuteHandLength
								* Math.sin(Math.toRadians(minute * 6))),
						(float) (height / 2 - minuteHandLength
								* Math.cos(Math.toRadians(minute * 6))),
						handPaint);

				canvas.drawCircle(width / 2, height / 2,
						ScreenScale.scaleWidth(9), handPaint);
				
				// Drawn last with the mask paint: everything within scaled radius 10 is erased, so
				// only the part of the stroked hub ring beyond it survives and the hands start
				// just outside the hole.
				canvas.drawCircle(width / 2, height / 2,
						ScreenScale.scaleWidth(10), maskPaint);

				canvas.restore();
			}
		};
		clockImage.setImageResource(R.drawable.clock_bg);
		
		imageParams = new FrameLayout.LayoutParams(
				ScreenScale.scaleWidth(510), ScreenScale.scaleWidth(510),
				Gravity.LEFT | Gravity.TOP);
		clockImage.setLayoutParams(imageParams);
		
		addView(clockImage);

	}

	public void refreshTime() {
		hour = Integer.valueOf(TimeFormatter.format("h", new Date(),
				getContext()).toString());
		minute = Integer.valueOf(TimeFormatter.format("mm", new Date(),
				getContext()).toString());
		// Only the image is invalidated, since it alone draws the hands.
		clockImage.invalidate();
	}
}
