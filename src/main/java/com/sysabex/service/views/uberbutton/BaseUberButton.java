/*
 * Owns one floating UberView and places it in a window through WindowManager, by default as a
 * non-focusable system alert overlay. Show and hide are posted to a Handler bound to the thread
 * that built this object, so they run in the order they were called. Hiding first saves the view's
 * last on-screen position to PreferenceCache and then removes it from the window. Removing does
 * the same and also drops the view, so the next show builds a new one with default params.
 * Position and state changes act on whatever view exists at the time.
 */
package com.sysabex.service.views.uberbutton;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.views.Dialog;
import com.sysabex.service.views.UberView;

public class BaseUberButton implements IUberbuttonInterface {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private WindowManager windowManager;
    private UberView mView;
    private Handler mHandler;

    public BaseUberButton(Context context) {
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Handler() binds to the constructing thread's Looper, so this object must be built on a
        // thread that has one.
        mHandler = new Handler();
        // The view is built at once so state and params calls work before the first show.
        createUberView();
    }

    @Override
    public void showUberButton() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Add the view to the window
                    WindowManager.LayoutParams params = getParams();
                    createUberView();
                    Log.i(TAG, "showUberButton()");
                    if(!mView.isAddedToWindow()) {
                        // TOP|LEFT gravity makes params.x and params.y offsets from the screen's
                        // top-left corner, which updateUberButtonPosition relies on.
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        Log.i(TAG, "showUberButton() isNotAdded");
                        windowManager.addView(mView, params);
                        windowManager.updateViewLayout(mView, params);
                    } else {
                        Log.i(TAG, "showUberButton() isAdded");
                        windowManager.updateViewLayout(mView, params);
                    }
                    mView.onResume();
                } catch (Exception e) {
                    // Failures from WindowManager are only printed; the caller gets no signal.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void hideUberButton() {
        hideUberButton(false);
    }

    /**
     * Shared by hide and remove; only remove (true) drops the view so the next show starts fresh.
     */
    private void hideUberButton(final boolean isRemoveView) {
        if(mView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "removeUberButton()");
                        // Remove the view from the window
                        Dialog.hideAllDialogs();
                        // Checked again because an earlier posted remove may have set mView to
                        // null before this task runs.
                        if(mView != null) {
                            // The position is saved before removal, while the view still reports
                            // where it last was.
                            PreferenceCache.getInstance().putInt(mContext, "LOCATION_ON_SCREEN_X", mView.getLastLocationOnScreen().x);
                            PreferenceCache.getInstance().putInt(mContext, "LOCATION_ON_SCREEN_Y", mView.getLastLocationOnScreen().y);
                            // removeViewImmediate detaches the view synchronously, so
                            // isUberButtonVisible reads false right after this task.
                            windowManager.removeViewImmediate(mView);
                        }
                        if(isRemoveView) {
                            mView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public boolean isUberButtonVisible() {
        // Because hiding is posted, this can still return true between a hide call and the moment
        // its task runs.
        return mView != null && mView.getParent() != null;
    }

    @Override
    public void removeUberButton() {
        hideUberButton(true);
    }

    @Override
    public void updateUberButtonPosition(int x, int y) {
        // Unlike show and hide, this runs right away on the calling thread instead of being
        // posted.
        if(mView != null){
            try {
                // Changing x and y on the view's own params object takes effect only through the
                // addView or updateViewLayout call below.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)mView.getLayoutParams();
                layoutParams.x = x;
                layoutParams.y = y;
                if (!mView.isAddedToWindow()) {
                    windowManager.addView(mView, layoutParams);
                } else {
                    windowManager.updateViewLayout(mView, layoutParams);
                }
            }  catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUberButtonState(final SliderState sliderState) {
        if(mView != null) {
            // Posted to the view's own queue and checked for null again, since a remove may drop
            // the view before it runs.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if(mView != null) {
                        mView.setState(sliderState, false);
                    }
                }
            });
        }
    }

    public SliderState getUberButtonState() {
        // With no view, the state reads as DISABLED.
        return (mView != null) ? mView.getState() : SliderState.DISABLED;
    }

    private void createUberView() {
        Log.i(TAG, "createUberView()1");
        // Builds a view only when none exists, so repeated shows reuse the same one.
        if(mView == null) {
            mView = new UberView(mContext);
            mView.setContentDescription("uberview");
            Log.i(TAG, "createUberView()2");
        }
    }

    private WindowManager.LayoutParams generateDefaultLayoutParams() {
        // Wrap-content size, system alert window type, not focusable so key input stays with the
        // window below, and translucent pixels.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    public void setFlagsForTest() {
        // This replaces all flags with FLAG_NOT_TOUCH_MODAL. They reach the window only the next
        // time these params pass through updateViewLayout.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mView.getLayoutParams();
        if(params != null) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
    }

    public void setFlagsAfterTest() {
        // Puts back the single flag the default params use.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mView.getLayoutParams();
        if(params != null) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    public WindowManager.LayoutParams getParams() {
        // Once the view has params, the view's own object is returned, so callers that edit it
        // edit the view's params.
        return mView != null && mView.getLayoutParams() != null ? (WindowManager.LayoutParams) mView.getLayoutParams() : generateDefaultLayoutParams();
    }
}
