/*
 * Replays one stroked path. The path is kept by reference so painters can keep extending it after
 * recording it, while the paint is copied so later paint changes don't restyle the stroke.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.sysabex.service.utils.ICommand;

public class PathCommand implements ICommand {

    private Path _path;
    private Paint _paint;

    public PathCommand(Path path, Paint paint) {
	_path = path;
	_paint = new Paint(paint);
    }

    public void execute(Canvas c) {
	if (_path != null) {
	    c.drawPath(_path, _paint);
	}
    }

}
