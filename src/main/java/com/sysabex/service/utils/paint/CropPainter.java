/*
 * Crop tool. prepare lays a CropView over the edit content layout and confines it to the image's
 * visible bounds. done cuts the chosen area out of the image view's drawing cache. It then records
 * a CropCommand with the old and new bitmaps, shows the result and removes the overlay. Touch
 * events only update the base fields, because the overlay handles its own dragging.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.views.CropView;
import com.sysabex.service.views.ResizableImageView;

public class CropPainter extends ImageEditor.Painter {

    private CropView cropView;
    private ResizableImageView imageView;
    private ViewGroup rootLayout;
    private Bitmap cropedBitmap;

    public CropPainter() {
    }

    public void Paint(MotionEvent e, ImageView _imageView) {
	super.Paint(e, _imageView);
    }

    public void draw(Canvas canvas) {
    }

    public void prepare(ResizableImageView imageView) {
	super.prepare(imageView);

	this.imageView = imageView;
	// The bounds must exist before addCropView, because the overlay limits are derived from them.
	updateImageBounds(imageView);
	addCropView();
    }

    private void addCropView() {
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.MATCH_PARENT);

	rootLayout = (ViewGroup) this.imageView.getRootView().findViewById(R.id.edit_image_content);

	cropView = new CropView(imageView.getContext(), rootLayout.getWidth(), rootLayout.getHeight());
	cropView.setLayoutParams(params);

	rootLayout.addView(cropView);

	// Each limit is the distance from a layout edge to the image. The top limit leaves out the
	// status bar, and the side limits assume the image is centred, so a 1080-wide screen with a
	// 900-wide image gives 90 on each side.
	int topLimit = imageVisibliBounds.top - Utils.getStatusBarHeight(imageView.getContext());
	int sideLimit = (Utils.getScreenWidth(imageView.getContext()) - imageVisibliBounds.width()) / 2;

	int bottomLimit = Utils.getScreenHeight(imageView.getContext()) - imageVisibliBounds.top
		- imageVisibliBounds.height();

	cropView.setLimits(sideLimit, topLimit, sideLimit, bottomLimit);
    }

    private Bitmap cropImage() {

	Bitmap bitmap = null;

	if (cropView != null) {

	    // With no drawing cache, no crop is made and null is returned.
	    Bitmap orig = imageView.getDrawingCache();
	    Rect rect = cropView.getCropArea();

	    View topLayout = rootLayout.findViewById(R.id.edit_image_controls);

	    if (orig != null) {
		updateImageBounds(imageView);

		// The crop area is in root-layout coordinates, and subtracting the top controls' height
		// moves it into image coordinates.
		int y = rect.top - topLayout.getHeight();

		int x;
		if (rect.left >= imageVisibliBounds.left) {
		    x = rect.left - imageVisibliBounds.left;
		} else {
		    x = 0;
		}
		int top = y;
		if (top < 0) {
		    top = 0;
		}
		if (x < 0) {
		    x = 0;
		}

		int viewWidth = rect.width();
		int origWidth = orig.getWidth();
		// The width is clipped so the area stays inside the bitmap: with a bitmap width of 800, x
		// of 700 and a selection 200 wide, the width becomes 100.
		int maxWidth = viewWidth + x <= origWidth ? viewWidth : origWidth - x;

		// the height limit is taken from the unclamped offset
		int viewHeight = rect.height();
		int origHeight = orig.getHeight();
		int maxHeight = viewHeight + y <= origHeight ? viewHeight : origHeight - y;

		// createBitmap needs a positive width and height and an area inside orig, or it throws.
		bitmap = Bitmap.createBitmap(orig, x, top, maxWidth, maxHeight);
	    }
	}
	return bitmap;
    }

    private void removeCropView() {
	if (rootLayout != null && cropView != null) {
	    rootLayout.removeView(cropView);
	    // Nulling both fields makes a second call do nothing, so done followed by destroy is
	    // harmless.
	    rootLayout = null;
	    cropView = null;
	}
    }

    public Bitmap getCropedBitmap() {
	return cropedBitmap;
    }

    public void done() {
	Bitmap newImage = cropImage();
	if (newImage != null) {
	    cropedBitmap = newImage;
	    // The command is made before setImageBitmap so it reads the uncropped drawable as the
	    // before bitmap.
	    createCropCommand();
	    imageView.setImageBitmap(cropedBitmap);
	}
	// The overlay is removed even when no crop was made.
	destroy();
    }

    private void createCropCommand() {
	Bitmap orig = null;
	BitmapDrawable origDrawable = (BitmapDrawable) imageView.getDrawable();
	if (origDrawable != null) {
	    orig = origDrawable.getBitmap();
	} else {
	    Drawable draw = imageView.getDrawable();
	    if (draw != null) {
		orig = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(),
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(orig);
		draw.draw(canvas);
	    }
	}

	UndoRedoManager.instance().pushCommand(new CropCommand(imageView, orig, cropedBitmap));
    }

    public void destroy() {
	removeCropView();
    }

}
