/*
 * Undoable command that draws an arrow from the rect's left/top corner to its right/bottom tip,
 * with two 25-pixel head strokes 30 degrees on each side of the shaft. The rect is held by
 * reference, so its creator can keep moving the tip after recording it. The paint is copied at
 * construction.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.sysabex.service.utils.ICommand;

public class ArrowCommand implements ICommand {

	private Rect mRect;
	private Paint mPaint;
	
	public ArrowCommand(Rect rect, Paint paint){
		mRect = rect;
		mPaint = new Paint(paint);
	}
	@Override
	public void execute(Canvas c) {
		// A zero right and bottom means the tip is not set yet, so nothing is drawn.
		if ((mRect != null)&& (!(mRect.bottom==0 && mRect.right ==0))){
			Path path = new Path();
			path.moveTo(mRect.left, mRect.top);
			path.lineTo(mRect.right, mRect.bottom);
			// The angle points from the tip back to the start, with sin giving x and cos giving y
			// as in findArrowPos; from (0,0) to a tip at (0,100) it is 180, and the head ends land
			// at (12,78) and (-12,78).
			double angel = Math.toDegrees(Math.atan2(mRect.left-mRect.right, mRect.top-mRect.bottom));
			Point p1 = findArrowPos(new Point(mRect.right, mRect.bottom), 25.0, angel-30.0);
			Point p2 = findArrowPos(new Point(mRect.right, mRect.bottom), 25.0, angel+30.0);
			path.lineTo(p1.x, p1.y);
			path.moveTo(mRect.right, mRect.bottom);
			path.lineTo(p2.x, p2.y);
			c.drawPath(path, mPaint);
		}

	}

	private Point findArrowPos(Point origin, double length, double angel){
		Point result = new Point();
		double r = Math.toRadians(angel);
		result.x = (int) (origin.x  + (Math.sin(r) * length));
		result.y = (int) (origin.y + (Math.cos(r) * length));
		return result;
	}

}
