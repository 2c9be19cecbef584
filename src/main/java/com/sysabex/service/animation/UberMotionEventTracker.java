/*
 * Tracks a touch gesture on a floating view and, on release, flings the view along its last
 * direction of travel, clamped to the screen. onTouch keeps a copy of the down event and decides
 * once per gesture whether the finger has passed the window touch slop. It also keeps a rolling
 * window of at most five recent move and up events. flyToBorder uses that window to pick a
 * direction, extrapolate and clamp a target point, and start a PositionAnimation, while
 * clearMovePath releases the stored events. Events must reach onTouch before flyToBorder, which
 * does nothing with fewer than two stored events.
 */
package com.sysabex.service.animation;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import com.sysabex.service.utils.AnimationHelper;
import com.sysabex.service.utils.UberButtonMeter;
import com.sysabex.service.views.PositionAnimation;

import java.util.ArrayList;
import java.util.List;

public class UberMotionEventTracker {

    /**
     * Cap on stored events; with five events flyToBorder has four consecutive pairs to choose
     * from.
     */
    private static final int MAX_PATH_COUNT = 5;

    private int mTouchSlop;

    /**
     * Set once movement passes the slop and stays true until the next ACTION_DOWN resets it.
     */
    private boolean mWasMovement;

    private MotionEvent mCurrentDownEvent;

    /**
     * Holds copies made with MotionEvent.obtain, which this class owns and recycles when they are
     * evicted or cleared.
     */
    private List<MotionEvent> mMovePath;
    private UberButtonMeter meter;

    public UberMotionEventTracker(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledWindowTouchSlop();
        mMovePath = new ArrayList<MotionEvent>();
        mWasMovement = false;

        meter = new UberButtonMeter(context.getResources());
    }

    public boolean onTouch(MotionEvent event, boolean isMenuOpened) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The previous copy is recycled before a new one is taken, because the event
                // passed in may be reused by the framework after this call returns.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(event);
                mWasMovement = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Checked only until it first passes, so moving back near the start point keeps
                // the flag true.
                if (!mWasMovement) {
                    int w = (int) (event.getRawX() - mCurrentDownEvent.getRawX());
                    int h = (int) (event.getRawY() - mCurrentDownEvent.getRawY());
                    // Squared distance is compared with squared slop to avoid a square root; for
                    // example, with a slop of 16 px, an offset of (10, 12) gives 244 < 256, so it
                    // is not yet movement.
                    int dist = (w * w) + (h * h);

                    mWasMovement = (dist > (mTouchSlop * mTouchSlop));
                }

                // Moves made while the menu is open are not recorded, but ACTION_UP is always
                // added.
                if (!isMenuOpened) {
                    mMovePath.add(MotionEvent.obtain(event));

                    // Evicting index 0 keeps only the newest five events.
                    if (mMovePath.size() > MAX_PATH_COUNT) {
                        mMovePath.remove(0).recycle();
                    }

                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                mMovePath.add(MotionEvent.obtain(event));

                if (mMovePath.size() > MAX_PATH_COUNT) {
                    mMovePath.remove(0).recycle();
                }
                break;
            }
        }

        // Always returns false, so the event is never reported as consumed.
        return false;
    }

    public boolean isWasMovement() {
        return mWasMovement;
    }

    public void clearMovePath() {
        for (MotionEvent event : mMovePath) {
            event.recycle();
        }
        mMovePath.clear();
    }

    public void setScreenSize(Point p) {
    }

    public void flyToBorder(View v) {

        if (mMovePath.size() < 2 || v == null) {
            return;
        }

        MotionEvent endEv = null, startEv = null;
        DisplayMetrics dm = v.getResources().getDisplayMetrics();

        // Ends up with the earliest pair of consecutive events at different positions
        for(int i = mMovePath.size() - 1; i >= 0; i--) {
            // Walking backward and overwriting on each match leaves the last match nearest the
            // list start; index 0 is skipped because it has no predecessor.
            if (i > 0) {
                MotionEvent current = mMovePath.get(i);
                MotionEvent previous = mMovePath.get(i-1);

                if (current.getRawX() != previous.getRawX() || current.getRawY() != previous.getRawY()) {
                    endEv = current;
                    startEv = previous;
                }
            }
        }

        // If every stored event is at the same position there is no direction, so no animation
        // starts.
        if (endEv == null) {
            return;
        }

        float d = AnimationHelper.getPointsDistance(startEv, endEv);
        float speed = AnimationHelper.getSpeed(startEv, endEv);

        // dist is the larger display dimension, so the throw scales the same way in either
        // orientation.
        int dist = (dm.widthPixels > dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
        // Travel is 10% of that dimension times the pair's speed, and p scales the start-to-end
        // offset to that length; for example, 1920 px at speed 2 gives 384 px, and with d = 20 the
        // target lies 19.2 offsets beyond startEv.
        float getingDist = Math.abs((float) (0.1 * dist) * speed);
        float p = getingDist / d;

        float x = (p * (endEv.getRawX() - startEv.getRawX())) + startEv.getRawX();
        float y = (p * (endEv.getRawY() - startEv.getRawY())) + startEv.getRawY();

        // A target past the left or right edge is pinned to that edge, and y is recomputed on the
        // same line so the direction holds.
        if (x > dm.widthPixels || x < 0) {
            x = x > dm.widthPixels ? dm.widthPixels : 0;
            p = (x - startEv.getRawX()) / (endEv.getRawX() - startEv.getRawX());
            y = (p * (endEv.getRawY() - startEv.getRawY())) + startEv.getRawY();
        }

        // The same pinning is applied for the top or bottom edge, recomputing x on the line.
        if (y > dm.heightPixels || y < 0) {
            y = y > dm.heightPixels ? dm.heightPixels : 0;
            p = (y - startEv.getRawY()) / (endEv.getRawY() - startEv.getRawY());
            x = (p * (endEv.getRawX() - startEv.getRawX())) + startEv.getRawX();
        }

        // The target is shifted by half the meter's calculated width and its full height before
        // being used as the window position.
        x -= meter.getCalculatedWidth() / 2;
        y -= meter.getCalculatedHeight();

        // Guards against infinite coordinates from the divisions above, which would give an
        // unusable animation target.
        if (x == Float.NEGATIVE_INFINITY || x == Float.POSITIVE_INFINITY ||
                y == Float.NEGATIVE_INFINITY || y == Float.POSITIVE_INFINITY) {

            return;
        }

        // The start position comes from the parent's WindowManager.LayoutParams, so v's parent
        // must carry that type of params or the cast fails.
        View parent = (View) v.getParent();
        WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) parent.getLayoutParams();

        PositionAnimation a = new PositionAnimation(lParams.x, x, lParams.y, y);
        // Duration is 0.2 ms per pixel of the larger dimension, with a floor of 200 ms; for
        // example, 1920 gives 384 ms and 800 gives 160, raised to 200.
        long duration = (long) (0.2 * dist);
        if (duration < 200) {
            duration = 200;
        }
        a.setDuration(duration);
        // OvershootInterpolator carries the view past the target and then settles it back.
        a.setInterpolator(new OvershootInterpolator());

        v.startAnimation(a);
    }
}
