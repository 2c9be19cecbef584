package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls whose form depends on the API level.
 */
public interface IApiHelper {
    void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener);

    void setBackgroundDrawable(View v, Drawable d);

    int getContextWordReadableMode();

    float getViewX(View view);

    float getViewY(View view);

    void setRotation(View v, float r);

    Point getScreenSize(Context context);
}
