/*
 * A toast view inflated from a layout into itself, showing a text and one of two arrow images.
 * setIsLeft only makes an arrow visible. Hiding this view sets both arrows to GONE, so the side
 * must be chosen again each time it is shown.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.service.R;

public class ToastUberView extends FrameLayout {
    
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private TextView mTextView;

    private String mText;
    
    public ToastUberView(Context context) {
        super(context);
        
        LayoutInflater.from(context).inflate(R.layout.toast_uber, this);
        
        initViews();
    }
    
    /**
     * mTextView is looked up in the constructor, so the text shows at once after construction.
     */
    public void setText(String text) {
        mText = text;
        
        if (mTextView != null) {
            mTextView.setText(mText);
        }
    }
    
    /**
     * Never hides the opposite arrow; both are reset only when this view stops being visible.
     */
    public void setIsLeft(boolean isLeft) {
        if (isLeft) {
            mArrowLeft.setVisibility(View.VISIBLE);
        } else {
            mArrowRight.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        // Compares changedView with this so that only this view's own visibility change resets the
        // arrows, not an ancestor's.
        if (visibility != View.VISIBLE && changedView == this) {
            mArrowRight.setVisibility(View.GONE);
            mArrowLeft.setVisibility(View.GONE);
        }
    }
    
    private void initViews() {
        mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        mArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mTextView = (TextView) findViewById(R.id.text);
        
        if (!TextUtils.isEmpty(mText)) {
            mTextView.setText(mText);
        }
    }

}
