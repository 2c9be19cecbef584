/*
 * Base for the editor's drawing tools, plus the shared colour that new tools start with. A Painter
 * turns touch events into coordinates and holds a stroke paint: antialiased, 5 px wide, in
 * currentColor. It estimates the image's on-screen rectangle from the screen size, the status bar,
 * the top control bar and, in portrait only, the bottom colour bar. Subclasses call super.Paint
 * first, so these fields are set before they act on the event.
 */
package com.sysabex.service.utils.paint;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;
import com.sysabex.service.views.ResizableImageView;

public class ImageEditor {

    /**
     * Read only by the Painter constructor, so changing it affects painters created afterwards;
     * setColor changes an existing one.
     */
    public static int currentColor;

    public static abstract class Painter {
	protected float _x = 0, _y = 0;
	protected float globalX = 0, globalY = 0;
	protected float factorX;
	protected float factorY;
	protected Path _path;
	protected Paint _paint;
	protected float mScale;
	protected int action;

	protected int realWidth;

	protected int realHeight;

	protected int scaledWidth;

	protected int scaledHeight;

	protected Matrix matrix;

	protected Rect imageVisibliBounds;

	public Painter() {
	    _paint = new Paint();
	    _paint.setAntiAlias(true);
	    _paint.setStrokeWidth(5f);
	    _paint.setStyle(Paint.Style.STROKE);
	    _paint.setColor(currentColor);
	    mScale = 1f;
	}

	public abstract void draw(Canvas canvas);

	public void setColor(int color) {
	    if (_paint != null) {
		// The old alpha is kept, so the marker's translucency survives a colour change.
		int oldAlpha = _paint.getAlpha();
		_paint.setColor(color);
		_paint.setAlpha(oldAlpha);
	    }
	}

	public abstract void done();

	public void destroy() {
	}

	/**
	 * Local coordinates are divided by mScale, and the raw screen coordinates are kept for hit
	 * tests against the visible bounds.
	 */
	public void Paint(MotionEvent e, ImageView _imageView) {
	    action = e.getAction();
	    globalX = e.getRawX();
	    globalY = e.getRawY();
	    _x = e.getX() / mScale;
	    _y = e.getY() / mScale;
	    factorX = 1;
	    factorY = 1;
	    // The bounds are computed once, on the first event with a view; later layout changes need
	    // updateImageBounds.
	    if ((_imageView != null) & (imageVisibliBounds == null)) {
		imageVisibliBounds = calculateImageBounds(_imageView);
	    }
	}

	public void prepare(ResizableImageView _imageView) {
	}

	public void onBackPressed() {
	};

	public void updateImageBounds(ImageView _imageView) {
	    imageVisibliBounds = calculateImageBounds(_imageView);
	}

    private Rect calculateImageBounds(ImageView _imageView) {
	int topLimit = 0;
	int bottonLimit = 0;

	topLimit += Utils.getStatusBarHeight(_imageView.getContext());

	LinearLayout rootView = (LinearLayout) _imageView.getRootView().findViewById(R.id.edit_image_view);
	View topBar = rootView.findViewById(R.id.edit_image_controls);
	if (topBar != null) {
	    topLimit += topBar.getHeight();
	}
	View bottomBar = rootView.findViewById(R.id.edit_image_colors);

	int screenWidth = Utils.getScreenWidth(_imageView.getContext());
	int screenHeight = Utils.getScreenHeight(_imageView.getContext());

	if (_imageView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    if (bottomBar != null) {
		bottonLimit += bottomBar.getHeight();
	    }
	}

	// freeSpace is the height left below the image, so bottom works out to top plus the measured
	// height: with a 1920 screen, 60 status, 120 top bar, 200 bottom bar and a 1200 image,
	// freeSpace is 340, top is 180 and bottom is 1380.
	int freeSpace = screenHeight - topLimit - bottonLimit - _imageView.getMeasuredHeight();

	// This assumes the image is centred horizontally: a 1080 screen with a 900 image gives left 90
	// and right 990.
	int centralize = (screenWidth - _imageView.getMeasuredWidth()) / 2;

	Rect result = new Rect();

	result.left = centralize;
	result.right = screenWidth - centralize;
	result.top = topLimit;
	result.bottom = screenHeight - bottonLimit - freeSpace;

	return result;
    }
    }
}
