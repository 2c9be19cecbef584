/*
 * Freehand pen. Touch down starts a new Path and records a PathCommand holding it right away. Each
 * move extends that same path, so the recorded stroke grows as the finger moves.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sysabex.service.utils.undoredo.UndoRedoManager;

public class LinearPainter extends ImageEditor.Painter {

    public LinearPainter() {

    }

    public void Paint(MotionEvent e, ImageView _imageView) {
	super.Paint(e, _imageView);
	switch (action) {
	case MotionEvent.ACTION_DOWN:

	    _path = new Path();
	    _path.moveTo(_x, _y);
	    // The command is pushed on touch down, so even a tap leaves an entry in the undo history.
	    UndoRedoManager.instance().pushCommand(new PathCommand(_path, _paint));

	    break;
	case MotionEvent.ACTION_MOVE:
	    _path.lineTo(_x, _y);
	    break;
	}
    }

    public void draw(Canvas canvas) {
    }

    public void done() {
    }

}
