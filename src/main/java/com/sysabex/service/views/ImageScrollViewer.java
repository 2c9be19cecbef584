/*
 * Horizontal strip of images, each mImageWidth wide, that snaps to an image edge when a drag ends.
 * onScrollChanged keeps the current scroll offset in mScrollPosition. onTouchEvent records where a
 * gesture began, and on release finishScrolling picks the edge to settle on. Selection is purely
 * positional: setSelectedIndex and setImages scroll to index times width, and getSelectedPath
 * reverses that division. Bitmaps are loaded on background threads and set on the views through
 * the service handler.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysabex.service.UberService;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageScrollViewer extends HorizontalScrollView {

    /**
     * Paths as given to setImages. Entries that fail the image check get no child view, so child
     * positions count only images.
     */
    private List<String> mImages = new ArrayList<String>();
    private int mSelectedIndex = 0;
    private int mImageWidth;
    private Point mScrollPosition = new Point();
    /**
     * Where the current gesture started; null between gestures.
     */
    private Point mTouchPoint;
    private LinearLayout mImagesHolder;

    public ImageScrollViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mImagesHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImagesHolder.setLayoutParams(params);
        mImagesHolder.setOrientation(LinearLayout.HORIZONTAL);

        addView(mImagesHolder);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event of a gesture, normally the down event, fixes the start point.
        if (mTouchPoint == null) {
            mTouchPoint = new Point((int)ev.getX(), (int)ev.getY());
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // True when the finger ended to the left of where it started.
                finishScrolling(ev.getX() < mTouchPoint.x);
                mTouchPoint = null;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Finds the child that spans the current scroll offset and posts a snap to one of its edges.
     * Take a child spanning 0 to 300, so mid is 100. With fromLeftToRight true, an offset of 150
     * is past 100 and scrolls to 300; with false, 150 is below 200 and scrolls to 0. If the last
     * image's right edge is already in view, it scrolls to that edge instead.
     */
    public void finishScrolling(final boolean fromLeftToRight) {

        for (int i = 0; i < mImagesHolder.getChildCount(); i++) {

            final View view = mImagesHolder.getChildAt(i);
            final int left = view.getLeft();
            final int right = view.getRight();

            if (left <= mScrollPosition.x && right >= mScrollPosition.x) {

                UberService.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The scroll offset is read when this runs, not when it was posted; left
                        // and right were captured before posting.
                        int mid = (right - left) / 3;

                        if (mImagesHolder.getChildAt(mImagesHolder.getChildCount() - 1).getRight() <= mScrollPosition.x + getWidth()) {

                            smoothScrollTo(mImagesHolder.getChildAt(mImagesHolder.getChildCount() - 1).getRight(), mScrollPosition.y);

                        } else   {
                            if (fromLeftToRight) {
                                if (mScrollPosition.x > left + mid) {
                                    smoothScrollTo(right, mScrollPosition.y);
                                } else {
                                    smoothScrollTo(left, mScrollPosition.y);
                                }
                            } else {
                                if (mScrollPosition.x < right - mid) {
                                    smoothScrollTo(left, mScrollPosition.y);
                                } else {
                                    smoothScrollTo(right, mScrollPosition.y);
                                }
                            }
                        }
                    }
                });

                break;
            }

        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollPosition == null) {
            mScrollPosition = new Point();
        }

        // l and t are the new scroll offsets.
        mScrollPosition.set(l, t);
    }

    /**
     * Ignored while there are no images; otherwise scrolls to index times the image width.
     */
    public void setSelectedIndex(int index) {
        if (mImages == null || mImages.size() == 0) return;

        mSelectedIndex = index;
        onSelectedChanged();
    }

    /**
     * Maps the scroll offset to a child by whole image widths; for example, offset 650 with width
     * 300 gives child 2. Returns an empty string when there is no child at that index.
     */
    public String getSelectedPath() {

            String path = "";

            int index = mScrollPosition.x / mImageWidth;

            if (index >= 0) {
                View selected = mImagesHolder.getChildAt(index);
                if (selected != null) {
                    path = (String)selected.getTag();
                }
            }

            return path;
    }

    private void onSelectedChanged() {
        // HorizontalScrollView clamps scrollTo to the content width, so this can fall short until
        // the children are laid out.
        scrollTo(mImageWidth * mSelectedIndex, 0);
    }

    /**
     * Only image views created after this call use the new width; existing ones keep their size.
     */
    public void setImageWidth(int width) {
        mImageWidth = width;
        onSelectedChanged();
    }

    public void setImages(List<String> images) {
        mSelectedIndex = 0;
        mImages = images;
        setupList();
        onSelectedChanged();
    }

    private void setupList() {
        mImagesHolder.removeAllViews();
        if (mImages != null && mImages.size() > 0) {
            for (String image : mImages) {
                if (AttachmentHelper.isImage(image)) {
                    mImagesHolder.addView(getImageView(image));
                }
            }
        }

        // Repeats the scroll after the new children have had time to lay out, because the
        // immediate scroll in setImages may have been clamped.
        UberService.instance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSelectedChanged();
            }
        }, 100);
    }

    private View getImageView(final String path) {

        final ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        // The path tag is what getSelectedPath returns.
        imageView.setTag(path);

        // Decode the bitmap off the UI thread, then set it on the handler's thread
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread for each image. The view is returned at once and stays
                // empty until the posted bitmap arrives.
                final Bitmap bitmap = BitmapLoader.getBitmap(path);
                UberService.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });

        imageThread.start();

        return imageView;
    }
}
