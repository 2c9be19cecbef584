/*
 * A floating overlay that holds a draggable round button, a loading spinner and an offline icon,
 * and turns touches and the current SliderState into calls on the service. The button, the main
 * layout and the offline icon all report touches to onTouch. During a drag, onTouch moves the
 * overlay. On touch-down it shows a pressed look. On lift it either flings the button to a screen
 * edge or treats the gesture as a click. mState drives the button's look: setState stores it and
 * pushes it to the button, while presses and hideMenu re-apply it after showing temporary looks.
 * Network updates and delayed UI work all run through the service's handler.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.animation.UberMotionEventTracker;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.utils.UberButtonMeter;
import com.sysabex.service.webapi.NetworkStateChecker;

/**
 * Acts as its own click and touch listener, so a tap without movement that onTouch detects reaches
 * the same onClick dispatch as the button's clicks.
 */
public class UberView extends FrameLayout implements NetworkStateChecker.NetworkStateListener, View.OnClickListener, View.OnTouchListener {
	final private String TAG = "UberView";
    private ViewGroup mMainLayout;
	private UberButton mUberButton;
	private ToastUberView mCameraToast;
	private ProgressBar mProgress;
	private ImageView mOfflineIcon;
	private MediaPlayer mShootSound;
    private Point mScreenSize = new Point();
    /**
     * Last known top-left of the overlay: restored from preferences on attach and replaced on each
     * finger lift.
     */
    private Point mLocationOnScreen = new Point();

	private ISysabexService mService;
    private UberMotionEventTracker motionEventTracker;
    private UberButtonMeter meter;

	/**
	 * Logical state; starts as NORMAL and changes only in setState, while pressed variants shown
	 * during a touch are applied to the button alone.
	 */
	private SliderState mState = SliderState.NORMAL;
    /**
     * Milliseconds passed to setTransparent when the button returns to its idle, faded look.
     */
    private long DEFAULT_TRANSPARENT_DELAY = 1000;

    public UberView(Context context) {
        super(context);
		// The theme is set on the context before inflating, so the inflated layout picks it up;
		// the view starts GONE until onAttachedToWindow or showMenu makes it visible.
		context.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        motionEventTracker = new UberMotionEventTracker(getContext());
        meter = new UberButtonMeter(getContext().getResources());
        mService = UberService.instance();
        LayoutInflater.from(context).inflate(R.layout.uber_view, this);
        initViews();
        setVisibility(View.GONE);
    }

    @Deprecated
    public boolean isAddedToWindow() {
        return getParent() != null;
    }

	private Handler handler() {
        return mService.getHandler();
    }

    /**
     * Returns the stored Point itself; callers get a new object after each lift or attach because
     * the field is replaced, not changed.
     */
    public Point getLastLocationOnScreen() {
        return mLocationOnScreen;
    }

	/**
	 * Leaving any camera state for a non-camera state hides the button through the service, but
	 * only in the Manually or Manual modes and only when isManuallyStateIgnored is false. Camera
	 * states are photo or video, pressed or not. Example: mState PHOTO_CAM, new state NORMAL, mode
	 * Manual, flag false → hideUberButton is called, then mState becomes NORMAL.
	 */
	public void setState(SliderState state, boolean isManuallyStateIgnored) {
        ActivationMode activationMode = mService.getActivationMode();
        if((mState == SliderState.PHOTO_CAM_PRESSED || mState == SliderState.PHOTO_CAM ||
                mState == SliderState.VIDEO_CAM_PLAY || mState == SliderState.VIDEO_CAM_PLAY_PRESSED ||
                mState == SliderState.VIDEO_CAM_STOP || mState == SliderState.VIDEO_CAM_STOP_PRESSED) &&
                (state != SliderState.PHOTO_CAM && state != SliderState.PHOTO_CAM_PRESSED &&
                        state != SliderState.VIDEO_CAM_PLAY && state != SliderState.VIDEO_CAM_PLAY_PRESSED &&
                        state != SliderState.VIDEO_CAM_STOP && state != SliderState.VIDEO_CAM_STOP_PRESSED &&
                        (activationMode == ActivationMode.Manually || activationMode == ActivationMode.Manual)) && !isManuallyStateIgnored) {
			mService.hideUberButton();
		}
	    mState = state;
		if(mUberButton != null)
			mUberButton.setState(mState);
		// The spinner shows only for LOADING; every other state hides it.
		setProgressVisibility((mState == SliderState.LOADING) ? View.VISIBLE : View.GONE);
	}
	private void setProgressVisibility(int visible) {
		if(mProgress != null) {
			mProgress.setVisibility(visible);
		}
	}
    public SliderState getState() {
        return mState;
    }    
	/**
	 * Re-applies the three unpressed camera looks to the button and, in NORMAL, schedules the idle
	 * fade; other states leave the button untouched.
	 */
	public void onResume() {
		Log.i(TAG, "onResume()");
		if(mState == SliderState.PHOTO_CAM || mState == SliderState.VIDEO_CAM_PLAY || mState == SliderState.VIDEO_CAM_STOP) {
			mUberButton.setState(mState);
        }
        if(mState == SliderState.NORMAL) {
            mUberButton.setTransparent(true, DEFAULT_TRANSPARENT_DELAY);
        }
	}	
    
    @Override
    public void onClick(View v) {
    	// Clicks are dropped entirely while the service is locked.
    	if(mService.isLocked()) return;
        
    	int id = v.getId();
        if (id == R.id.uber_button) {
            if((mState == SliderState.LOADING) || (mState == SliderState.DISABLED)) return;
            // Photo states take a screenshot, VIDEO_CAM_PLAY starts recording, VIDEO_CAM_STOP
            // calls stopRecordVideo, and any other state opens the menu.
            if(mState == SliderState.PHOTO_CAM || mState == SliderState.PHOTO_CAM_PRESSED) {
                mService.onTakeScreenShot();
            } else if (mState == SliderState.VIDEO_CAM_PLAY) {
                mService.onRecordVideo();
            } else if (mState == SliderState.VIDEO_CAM_STOP) {
                stopRecordVideo();
            } else {
                onLogoClick();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
    	
    	// Every event goes to the tracker first, so at lift time it can tell whether the finger
    	// moved.
    	motionEventTracker.onTouch(motionEvent, false);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The overlay is placed so the finger sits at the horizontal centre of the
                // button's measured size and at its bottom edge. For example, raw (500, 800) with
                // width 120 and height 150 gives (440, 650).
                int x = (int) motionEvent.getRawX() - meter.getCalculatedWidth() / 2;
                int y = (int) motionEvent.getRawY() - meter.getCalculatedHeight();
                updatePosition(x, y);
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch-down removes any hint bubble still on screen; if removal throws, the
                // error is printed and the gesture goes on.
                if(mCameraToast != null) {
                	try {
	                	mService.getWindowManager().removeViewImmediate(mCameraToast);
	                	mCameraToast = null;
	                } catch(Exception ex) {
	                	ex.printStackTrace();
	                }
                }
                // Only the button gets a pressed look. DISABLED keeps its look, the two video
                // states get their pressed variants, and every other state shows PRESSED; mState
                // itself is not changed.
                if(v == mUberButton) {
                	if(mState == SliderState.PHOTO_CAM) {
                		mUberButton.setState(SliderState.PHOTO_CAM_PRESSED);
                	} else {
						if(mState != SliderState.DISABLED && mState != SliderState.VIDEO_CAM_PLAY && mState != SliderState.VIDEO_CAM_STOP) {
							mUberButton.setState(SliderState.PRESSED);
						} else if (mState == SliderState.VIDEO_CAM_PLAY) {
							mUberButton.setState(SliderState.VIDEO_CAM_PLAY_PRESSED);
						} else if (mState == SliderState.VIDEO_CAM_STOP) {
                            mUberButton.setState(SliderState.VIDEO_CAM_STOP_PRESSED);
                        }
					}
                	mUberButton.breakDelay();
                	// The button turns opaque at once while the finger is down.
                	mUberButton.setTransparent(false, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	// Restores the stored state's look, undoing the pressed variant set on down.
            	mUberButton.setState(mState);
                float currentX = motionEvent.getRawX() - meter.getCalculatedWidth() / 2;
                float currentY = motionEvent.getRawY() - meter.getCalculatedHeight();
                // The saved top-left uses the same offset as the drag positioning above.
                mLocationOnScreen = new Point((int) currentX, (int) currentY);
                // A drag flings the overlay to a border and fades it after 3000 ms; a tap with no
                // movement goes to onClick instead.
                if(motionEventTracker.isWasMovement()) {
                	motionEventTracker.flyToBorder(mMainLayout);
                	mUberButton.setTransparent(true, 3000);
                } else {
	                onClick(v);
                }
                // The recorded path is cleared so the next gesture starts fresh.
                motionEventTracker.clearMovePath();
                // the gesture is always consumed once the finger is lifted
                return true;
        }
        // Down and move end here and return false, leaving the event to the touched view's own
        // handling.
        return false;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are never consumed by this view.
		return false;
	}

    private void showAlert(String msg) {
		DialogUtils.showAlertDialog(msg, getResources().getString(R.string.ok), null);
	}

    @Deprecated
	public void startRecordVideo() {
    }

    @Deprecated
	public void stopRecordVideo() {
	}

    /**
     * Shows the overlay and makes it opaque, then shrinks the main layout around the button's
     * centre over 300 ms after a 100 ms offset. The service is told about the click only when the
     * shrink ends.
     */
    public void showMenu() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mUberButton.setTransparent(false, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, mUberButton.getWidth() / 2, mUberButton.getHeight() / 2);
        scaleAnimation.setDuration(300);
        scaleAnimation.setStartOffset(100);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        // fillAfter keeps the layout at zero scale until onAnimationEnd clears the animation.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainLayout.clearAnimation();
                UberService.instance().onUberButtonClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMainLayout.startAnimation(scaleAnimation);
    }

    public void updatePosition(int x,int y){
        // The service places the overlay; this view never moves itself.
        mService.updateUberButton(x, y);
    }

    /**
     * Restores the stored look, drops focus and the background, then shrinks the main layout
     * toward (mScreenSize.x, 0) over 300 ms.
     */
    public void hideMenu() {
        mUberButton.setState(mState);
        setFocusable(false);
        setFocusableInTouchMode(false);
        mMainLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,mScreenSize.x,0);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainLayout.setVisibility(View.GONE);
                ActivationMode activationMode = mService.getActivationMode();
                // Outside the Slider and Widget modes, and when mState is no camera state, the
                // service hides the button. Otherwise the layout reappears after 100 ms and fades
                // after DEFAULT_TRANSPARENT_DELAY.
                if (activationMode != ActivationMode.Slider && activationMode != ActivationMode.Widget &&
                        mState != SliderState.PHOTO_CAM && mState != SliderState.PHOTO_CAM_PRESSED &&
                        mState != SliderState.VIDEO_CAM_PLAY && mState != SliderState.VIDEO_CAM_PLAY_PRESSED &&
                        mState != SliderState.VIDEO_CAM_STOP && mState != SliderState.VIDEO_CAM_STOP_PRESSED) {
                    mService.hideUberButton();
                } else {
                    handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMainLayout.setVisibility(View.VISIBLE);
                            mUberButton.setTransparent(true, DEFAULT_TRANSPARENT_DELAY);
                        }
                    }, 100);
                }

                // The hint bubble appears only for these four states and only while the
                // camera_was_showing flag is unset; a failed read leaves it hidden.
                if( mState == SliderState.PHOTO_CAM ||  mState == SliderState.PHOTO_CAM_PRESSED ||
                        mState == SliderState.VIDEO_CAM_PLAY || mState == SliderState.VIDEO_CAM_STOP) {
                    boolean cameraDisplaysFirstTime = false;
                    try {
                        cameraDisplaysFirstTime = !PreferenceCache.getInstance().getBoolean(getContext(), "camera_was_showing");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(cameraDisplaysFirstTime) {
                        showCameraToast();
                    }
                } else if (activationMode != ActivationMode.Slider && activationMode != ActivationMode.Widget) {
                    // For non-camera states outside the Slider and Widget modes, the whole view is
                    // hidden as well.
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMainLayout.startAnimation(scaleAnimation);
    }

    @Deprecated
    public void openUtPage() {
    	// While the service is locked or the state is LOADING, it returns early, with a long toast
    	// only outside the Slider and Widget modes.
    	if(UberService.instance().isLocked() || mState == SliderState.LOADING) {
            ActivationMode activationMode = mService.getActivationMode();
            if(activationMode != ActivationMode.Slider && activationMode != ActivationMode.Widget)
               Toast.makeText(getContext(), getResources().getString(R.string.auth_in_progress), Toast.LENGTH_LONG).show();
    		return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "openUtPage()");
                mService.displayUberButton();
			}
		});
    }

	/**
	 * Shows a hint bubble in its own window beside the button. It opens to the right when the
	 * overlay's x is left of the screen's middle, otherwise to the left. For example, overlay x
	 * 100 and button width 120 on the left side give bubble x 220.
	 */
	private void showCameraToast() {
		mCameraToast = new ToastUberView(getContext());
		boolean isLeft = true;
        // Assumes this view sits in a window with WindowManager.LayoutParams; other params would
        // fail the cast.
        WindowManager.LayoutParams currentParams = (WindowManager.LayoutParams) getLayoutParams();
		isLeft = currentParams.x < (mScreenSize.x / 2);
		int strID = 0;
		// Any state other than the two video states gets the screenshot text.
		switch(mState) {
			case VIDEO_CAM_PLAY:
				strID = R.string.click_start_recording;
                break;
			case VIDEO_CAM_STOP:
				strID = R.string.click_stop_recording;
				break;
			default:
				strID = R.string.tap_to_screenshot;
		}
		mCameraToast.setIsLeft(isLeft);
		mCameraToast.setText(getResources().getString(strID));
		// An unspecified measure yields the bubble's measured size, which the position below needs
		// before it is added.
		mCameraToast.measure(0, 0);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT
		);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The bubble sits a quarter of its own height below the overlay's top.
        params.y = currentParams.y + (mCameraToast.getMeasuredHeight() / 4);
        params.x = (isLeft) ? (currentParams.x + mUberButton.getMeasuredWidth()) : (currentParams.x - mCameraToast.getMeasuredWidth());
		mCameraToast.setLayoutParams(params);
		mService.getWindowManager().addView(mCameraToast, params);
        // The flag stops hideMenu from showing the bubble again; the bubble is removed after 4000
        // ms.
        PreferenceCache.getInstance().putBoolean(getContext(), "camera_was_showing", true);
		handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideCameraToast();
			}
		}, 4000);
	}

	private void hideCameraToast(){
		// Removes the bubble's window only when a bubble is referenced.
		if(mCameraToast != null) {
			Log.i(TAG, "mCameraToast != null");
			mService.getWindowManager().removeView(mCameraToast);
		}
	}
    
    private void onLogoClick() {
        Log.i(TAG, "onLogoClick()");
        showMenu();
    }

    /**
     * Must run after inflation. The main layout, the button and the offline icon all send touches
     * to onTouch, and the button's clicks go to onClick.
     */
    private void initViews() {
		mOfflineIcon = (ImageView) findViewById(R.id.offline_icon);
        mUberButton = (UberButton) findViewById(R.id.uber_button);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
        mMainLayout.setOnTouchListener(this);
		mUberButton.setOnClickListener(this);
		mUberButton.setOnTouchListener(this);
		mOfflineIcon.setOnTouchListener(this);
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        NetworkStateChecker.getInstance().addNetworkStateListener(this);
        // Restores the saved position and moves the overlay there through the service. In the
        // Slider and Widget modes the view is shown at once and the offline icon is synced with
        // the current connection.
        int x = PreferenceCache.getInstance().getInt(getContext(), "LOCATION_ON_SCREEN_X");
        int y = PreferenceCache.getInstance().getInt(getContext(), "LOCATION_ON_SCREEN_Y");
        updatePosition(x,y);
        mLocationOnScreen = new Point(x,y);
		ActivationMode activationMode = mService.getActivationMode();
		if(activationMode == ActivationMode.Slider || activationMode == ActivationMode.Widget) {
            setVisibility(View.VISIBLE);
            onNetworkChanged(NetworkStateChecker.getInstance().isNetworkConnected());
        }
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached view gets no network
        // updates.
        NetworkStateChecker.getInstance().removeNetworkStateListener(this);
    }

	@Override
	public void onNetworkChanged(final boolean isNetworkEnabled) {
		// Runs on the service handler. A connection hides the offline icon; a lost connection
		// shows it unless the state is DISABLED, in which case the icon keeps its current
		// visibility.
		handler().post(new Runnable() {
			@Override
			public void run() {
				if (isNetworkEnabled) {
                    mOfflineIcon.setVisibility(View.GONE);
                } else if (mState != SliderState.DISABLED){
                    mOfflineIcon.setVisibility(View.VISIBLE);
                }
			}
		});
	}

}
