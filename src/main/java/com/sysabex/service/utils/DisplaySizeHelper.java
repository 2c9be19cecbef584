package com.sysabex.service.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.sysabex.common.utils.api.ApiHelper;

public final class DisplaySizeHelper {

    public interface IListener{
        void onSize(Point size);
    }

    /**
     * Measures the usable window size. It adds a transparent full-screen view and reads its size
     * after the first layout pass. The result arrives asynchronously. With a null listener,
     * nothing is added.
     */
    public static void getSize(final WindowManager manager, final Context context, final IListener listener){

        if(listener == null){
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // TYPE_SYSTEM_ALERT needs the draw-over-apps permission, and addView fails without it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;

        final View view = new View(context);

        manager.addView(view, params);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The size is read before removeView, while the view is still attached and
                // measured.
                Point size = new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
                manager.removeView(view);

                // The listener removes itself so that onSize fires only once.
                ApiHelper.getInstance().removeOnGlobalLayoutListener(view, this);
                listener.onSize(size);
            }
        });
    }

    private DisplaySizeHelper() {
    }
}
