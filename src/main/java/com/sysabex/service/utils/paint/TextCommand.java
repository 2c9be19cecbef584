/*
 * Draws one text label centred on (x, y), rotated by the given degrees around that point, in fill
 * style at the stored size. save and restore keep the rotation to this label, and rotation is
 * skipped below Honeycomb.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.sysabex.service.utils.ICommand;

public class TextCommand implements ICommand {
	private Paint _paint;
	private int _degree;
	private float _x, _y, _textSize;
	private String _text;
	
	public TextCommand(Paint paint, String text, float x, float y, int degree, float textSize) {
		_paint = new Paint(paint);
		_text = text;
		_x = x;
		_y = y;
		_degree = degree;
		_textSize = textSize;
	}
	
	@Override
	public void execute(Canvas c) {
		if (c == null || _text == null)
			return;

		c.save();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			c.rotate(_degree, _x, _y);
		}
	
		// Size and style are set on this command's own paint copy before measuring, so the bounds
		// match what is drawn.
		_paint.setTextSize(_textSize);
		Rect rect = new Rect();
		_paint.getTextBounds(_text, 0, _text.length(), rect);
		_paint.setStyle(Paint.Style.FILL);
		// The label is centred by moving left half the width and down half the height: a 100×20
		// text at (300,400) is drawn at (250,410).
		c.drawText(_text, _x - rect.width()/2, _y + rect.height()/2, _paint);
		
		c.restore();
	}


}
