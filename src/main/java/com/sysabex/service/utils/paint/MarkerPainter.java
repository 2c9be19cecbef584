/*
 * Highlighter that records strokes the same way as the pen, but with a wide, translucent stroke
 * whose width can be picked from five presets.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sysabex.service.utils.undoredo.UndoRedoManager;

public class MarkerPainter extends ImageEditor.Painter {

    private int [] markerWidth;

    public MarkerPainter() {
        // mScale is still 1 here, so the first width is 30; an alpha of 96 out of 255 is about 38%
        // opaque.
        _paint.setStrokeWidth(30f*mScale);
        _paint.setAlpha(96);
        markerWidth = new int[]{10, 20, 30, 40, 50};
    }

    /**
     * pos 0 to 4 gives 10 to 50 px; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setMarkerWidth(int pos) {
        _paint.setStrokeWidth(markerWidth[pos]);
    }

    public void Paint(MotionEvent e, ImageView _imageView) {
        super.Paint(e, _imageView);
        switch(action){
        case MotionEvent.ACTION_DOWN:

                _path = new Path();
                _path.moveTo(_x, _y);
                // PathCommand copies the paint, so later width or colour changes affect only the
                // next strokes.
                UndoRedoManager.instance().pushCommand(
                                new PathCommand(_path, _paint));

                break;
        case MotionEvent.ACTION_MOVE:
                _path.lineTo(_x, _y);
                break;
        }
    }

    public void draw(Canvas canvas) {
            canvas.drawPath(_path, _paint);
    }

    public void done() {
    }

}
