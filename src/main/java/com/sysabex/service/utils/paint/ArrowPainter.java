package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sysabex.service.utils.undoredo.UndoRedoManager;

public class ArrowPainter extends ImageEditor.Painter{

	private Rect rect;
	private boolean recorded;

	@Override
	public void Paint(MotionEvent e, ImageView _imageView) {
		super.Paint(e, _imageView);
		switch(action){
		case MotionEvent.ACTION_DOWN:
			rect = new Rect();
			rect.left = Math.round(_x);
			rect.top = Math.round(_y);
			recorded = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves outside the visible image bounds, which are in screen coordinates, are
			// ignored, so the last point inside becomes the end point.
			if (imageVisibliBounds.contains((int)globalX, (int)globalY)){
				// The arrow is recorded with its first end point, so a tap records nothing. The
				// command shares this Rect, so later moves reshape the recorded arrow in place.
				if (!recorded) {
					UndoRedoManager.instance().pushCommand(new ArrowCommand(rect, _paint));
					recorded = true;
				}
				rect.right = Math.round(_x);
				rect.bottom = Math.round(_y);
				_imageView.invalidate();
			}
			break;
		}
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void done() {		
	}


}
