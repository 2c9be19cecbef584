package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.service.R;

/**
 * Progress indicator over a dimmed screen, with an optional text under it. The overlay takes all
 * touches until it is dismissed.
 */
public class LoadingDialog extends Dialog {

    private String mText;
    private TextView mTextView;

    public LoadingDialog(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    public LoadingDialog(Context context, WindowManager windowManager, String text) {
        super(context, windowManager);
        mText = text;
    }

    @Override
    protected void setLayout() {
        setBackgroundColor(getResources().getColor(R.color.backdrop));

        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.loading, holder);

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        holder.addView(mTextView);

        addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void setup() {
        // An empty text hides the label.
        setText(mTextView, mText);
    }
}
