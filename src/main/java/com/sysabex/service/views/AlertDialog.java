/*
 * Builds an alert dialog from a stored title, message, button labels and callbacks, then wires
 * them into the inflated alert_dialog layout when setup runs. The setters only store values; setup
 * reads them once, so later setter calls do not change views that are already built. The OK button
 * is always shown, while No and Cancel appear only when their label is non-empty. Each button runs
 * its callback, if one is set, and then dismisses the dialog. Tapping the shadow view dismisses
 * only when the inherited mIsCancelable flag is set.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.service.R;

public class AlertDialog extends Dialog implements View.OnClickListener {

    private String mTitle;
    private String mMessage;

    private Runnable mOkClick;
    private Runnable mNoClick;
    private Runnable mCancelClick;

    private String mYesText;
    private String mNoText;
    private String mCancelText;

    public void setMessage(String value) {
        mMessage = value;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public void setOkRunnable(Runnable value) {
        mOkClick = value;
    }

    public void setNoRunnable(Runnable value) {
        mNoClick = value;
    }

    public void setCancelRunnable(Runnable value) {
        mCancelClick = value;
    }

    public void setYesText(String text) {
        mYesText = text;
    }

    public void setNoText(String text) {
        mNoText = text;
    }

    public void setCancelText(String text) {
        mCancelText = text;
    }

    public AlertDialog(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the shadow backdrop arrive here, because the buttons get their own
        // listeners in setup.
        if (v.getId() == R.id.shadow && mIsCancelable)
            dismiss();
    }

    @Override
    protected void setLayout() {
        // Inflates with this view as the root and attaches the result, so the findViewById calls
        // in setup find the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, this);
    }

    @Override
    protected void setup() {
        View shadow = findViewById(R.id.shadow);

        // The shadow view is null-checked here, unlike the three buttons below, which are used
        // directly.
        if (shadow != null)
            shadow.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        setText(title, mTitle);

        TextView message = (TextView) findViewById(R.id.message);
        setText(message, mMessage);

        Button okBtn = (Button) findViewById(R.id.ok_btn);
        Button noBtn = (Button) findViewById(R.id.no_btn);
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);

        // OK is shown whatever mYesText holds; when the text is empty the layout's own label
        // stays.
        okBtn.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mYesText)) {
            // Labels are shown upper-cased, so "Delete" becomes "DELETE".
            okBtn.setText(mYesText.toUpperCase());
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss(), so it executes while the dialog is still
                // shown.
                if (mOkClick != null)
                    mOkClick.run();

                dismiss();
            }
        });

        // The No button is shown only with a non-empty label, so a callback set through
        // setNoRunnable without setNoText is never reachable.
        if (!TextUtils.isEmpty(mNoText)) {
            noBtn.setVisibility(View.VISIBLE);
            noBtn.setText(mNoText.toUpperCase());

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNoClick != null)
                        mNoClick.run();

                    dismiss();
                }
            });
        } else
            noBtn.setVisibility(View.GONE);

        // Cancel follows the same rule as No: it needs a non-empty mCancelText before it is shown
        // and wired.
        if (!TextUtils.isEmpty(mCancelText)) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(mCancelText.toUpperCase());

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelClick != null)
                        mCancelClick.run();

                    dismiss();
                }
            });
        } else
            cancelBtn.setVisibility(View.GONE);
    }
}
