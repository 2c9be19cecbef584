package com.sysabex.service.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sysabex.service.UberService;

/**
 * Moves the floating button's window from (fromX, fromY) to (toX, toY) in screen pixels. Each
 * frame places the window through the service, as a drag does, so the view itself is not
 * transformed.
 */
public class PositionAnimation extends Animation {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    public PositionAnimation(float fromX, float toX, float fromY, float toY) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int x = (int) (mFromX + (mToX - mFromX) * interpolatedTime);
        int y = (int) (mFromY + (mToY - mFromY) * interpolatedTime);

        UberService.instance().updateUberButton(x, y);
    }
}
