package com.sysabex.service.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysabex.service.utils.ICommand;
import com.sysabex.service.utils.paint.ImageEditor;
import com.sysabex.service.utils.undoredo.UndoRedoManager;

/**
 * Shows the image being edited, stretched over the whole view, so the painters' view coordinates
 * are also the coordinates of the saved drawing cache. While a tool is active, touches go to its
 * painter. The recorded commands are drawn over the image.
 */
public class ResizableImageView extends ImageView {

    private ImageEditor.Painter mPainter;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public ImageEditor.Painter getPainter() {
        return mPainter;
    }

    public void setPainter(ImageEditor.Painter painter) {
        mPainter = painter;
    }

    /**
     * Sizes the view to the largest rectangle with the image's proportions that fits inside the
     * parent. Does nothing before the parent is laid out or without an image.
     */
    public void resizeToFit() {
        Drawable image = getDrawable();
        View parent = (View) getParent();

        if (image == null || parent == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            return;
        }

        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();

        if (width <= 0 || height <= 0) {
            return;
        }

        // For example, a 1080x1920 image in a 900x1200 parent gets the scale 0.625: 675x1200.
        float scale = Math.min((float) width / image.getIntrinsicWidth(), (float) height / image.getIntrinsicHeight());

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(image.getIntrinsicWidth() * scale);
        params.height = Math.round(image.getIntrinsicHeight() * scale);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The painter keeps its tool after Done or Cancel, so it only gets touches in painting mode.
        if (mPainter == null || !UndoRedoManager.instance().isPaintingModeOn()) {
            return super.onTouchEvent(event);
        }

        mPainter.Paint(event, this);
        invalidate();

        return true;
    }

    /**
     * Draws the saved commands, then those of the active tool. The painters record their strokes,
     * arrows and text as commands, so the commands are all that is drawn over the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ICommand command : UndoRedoManager.instance().getUndoCommands()) {
            command.execute(canvas);
        }

        for (ICommand command : UndoRedoManager.instance().getToolUndoCommands()) {
            command.execute(canvas);
        }
    }
}
