package com.sysabex.service.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

/**
 * Screen measures, unit conversions and the font of the editor's bars.
 */
public final class Utils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return getMetrics(context).density;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * getScreenDensity(context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / getScreenDensity(context);
    }

    public static Typeface getRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * The color with its opacity set in percent: 100 is opaque, 50 half transparent.
     */
    public static int setAlpha(int color, int percent) {
        return Color.argb(percent * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private Utils() {
    }
}
