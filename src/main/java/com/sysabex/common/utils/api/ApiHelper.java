/*
 * A singleton that picks, once when it is built, the IApiHelper implementation that matches the
 * running SDK level and forwards every interface call to it. Each level from FROYO to KITKAT has
 * its own class. Any other level, above or below that range, gets LollipopHelper. Callers reach
 * everything through getInstance, so the choice is made on first use and kept for the life of the
 * process.
 */
package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ApiHelper implements IApiHelper {
    /**
     * Volatile so the double-checked locking in getInstance never exposes an instance whose
     * constructor has not finished.
     */
    private static volatile ApiHelper _instance;
    /**
     * Version-specific delegate fixed by the constructor and never replaced, so every forwarding
     * method can use it directly.
     */
    private IApiHelper _current;

    /**
     * Like every override here, this only forwards to the chosen delegate, so behaviour per SDK
     * level lives in the helper classes.
     */
    @Override
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        _current.removeOnGlobalLayoutListener(v, listener);
    }

    @Override
    public void setBackgroundDrawable(View v, Drawable d) {
        _current.setBackgroundDrawable(v, d);
    }

    private ApiHelper() {
        // The SDK check runs here, during the first getInstance call.
        _current = getHelper();
    }

    public static ApiHelper getInstance() {
        // Singleton pattern
        if (_instance == null) {
            synchronized (ApiHelper.class) {
                if (_instance == null) {
                    _instance = new ApiHelper();
                }
            }
        }

        return _instance;
    }

    @Override
    public int getContextWordReadableMode() {
        return _current.getContextWordReadableMode();
    }

    @Override
    public float getViewX(View view) {
        return _current.getViewX(view);
    }

    @Override
    public float getViewY(View view) {
        return _current.getViewY(view);
    }

    @Override
    public void setRotation(View v, float r) {
        _current.setRotation(v, r);
    }

    @Override
    public Point getScreenSize(Context context) {
        return _current.getScreenSize(context);
    }

    private IApiHelper getHelper() {
        IApiHelper helper;

        // Each case matches one exact level; for example SDK_INT 19 (KITKAT) gets ApiHelperKitKat,
        // while 21 or any level below FROYO goes to the default.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.FROYO:
                helper = new ApiHelperFroyo();
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                helper = new ApiHelperGingerbread();
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                helper = new ApiHelperGingerbreadMr1();
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                helper = new ApiHelperHoneycomb();
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                helper = new ApiHelperHoneycombMr1();
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                helper = new ApiHelperHoneycombMr2();
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                helper = new ApiHelperIceCreamSandwich();
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                helper = new ApiHelperIceCreamSandwichMr1();
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                helper = new ApiHelperJellyBean();
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                helper = new ApiHelperJellyBeanMr1();
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                helper = new ApiHelperJellyBeanMr2();
                break;
            case Build.VERSION_CODES.KITKAT:
                helper = new ApiHelperKitKat();
                break;
            default:
                helper = new LollipopHelper();
                break;
        }

        return helper;
    }
}
