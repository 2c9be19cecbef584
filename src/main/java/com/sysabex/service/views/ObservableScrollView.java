/*
 * ScrollView that reports scroll offsets and the start and end of vertical drags to a listener,
 * and can stop reporting touches as handled. onScrollChanged records the position and forwards it.
 * A GestureDetector fed from onInterceptTouchEvent marks a drag as scrolling once a movement step
 * is more vertical than horizontal. ACTION_UP or a tap clears that state. Each change of the
 * scrolled state is sent once through onScrollStateChanged.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	private IScrollViewListener _scrollViewListener = null;
	/**
	 * The same Point is reused on every change, so the object that getScrollPosition returns keeps
	 * moving under the caller.
	 */
	private Point _scrollPosition = new Point();
	private GestureDetector _gestureDetector;
	/**
	 * When false, touches still scroll the view but are reported unhandled, and the detector
	 * claims no taps or scrolls.
	 */
	private boolean _canBeScrolled = true;
	/**
	 * Set by the detector's onScroll and cleared on ACTION_UP and in onSingleTapUp.
	 */
	private boolean _isScrolled;

	public ObservableScrollView(Context context) {
		super(context);
		_gestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_gestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_gestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public void setCanBeScrolled(boolean canBeScrolled) {
		this._canBeScrolled = canBeScrolled;
	}

	public Point getScrollPosition() {
		return _scrollPosition;
	}

	public void setScrollViewListener(IScrollViewListener scrollViewListener) {
		this._scrollViewListener = scrollViewListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			setIsScrolled(false);
		}

		// The superclass always runs, so the view scrolls either way; only the returned value is
		// masked.
		boolean processed = super.onTouchEvent(ev);
		return processed && _canBeScrolled;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {

		super.onScrollChanged(x, y, oldx, oldy);

		if (_scrollPosition == null) {
			_scrollPosition = new Point(x, y);
		} else {
			_scrollPosition.set(x, y);
		}

		if (_scrollViewListener != null) {
			_scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * A touch is taken from children only when both ScrollView and the detector want it, so a
	 * mainly horizontal drag stays with the child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both see every event, so the detector gets the down that starts a drag.
		return super.onInterceptTouchEvent(ev) & _gestureDetector.onTouchEvent(ev);
	}

	private void setIsScrolled(boolean isScrolled) {
		// Notifies only on a real change, so the repeated false from ACTION_UP and taps sends
		// nothing extra.
		if ((_isScrolled != isScrolled) && (_scrollViewListener != null)) {
			_scrollViewListener.onScrollStateChanged(isScrolled);
		}
		_isScrolled = isScrolled;
	}

	private boolean isScrolled() {
		return _isScrolled;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// With scrolling on, reports whether the gesture had scrolled and then resets the
			// state; with scrolling off, returns false.
			boolean result = true;
			if (!_canBeScrolled) {
				result = false;
			} else {
				result = isScrolled();
				setIsScrolled(false);
			}

			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (_canBeScrolled) {
				Log.i("YScrollDetector", "y=" + distanceY + " ;x=" + distanceX);

				// Once the state is set it stays set. Until then, each step is tested: distanceY 8
				// with distanceX 3 sets it, while 2 with 5 leaves it false.
				if (!isScrolled()) {
					setIsScrolled(Math.abs(distanceY) > Math.abs(distanceX));
				}

			} else {
				return false;
			}

			return isScrolled();
		}

	}

	/**
	 * onScrollChanged is called for every offset change; onScrollStateChanged is called only when
	 * the drag state flips.
	 */
	public interface IScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

		void onScrollStateChanged(boolean isScrolling);
	}

}
