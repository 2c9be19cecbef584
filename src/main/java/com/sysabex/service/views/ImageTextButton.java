package com.sysabex.service.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Header action button showing an optional icon to the left of its text.
 */
public class ImageTextButton extends Button {

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Drawable image) {
        setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
    }
}
