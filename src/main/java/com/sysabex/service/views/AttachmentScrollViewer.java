/*
 * Shows attachments as a horizontal strip of fixed-width items and snaps to item edges when a drag
 * ends. setImages fills an inner horizontal LinearLayout with one child per attachment: an
 * ImageView for images, a SlideShowView for videos, and nothing for other types. Each child is
 * tagged with its path. The selected index is derived from scroll x divided by mImageWidth, so
 * setImageWidth should be called before setImages builds children. Every scroll change recomputes
 * the index and passes the child at that index to the listener.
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

public class AttachmentScrollViewer extends HorizontalScrollView {

    public interface ISelectionChangedListener {
        public void onSelectionChanged(View selectedItem);
    }

    /**
     * Paths in the order given to setImages; the children in mAttachmentHolder follow this order,
     * minus skipped types.
     */
    private List<String> mImages = new ArrayList<String>();
    /**
     * The scroll view's one direct child; the attachment views sit side by side inside it.
     */
    private LinearLayout mAttachmentHolder;

    private int mSelectedIndex = 0;
    private int mImageWidth;
    private Point mScrollPosition = new Point();
    /**
     * Start of the current gesture; it is null between gestures and is set by the first event
     * seen.
     */
    private Point mTouchPoint;

    private ISelectionChangedListener mAttachmentScrollViewerListener;


    public AttachmentScrollViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAttachmentHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mAttachmentHolder.setLayoutParams(layoutParams);
        mAttachmentHolder.setOrientation(LinearLayout.HORIZONTAL);

        addView(mAttachmentHolder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The first event of a gesture records the start point, so the release can be compared
        // against it.
        if (mTouchPoint == null)
            mTouchPoint = new Point((int) ev.getX(), (int) ev.getY());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Passes true when the release x is smaller than the start x.
                finishScrolling(ev.getX() < mTouchPoint.x);
                mTouchPoint = null;
                break;
            }
        }
        // Calls super so normal dragging and flinging still happen; the snap itself is posted and
        // runs later.
        return super.onTouchEvent(ev);
    }

    // Snaps the scroll position to an item edge once the gesture ends.
    public void finishScrolling(final boolean fromLeftToRight) {

        View itemAtIndex;
        int left;
        int right;

        // Looks for the child whose horizontal span contains the current scroll x, which is the
        // item at the left edge of the viewport.
        for (int i = 0; i < mAttachmentHolder.getChildCount(); i++) {
            itemAtIndex = mAttachmentHolder.getChildAt(i);
            left = itemAtIndex.getLeft();
            right = itemAtIndex.getRight();

            // Both bounds are inclusive, so at an exact boundary the earlier child wins because
            // the loop breaks.
            if (left <= mScrollPosition.x && right >= mScrollPosition.x) {

                final int finalLeft = left;
                final int finalRight = right;

                // The snap is posted to the service handler, so it runs later rather than inside
                // this touch callback.
                UberService.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        int width = finalRight - finalLeft;

                        // If the last child's right edge is within scroll x plus getRight(), the
                        // strip scrolls toward that edge instead of snapping within one item.
                        if (mAttachmentHolder.getChildAt(mAttachmentHolder.getChildCount() - 1).getRight() <= mScrollPosition.x + getRight()) {
                            smoothScrollTo(mAttachmentHolder.getChildAt(mAttachmentHolder.getChildCount() - 1).getRight(), mScrollPosition.y);
                        } else if (fromLeftToRight) {
                            // Example: an item spans 0–300 with width 300. At scroll x 120, 120 >
                            // 100, so it snaps to 300; at x 90 it snaps back to 0.
                            smoothScrollTo(mScrollPosition.x > finalLeft + width / 3 ? finalRight : finalLeft, mScrollPosition.y);
                        } else {
                            // Example: an item spans 0–300, so the threshold is 200. At x 150 it
                            // snaps to 0; at x 250 it snaps to 300.
                            smoothScrollTo(mScrollPosition.x < finalRight - width / 3 ? finalLeft : finalRight, mScrollPosition.y);
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollPosition == null)
            mScrollPosition = new Point();

        mScrollPosition.set(l, t);
        // Integer division: with a width of 300, a scroll x of 650 gives index 2.
        mSelectedIndex = mScrollPosition.x / mImageWidth;

        // Fires on every scroll change, including each step of a smooth scroll. getChildAt gives
        // null when the index has no child.
        raiseOnSelectionChanged(mAttachmentHolder.getChildAt(mSelectedIndex));
    }

    public void setSelectedIndex(int index){

        // With no images the call is ignored and the previous index is kept.
        if(mImages == null || mImages.size() == 0)
            return;

        mSelectedIndex = index;
        onSelectedChanged();
    }

    public String getSelectedPath(){
        // Uses the live scroll position rather than mSelectedIndex, so mid-scroll it reports the
        // item at the left edge.
        int pos =  mScrollPosition.x / mImageWidth;
        // Stays empty when no child exists at that position.
        String path = "";

        if(pos >= 0){
            View view = mAttachmentHolder.getChildAt(pos);

            if(view != null)
                path = (String) view.getTag();
        }

        return path;
    }

    private void onSelectedChanged() {
        // Jumps without animation; item i starts at i * mImageWidth because every child was
        // created with that width.
        scrollTo(mImageWidth * mSelectedIndex, 0);

        raiseOnSelectionChanged(mAttachmentHolder.getChildAt(mSelectedIndex));
    }

    public void setImageWidth(int value) {
        mImageWidth = value;
        // Re-scrolls for the new width. Children already built keep the width they were created
        // with.
        onSelectedChanged();
    }

    public void setImages(List<String> images) {
        mSelectedIndex = 0;
        mImages = images;

        setupList();
        // Notifies right away; setupList has also posted a second call that repeats the scroll
        // later.
        onSelectedChanged();
    }

    public void setImages(List<String> images, int selectedPosition) {
        mSelectedIndex = selectedPosition;
        mImages = images;

        setupList();
        onSelectedChanged();
    }

    private void setupList() {

        // The strip is rebuilt from scratch on each call, and the old views are dropped.
        mAttachmentHolder.removeAllViews();

        if (mImages != null && mImages.size() > 0) {

            for (String attachment : mImages) {
                switch (AttachmentHelper.getAttachmentType(attachment)){
                    case IMAGE:
                        mAttachmentHolder.addView(getImageView(attachment));
                        break;
                    case VIDEO:
                        mAttachmentHolder.addView(getVideoView(attachment));
                        break;
                    // Other attachment types get no view, so after a skipped entry child indexes
                    // no longer match mImages indexes.
                    default:
                        break;
                }
            }
        }

        // Posted to this view's queue, so the scroll and notification repeat after the current
        // call returns.
        post(new Runnable() {
            @Override
            public void run() {
                onSelectedChanged();
            }
        });
    }

    private View getImageView(final String path) {
        final ImageView imageView = new ImageView(getContext());
        // Each item is exactly mImageWidth wide and fills the strip's height; the index math
        // depends on this fixed width.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mImageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);
        // The path tag is what getSelectedPath reads back.
        imageView.setTag(path);

        // Decoding runs off the calling thread, with one new thread per image started as soon as
        // its view is made.
        Thread loadBitmapThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapLoader.getBitmap(path);

                // The bitmap is set on the service handler's thread, not on the loader thread.
                UberService.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });

        loadBitmapThread.start();

        return imageView;
    }

    private View getVideoView(String path) {

        // Video entries get a SlideShowView built from the path, sized and tagged like image
        // items.
        SlideShowView slideShowView = new SlideShowView(getContext(), path);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mImageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        slideShowView.setLayoutParams(layoutParams);
        slideShowView.setTag(path);

        return slideShowView;
    }

    private void raiseOnSelectionChanged(View selectedView) {
        if (mAttachmentScrollViewerListener != null)
            mAttachmentScrollViewerListener.onSelectionChanged(selectedView);
    }

    public void setListener(ISelectionChangedListener selectionChangeListener) {
        mAttachmentScrollViewerListener = selectionChangeListener;
    }
}
