package com.sysabex.service.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows at most maxLines (set in the layout) and ends the last shown line with an
 * ellipsis. getText still returns the whole text. A paste through the text context menu is
 * reported to the ITextContextMenuListener.
 */
public class EllipsizingTextView extends TextView {

    public interface ITextContextMenuListener {
        void onPaste(TextView sender);
    }

    private ITextContextMenuListener mTextContextMenuListener;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTextContextMenuListener(ITextContextMenuListener listener) {
        mTextContextMenuListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean result = super.onTextContextMenuItem(id);

        // The listener reads the text after the paste has been applied.
        if (id == android.R.id.paste && mTextContextMenuListener != null) {
            mTextContextMenuListener.onPaste(this);
        }

        return result;
    }
}
