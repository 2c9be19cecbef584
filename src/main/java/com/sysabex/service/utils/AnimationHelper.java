/*
 * Computes touch-motion figures from pairs or triples of MotionEvents and runs a repeating fade-in
 * on a view. getAcceleration builds on getSpeed, which builds on getPointsDistance, all using raw
 * screen coordinates and event times. flickAnimation attaches a listener from getAnimationListener
 * that clears the view's animation when it ends and runs the optional start and end callbacks.
 */
package com.sysabex.service.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {

	/**
	 * Expects e0, e1 and e2 in time order. Speeds are in raw screen pixels per millisecond, and
	 * the speed change is divided by the time between the middles of the two intervals.
	 */
	public static float getAcceleration (MotionEvent e0, MotionEvent e1, MotionEvent e2) {
		
		// dT0 and v0 belong to the later interval (e1 to e2), so a positive result means the
		// motion sped up. Example: 30 px in 10 ms then 100 px in 20 ms gives v1 = 3, v0 = 5 and
		// divisor (20 + 10) / 2 = 15, so 2 / 15 ≈ 0.133.
		float dT0 = e2.getEventTime() - e1.getEventTime();
		float v0 = getSpeed( e1, e2 );

		float dT1 = e1.getEventTime() - e0.getEventTime();
		float v1 = getSpeed( e0, e1 );

		return (v0 - v1) / ((dT0 + dT1) / 2);
	}
	
	/**
	 * The result is a magnitude only, because the distance is never negative, so direction is
	 * lost. Equal event times divide by zero in float, giving Infinity, or NaN when the points
	 * also coincide.
	 */
	public static float getSpeed (MotionEvent e0, MotionEvent e1) {
		
		float pointsDistance = getPointsDistance(e1, e0);
		float dT = e1.getEventTime() - e0.getEventTime();
		return pointsDistance / dT;
	}

	/**
	 * Straight-line distance, so swapping the arguments gives the same value. Example: dx 3 and dy
	 * 4 give 5.
	 */
	public static float getPointsDistance (MotionEvent e0, MotionEvent e1) {  		
		float xs = e0.getRawX() - e1.getRawX();
		float ys = e0.getRawY() - e1.getRawY();
		
		return (float) Math.sqrt( xs*xs + ys*ys);
	}
	
	
	/**
	 * The view fades from transparent to opaque over 500 ms and restarts each cycle until the
	 * animation is cancelled. The accelerating curve keeps it faint through the early part of each
	 * cycle. Both callbacks are null, so ending only clears the view's animation.
	 */
	public static void flickAnimation(View v) {		
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(getAnimationListener(v, null, null));
		v.startAnimation(anim);
	}

    /**
     * Either Runnable may be null. On end the view's animation is cleared before onAnimationEnded
     * runs, so that callback sees the view with no animation attached.
     */
    public static Animation.AnimationListener getAnimationListener (final View view, final Runnable onAnimationStarted, final Runnable onAnimationEnded) {
		return new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(onAnimationStarted != null) {
					onAnimationStarted.run();
				}				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();	
				if (onAnimationEnded != null) {
					onAnimationEnded.run();
				}				
			}
		};
	}	
}
