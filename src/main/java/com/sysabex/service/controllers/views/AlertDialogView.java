/*
 * A confirmation dialog whose title, message, three button labels and three click actions are set
 * through the setters. setLayout inflates the layout, and setup copies the fields into the views
 * once, so setter calls made after setup have no visible effect until it runs again. The OK button
 * is always shown, while No and Cancel appear only when they have a label. Each button runs its
 * action if one is set and then dismisses the dialog.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.views.Dialog;

public class AlertDialogView extends Dialog implements View.OnClickListener {

    // ----------------------------------------
    //  Variables
    // ----------------------------------------

    private String mTitle;
    private String mMessage;

    private Runnable mOkClick;
    private Runnable mCancelClick;
    private Runnable mNoClick;

    private String mYesText;
    private String mCancelText;
    private String mNoText;

    // ----------------------------------------
    //  Getters / Setters
    // ----------------------------------------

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

    public void setYesText(String value) {
        mYesText = value;
    }

    public void setNoText(String value) {
        mNoText = value;
    }

    public void setCancelText(String value) {
        mCancelText = value;
    }

    // ----------------------------------------
    //  Constructor
    // ----------------------------------------

    public AlertDialogView(Context context, WindowManager manager) {
        super(context, manager);
    }

    // ----------------------------------------
    //  View.OnClickListener Methods
    // ----------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the backdrop closes the dialog only when the inherited mIsCancelable flag is
        // set; otherwise the tap is ignored.
        if (id == R.id.shadow && mIsCancelable) {
            dismiss();
        }
    }

    // ----------------------------------------
    //  Overrided Methods ( Dialog )
    // ----------------------------------------

    @Override
    protected void setLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, this);
    }

    @Override
    protected void setup() {
        View shadow = findViewById(R.id.shadow);

        // The listener is attached only if the layout has a shadow view, so a layout without one
        // simply has no tap-outside behaviour.
        if (shadow != null)
            shadow.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.message);
        Button okBtn = (Button) findViewById(R.id.ok_btn);
        // The no_btn view is driven by mNoText and mNoClick, and cancel_btn by mCancelText and
        // mCancelClick.
        Button noBtn = (Button) findViewById(R.id.no_btn);
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);

        setText(title, mTitle);
        setText(message, mMessage);

        // OK is shown even with no label or action; with an empty mYesText it keeps the label from
        // the layout.
        okBtn.setVisibility(View.VISIBLE);

        // Labels are upper-cased before display, so a label of "Delete" appears as "DELETE".
        if (!TextUtils.isEmpty(mYesText))
            okBtn.setText(mYesText.toUpperCase());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, and a null action still closes the dialog.
                if (mOkClick != null)
                    mOkClick.run();

                dismiss();
            }
        });

        // A null or empty mNoText hides the No button entirely, so mNoClick can never be triggered
        // in that case.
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

        } else {
            noBtn.setVisibility(View.GONE);
        }

        // Cancel follows the same rule as No: an empty label hides the button, and a set label
        // shows it, upper-cased, with its action.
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

        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

}
