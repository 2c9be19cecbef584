/*
 * Text tool. The first touch down adds a holder over the image's visible area, with a
 * TextBarControl placed at the touch point, and opens input. Later touch downs close input, and a
 * touch up inside the edit text reopens it. done records a TextCommand from the bar's text,
 * centre, rotation and size, then removes the overlay. setColor forwards to the bar, while destroy
 * and back both remove it without needing a done.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.views.TextBarControl;

public class TextPainter extends ImageEditor.Painter {

    private TextBarControl textBarControl;

    private FrameLayout _rootLayout;
    private FrameLayout _editViewHolder;

    private int topBarHeight;

    private ImageView _imageView;

    private String text;
    private float initX, initY;
    private float xPosition, yPosition;

    @Override
    public void Paint(MotionEvent e, ImageView _imageView) {
        super.Paint(e, _imageView);

        // Switches on the raw action value, unmasked, unlike the base class's action field.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this._imageView == null) {
                    this._imageView = _imageView;
                }

                if (textBarControl == null) {

                    // Raw view coordinates, not divided by mScale, overwrite the values set by
                    // super.Paint.
                    initX = _x = e.getX();
                    initY = _y = e.getY();

                    addTextBar();

                    // Limits are set only after addTextBar creates the control; the bounds come
                    // from super.Paint.
                    textBarControl.setLimits(imageVisibliBounds);

                    textBarControl.openInput();
                } else {
                    textBarControl.closeInput();
                }

                break;

            case MotionEvent.ACTION_UP:
                // The edit text's rect is on screen, so this touch's raw point is tested.
                if (textBarControl.isInsideEditText((int) globalX, (int) globalY)) {
                    textBarControl.openInput();
                }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (text != null) {
            canvas.drawText(text, xPosition, yPosition, _paint);
        }
    }

    private void addTextBar() {
        _rootLayout = (FrameLayout) _imageView.getRootView().findViewById(R.id.edit_image_content);
        topBarHeight = _rootLayout.findViewById(R.id.edit_image_controls).getHeight();

        // The holder spans the image's visible height, or the full height when the bounds are
        // unknown.
        int height = imageVisibliBounds != null ? imageVisibliBounds.height() : ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // The root layout starts below the status bar, so subtracting it places the holder's top
        // at the image's top.
        params.topMargin = imageVisibliBounds != null ? imageVisibliBounds.top - Utils.getStatusBarHeight(_rootLayout.getContext()) : 0;
        params.gravity = Gravity.TOP;

        _editViewHolder = new FrameLayout(_imageView.getContext());
        _editViewHolder.setLayoutParams(params);

        _rootLayout.addView(_editViewHolder);

        textBarControl = new TextBarControl(_imageView.getContext(), _paint.getColor(), _rootLayout);
        _editViewHolder.addView(textBarControl);

        textBarControl.setMargins((int) initX, (int) initY);

    }

    private void removeEditView() {
        if (_rootLayout != null && textBarControl != null) {
            // Nulling the bar makes the next touch down build a new one and turns later done or
            // destroy calls into no-ops.
            _rootLayout.removeView(_editViewHolder);
            textBarControl.closeInput();
            textBarControl = null;
        }
    }

    @Override
    public void done() {
        if (textBarControl != null) {
            // The text is read before input is closed.
            text = textBarControl.getText();
            textBarControl.closeInput();

            // Empty text records nothing, but the overlay is still removed.
            if (!TextUtils.isEmpty(text)) {

                Rect rect = new Rect();
                _paint.getTextBounds(text, 0, text.length(), rect);

                xPosition = textBarControl.getCenterX();
                // The centre is moved into image coordinates and raised by half the text height,
                // which TextCommand adds back: a centre y of 600, a 120 top bar and 40-high text
                // give 460.
                yPosition = textBarControl.getCenterY() - topBarHeight - rect.height()/2;

                UndoRedoManager.instance().pushCommand(
                        new TextCommand(_paint, text, xPosition, yPosition, textBarControl.getTextDegree(), textBarControl.getTextSize()));

                _imageView.invalidate();
                if (_imageView != null) {
                    _imageView.invalidate();
                }
            }

            removeEditView();
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        if (textBarControl != null) {
            textBarControl.setColor(color);
        }
    }

    @Override
    public void destroy() {
        if (textBarControl != null) {
            textBarControl.closeInput();
        }
        removeEditView();
    }

    @Override
    public void onBackPressed() {
        // Back removes the overlay without recording any text.
        removeEditView();
    }

}
