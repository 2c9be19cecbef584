/*
 * Draws an expand/collapse chevron for a button, using two drawables chosen by view state. A
 * downward V is shown when the button is enabled and not selected, and an upward caret when it is
 * selected. Both draw a 2 px grey stroke whose path is built from the bounds' right and bottom on
 * every draw.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ExpandButtonDrawable extends StateListDrawable {

	/**
	 * Downward V that runs from the top-left corner to the centre and back up to the top-right, so
	 * only the upper half of the bounds is used. Alpha and colour filters are ignored.
	 */
	private Drawable _normalState = new Drawable() {

        @Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

        @Override
		public void setAlpha(int alpha) {
		}

        @Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

        @Override
		public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
			Path strokePath = new Path();
			strokePath.moveTo(0, 0);
			strokePath.lineTo(bounds.right/2, bounds.bottom/2);
			strokePath.lineTo(bounds.right, 0);
			Paint paint = new Paint();
			paint.setColor(Color.rgb(142, 142, 142));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
			canvas.drawPath(strokePath, paint);
		}

    };

	/**
	 * Upward caret in the upper half of the bounds: from the left edge at mid-height up to the top
	 * centre, then down to the right edge at mid-height.
	 */
	private Drawable _selectedState = new Drawable() {

        @Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

        @Override
		public void setAlpha(int alpha) {
		}

        @Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

        @Override
		public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
			Path strokePath = new Path();
			strokePath.moveTo(0, bounds.bottom/2);
			strokePath.lineTo(bounds.right/2, 0);
			strokePath.lineTo(bounds.right, bounds.bottom/2);
			Paint paint = new Paint();
			paint.setColor(Color.rgb(142, 142, 142));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
			canvas.drawPath(strokePath, paint);
		}
	};

	private Context _context;

	public ExpandButtonDrawable(Context _context) {
		super();

		this._context = _context;

		// StateListDrawable uses the first matching entry. A disabled, unselected state matches
		// neither entry, so nothing is drawn in that state.
		this.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected }, _normalState);
        this.addState(new int[]{android.R.attr.state_selected}, _selectedState);
	}

}
