package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * API 8: the oldest forms, which the later helpers override where a newer call exists.
 */
@SuppressWarnings("deprecation")
class ApiHelperFroyo implements IApiHelper {
    @Override
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    @Override
    public void setBackgroundDrawable(View v, Drawable d) {
        v.setBackgroundDrawable(d);
    }

    @Override
    public int getContextWordReadableMode() {
        return Context.MODE_WORLD_READABLE;
    }

    @Override
    public float getViewX(View view) {
        return view.getLeft();
    }

    @Override
    public float getViewY(View view) {
        return view.getTop();
    }

    @Override
    public void setRotation(View v, float r) {
        // views cannot rotate before API 11
    }

    @Override
    public Point getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }
}
