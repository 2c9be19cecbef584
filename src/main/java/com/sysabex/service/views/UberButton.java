/*
 * A FrameLayout button whose drawable state carries one custom attribute per SliderState, so
 * state-list resources can pick images by state. setState stores the state and refreshes the
 * drawable state. In PHOTO_CAM, PHOTO_CAM_PRESSED and VIDEO_CAM_STOP it shows a centred spinning
 * image, created once on demand; leaving those states stops the animations and hides it.
 * setTransparent fades the button's alpha, with an optional start delay, and breakDelay cancels
 * it.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysabex.service.R;
import com.sysabex.service.model.SliderState;

public class UberButton extends FrameLayout {
	
	/**
	 * Each array holds the single attribute that onCreateDrawableState merges in for one
	 * SliderState.
	 */
	private static int []			DISABLED_STATE = { R.attr.state_disabled };
	private static int []			LOADING_STATE = { R.attr.state_loading };
	private static int []			NORMAL_STATE = { R.attr.state_normal };
	private static int []			PRESSED_STATE = { R.attr.state_pressed };
	private static int []			PHOTO_CAM_STATE = { R.attr.state_photo_cam };
	private static int []			PHOTO_CAM_PRESSED_STATE = { R.attr.state_photo_cam_pressed };
	private static int []			VIDEO_CAM_PLAY_STATE = { R.attr.state_video_cam_play };
	private static int []			VIDEO_CAM_PLAY_PRESSED_STATE = { R.attr.state_video_cam_play_pressed };
	private static int []			VIDEO_CAM_STOP_STATE = { R.attr.state_video_cam_stop };
	private static int []			VIDEO_CAM_STOP_PRESSED_STATE = { R.attr.state_video_cam_stop_pressed };
	
	private static final float          ALPHA_TRANSPARENT = 0.5f;
	private static final float          ALPHA_FULL = 1f;
	
	/**
	 * onCreateDrawableState checks for null, so a call made before this initializer runs adds no
	 * state.
	 */
	private SliderState 			mState = SliderState.NORMAL;
	private ImageView				mLoadingView;
	private boolean                 mIsTransparent = false;
	
	public UberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Acts only when the flag changes. With true and offset 200 it waits 200 ms, fades from 1 to
	 * 0.5 over 500 ms and holds that through fillAfter. In the photo states the flag is stored but
	 * no fade runs. The fade always starts at full alpha, so going back to opaque is a jump to 1.
	 */
	public void setTransparent(boolean transparent, long offSetValue) {
	    if (mIsTransparent != transparent) {
    	    mIsTransparent = transparent;
    	    
    	    float alpha = mIsTransparent ? ALPHA_TRANSPARENT : ALPHA_FULL;
	    
    	    if (alpha == ALPHA_TRANSPARENT && (mState == SliderState.PHOTO_CAM || mState == SliderState.PHOTO_CAM_PRESSED)) {
    	        return;
    	    }

    	    AlphaAnimation animation = new AlphaAnimation(ALPHA_FULL, alpha);
    	    animation.setFillAfter(true);
    	    animation.setFillEnabled(true);
    	    animation.setDuration(500);
    	    
    	    if (transparent) {
    	        // The delay applies only to the fade toward transparent.
    	        animation.setStartOffset(offSetValue);
    	    }
    	    
    	    startAnimation(animation);
	    }
	}
	
	/**
	 * Removes a pending or running fade, and with it any held alpha, so the button shows at full
	 * alpha.
	 */
	public void breakDelay() {
	    clearAnimation();
	}
	
	public void setState(SliderState state) {
		// Leaving PHOTO_CAM, PHOTO_CAM_PRESSED or VIDEO_CAM_STOP stops both the button's and the
		// spinner's animations.
		if ((mState == SliderState.PHOTO_CAM && state != SliderState.PHOTO_CAM) ||
		        (mState == SliderState.PHOTO_CAM_PRESSED && state != SliderState.PHOTO_CAM_PRESSED) ||
		        (mState == SliderState.VIDEO_CAM_STOP && state != SliderState.VIDEO_CAM_STOP)) {
		    // clear start animation
		    clearAnimation();
		    
		    // remove loading animation if the state was changed
		    if (mLoadingView != null) {
		        mLoadingView.clearAnimation();
		        mLoadingView.setVisibility(View.GONE);
		    }
		}
		
	    mState = state;
		// refreshDrawableState calls onCreateDrawableState, which reads the mState just stored.
		drawableStateChanged();
		refreshDrawableState();
		
		// add loading circle if state is photo_cam or stop_video
		if (mState == SliderState.PHOTO_CAM || mState == SliderState.PHOTO_CAM_PRESSED || mState == SliderState.VIDEO_CAM_STOP) {
		    showLoadingView();
		}
	}
	
	/**
	 * Each call starts a new endless rotation, one turn per second around the image's own centre.
	 */
	private void showLoadingView() {
	    if (mLoadingView == null) {
	        // add loading circle
	        mLoadingView = new ImageView(getContext());

	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.gravity = Gravity.CENTER;
	        
	        mLoadingView.setLayoutParams(params);
	        mLoadingView.setImageDrawable(getResources().getDrawable(R.drawable.load));
	        
	        addView(mLoadingView);
	    } else {
	        mLoadingView.setVisibility(View.VISIBLE);
	    }
	    
	    // add loading animation
	    RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setRepeatCount(Animation.INFINITE);
	    animation.setDuration(1000);
	    animation.setInterpolator(new LinearInterpolator());
	    
	    mLoadingView.startAnimation(animation);
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	   	// One extra slot is reserved for the single state attribute merged below.
	   	final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

	   	if (mState != null) {
	   		switch (mState) {
			case DISABLED:
				mergeDrawableStates(drawableState, DISABLED_STATE);
				
				break;
			case LOADING:
				mergeDrawableStates(drawableState, LOADING_STATE);
				
				break;
			case NORMAL:
				mergeDrawableStates(drawableState, NORMAL_STATE);
				
				break;
			case PRESSED:
				mergeDrawableStates(drawableState, PRESSED_STATE);
				
				break;
			case PHOTO_CAM:
			    mergeDrawableStates(drawableState, PHOTO_CAM_STATE);
			    
			    break;
			case PHOTO_CAM_PRESSED:
			    mergeDrawableStates(drawableState, PHOTO_CAM_PRESSED_STATE);
			    
			    break;
			case VIDEO_CAM_PLAY:
			    mergeDrawableStates(drawableState, VIDEO_CAM_PLAY_STATE);
			    
			    break;
			case VIDEO_CAM_PLAY_PRESSED:
			    mergeDrawableStates(drawableState, VIDEO_CAM_PLAY_PRESSED_STATE);
			    
			    break;
			case VIDEO_CAM_STOP:
			    mergeDrawableStates(drawableState, VIDEO_CAM_STOP_STATE);
			    
			    break;
			case VIDEO_CAM_STOP_PRESSED:
			    mergeDrawableStates(drawableState, VIDEO_CAM_STOP_PRESSED_STATE);
			    
			    break;
			// Any other state adds no custom attribute.
			default:
				break;
			}
	   	}

	   	return drawableState;
	}
}
