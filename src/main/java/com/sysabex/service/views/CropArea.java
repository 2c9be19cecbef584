/*
 * Draws a crop frame over its children: a border along the view bounds and two vertical and two
 * horizontal grid lines at thirds. setHalfTransparent changes the grid color's alpha and redraws.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;

public class CropArea extends FrameLayout {

    private Paint mBorderPaint;
    private Paint mGridPaint;

    public CropArea(Context context) {
        super(context);

        // Turns drawing on, since FrameLayout skips onDraw by default.
        setWillNotDraw(false);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(5.0f);
        mBorderPaint.setColor(getResources().getColor(R.color.crop_border));

        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(getResources().getColor(R.color.crop_grid));
        mGridPaint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        canvas.drawRect(0,0, width, height, mBorderPaint);

        // Integer division: for a width of 100 the lines fall at 33 and 66, because 33 * 2 is used
        // rather than 66.67.
        canvas.drawLine(width / 3, 0, width / 3, height, mGridPaint);
        canvas.drawLine(width / 3 * 2, 0, width / 3 * 2, height, mGridPaint);

        canvas.drawLine(0, height / 3, width, height / 3,  mGridPaint);
        canvas.drawLine(0, height / 3 * 2, width, height / 3 * 2,  mGridPaint);
    }

    public void setHalfTransparent(boolean value){
        if(value){
            // Both branches start from the current grid color and differ only in the alpha value
            // passed to Utils.setAlpha.
            mGridPaint.setColor(Utils.setAlpha(mGridPaint.getColor(), 50));
        } else {
            mGridPaint.setColor(Utils.setAlpha(mGridPaint.getColor(), 100));
        }
        invalidate();
    }
}
