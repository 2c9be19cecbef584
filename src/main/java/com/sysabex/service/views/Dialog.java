/*
 * Base class for full-screen overlay dialogs, which are added straight to a WindowManager as
 * phone-type windows rather than shown through an activity. Subclasses inflate their content in
 * setLayout during construction and wire it up in setup. publish schedules setup to run about 100
 * ms after the window is added. A static list records the dialogs that are currently added:
 * publish adds to it, dismiss removes from it, and hideAllDialogs uses it to close them all.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;

import java.util.ArrayList;
import java.util.List;

public abstract class Dialog extends FrameLayout {

    protected WindowManager mWindowManager;
    protected boolean mIsVisible = false;
    protected boolean mIsCancelable = true;

    /**
     * Shared by all instances and changed only by publish and dismiss.
     */
    private static List<Dialog> sPublishedDialogs = new ArrayList<Dialog>();

    public Dialog(Context context, WindowManager windowManager) {
        super(context);
        mWindowManager = windowManager;
        // Runs inside the superclass constructor, so fields a subclass sets in its own constructor
        // are still unset when setLayout runs.
        setLayout();
    }

    public boolean getIsVisible() {
    	return mIsVisible;
    }

    public boolean getIsCancelable() {
        return mIsCancelable;
    }

    public void setIsCancelable(boolean value) {
        mIsCancelable = value;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
       boolean result = false;

        switch (keyCode){
            // Back is consumed even when the dialog is not cancelable, so it never reaches other
            // handlers.
            case KeyEvent.KEYCODE_BACK:
                if (mIsCancelable) dismiss();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, msg);
                break;
        }

    	return result;
    }

    /**
     * Destroys the dialog
     */
    public void dismiss() {
        try {
            mWindowManager.removeViewImmediate(this);
            mIsVisible = false;
            sPublishedDialogs.remove(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the first entry until the list is empty; dismiss is what takes each dialog off the
     * list.
     */
    public static void hideAllDialogs() {
        while (sPublishedDialogs.size() > 0) {
            sPublishedDialogs.get(0).dismiss();
        }
    }

    /**
     * Publishes and displays the dialog
     */
    public void publish() {

        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // the translucent format keeps transparent parts of the layout see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            );

        // Focus is requested so that the back key reaches onKeyDown.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();

        try {
            mWindowManager.addView(this, params);
            mIsVisible = true;
            sPublishedDialogs.add(this);

            // Delayed so the view is attached first. The layout_displayer's params are reapplied,
            // with a wrap-content default if it has none, before the subclass's setup runs.
            UberService.instance().getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    View dialog = findViewById(R.id.layout_displayer);
                    ViewGroup.LayoutParams params = null;

                    if (dialog != null) {

                        params = dialog.getLayoutParams();

                        if (params == null) {
                            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        dialog.setLayoutParams(params);
                    }

                    setup();
                }
            }, 100L);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected abstract void setLayout();
    protected abstract void setup();

    /**
     * Hides the view when the value is null or empty, and otherwise shows it with the text; a null
     * view is ignored.
     */
    protected void setText(TextView textView, String value) {

        if (TextUtils.isEmpty(value) || textView == null) {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
