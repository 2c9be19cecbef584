package com.sysabex.service.views;

import android.content.Context;
import android.widget.ImageView;

import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.BitmapLoader;

import java.util.List;

/**
 * Plays a recorded video attachment, a folder of image slides, by showing its slides in name
 * order in a loop while the view is attached to a window.
 */
public class SlideShowView extends ImageView implements Runnable {

    private static final long SLIDE_DURATION = 500;

    private List<String> mSlides;
    private int mIndex = 0;

    public SlideShowView(Context context, String path) {
        super(context);
        mSlides = AttachmentHelper.getVideoSlidePaths(path);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the next slide and schedules the one after it. A folder without slides shows nothing.
     */
    @Override
    public void run() {
        if (mSlides == null || mSlides.isEmpty()) {
            return;
        }

        setImageBitmap(BitmapLoader.getBitmap(mSlides.get(mIndex)));
        mIndex = (mIndex + 1) % mSlides.size();

        postDelayed(this, SLIDE_DURATION);
    }
}
