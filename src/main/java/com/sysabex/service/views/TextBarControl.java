/*
 * A bar holding a single-line text box and a round resize dot, positioned by margins inside a
 * FrameLayout parent. Dragging the text box moves the bar, kept within the screen minus the status
 * bar and the editor's top and bottom bars, and a short tap opens the keyboard. Dragging the dot
 * scales the text by the change in finger distance from the text box's on-screen top-left corner,
 * and rotates the whole bar by the angle swept around that corner. The constructor reads the
 * heights of views found in the given root, so those views must already be laid out for the limits
 * to be right.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysabex.common.utils.api.ApiHelper;
import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;

public class TextBarControl extends LinearLayout implements View.OnTouchListener {
	/**
	 * Fixed ids that onTouch compares against to tell whether the bar, the text box or the dot
	 * received the event.
	 */
	private static int 				ID_TEXT_BAR = 1101;
	private static int 				ID_TEXT_BAR_EDIT = 1102;
	private static int 				ID_TEXT_BAR_DOT = 1103;
	
	/**
	 * In dp; getPixels scales it, so at density 2.0 the dot is 60 px square.
	 */
	private static final int 		DOT_SIZE = 30;
	
	private EditText 				mEditText;
	private ImageView 				mResizeTextDot;
	
	private ViewGroup 				_root;
	
	private int 					color;
	
	/**
	 * Raw screen point where the current dot gesture began; calculateDegree measures the swept
	 * angle from here.
	 */
	private float 					x0, y0;
	private Rect 					textBounds = new Rect();
	
	private int degree = 0;
	private int degreeOnTouch = 0;
	/**
	 * Current size in dp, changed step by step during a resize; the bounds are half and five times
	 * the starting size.
	 */
	private float textSize = 0;
	private float minimumTextSize;
	private float maximumTextSize;
	
	/**
	 * Finger distance from mRotationCenter at the previous event of the dot gesture; each move
	 * scales textSize by the ratio of the new distance to this one.
	 */
	private double textResizeDist = 0; 
	
	/**
	 * Bar size used to clamp dragging; taken on the first drag and refreshed when a dot gesture
	 * ends, because resizing and rotating change the bar's size.
	 */
	private int 					widthOnTouch = 0;
	private int 					heightOnTouch = 0;
	
	/**
	 * Set on each dot press to the text box's top-left corner on screen, not its middle.
	 */
	private Point 					mRotationCenter = new Point();
	
	/**
	 * downX/downY detect a tap; deltaX/deltaY keep the offset between finger and margins so the
	 * bar does not jump to the finger.
	 */
	private float 					downX;
	private float 					downY;
	private float 					deltaX;
	private float 					deltaY;
	
	private int 					screenHeight;
	private int 					screenWidth;
	
	private int 					statusBarHeight;
	private int 					topBarHeight;
	private int 					bottomBarHeight = 0;
	
	/**
	 * Set through setLimits; only its left edge is read, by getCenterX.
	 */
	private Rect					limits;
	
	private ResizableImageView		resizableImageView; 
	
	public TextBarControl(Context context, int color, ViewGroup root) {
		super(context);
		
		this.color = color;
		_root = root;
		
		// getHeight is 0 if this view is not laid out yet, which would loosen the vertical drag
		// limit.
		topBarHeight = _root.findViewById(R.id.edit_image_controls).getHeight();
		
		// The colour bar counts against the vertical limit only in portrait; in landscape
		// bottomBarHeight stays 0.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomBarHeight = _root.findViewById(R.id.edit_image_colors).getHeight();
		}
		statusBarHeight = Utils.getStatusBarHeight(getContext());
		
		screenWidth = Utils.getScreenWidth(context);
		screenHeight = Utils.getScreenHeight(context);
		
		initTextBar();
	}
	
	private void initTextBar() {
		this.setId(ID_TEXT_BAR);
		
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(params);
		
		// text input box
		mEditText = new EditText(getContext());
		mEditText.setId(ID_TEXT_BAR_EDIT);
		
		LinearLayout.LayoutParams editTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mEditText.setLayoutParams(editTextParams);
		mEditText.setSingleLine();
		mEditText.setTextColor(this.color);
		
		ApiHelper.getInstance().setBackgroundDrawable(mEditText, null);
		ApiHelper.getInstance().setBackgroundDrawable(mEditText, this.getResources().getDrawable(R.drawable.text_painter_bg));
		
		mEditText.setCursorVisible(false);
		
		mEditText.setImeActionLabel(this.getResources().getString(R.string.done), 66);
		mEditText.setHint(this.getResources().getString(R.string.text));
		mEditText.setOnTouchListener(this);
		mEditText.setFocusable(true);
		
		this.addView(mEditText);
		
		// resize dot		
		mResizeTextDot = new ImageView(this.getContext());
		mResizeTextDot.setId(ID_TEXT_BAR_DOT);
		
		int dotSize = this.getPixels(DOT_SIZE);
		int pad = this.getPixels(5);
		
		LinearLayout.LayoutParams imageViewParams = new LayoutParams(dotSize, dotSize);
		imageViewParams.gravity = Gravity.CENTER;
		// The 2 px left margin is not scaled by density, unlike the dot size and padding.
		imageViewParams.setMargins(2, 0, 0, 0);
		mResizeTextDot.setLayoutParams(imageViewParams);
		mResizeTextDot.setPadding(pad, pad, pad, pad);
		
		ApiHelper.getInstance().setBackgroundDrawable(mResizeTextDot, this.getResources().getDrawable(R.drawable.text_painter_dot));
		mResizeTextDot.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_text_size));
		mResizeTextDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		mResizeTextDot.setOnTouchListener(this);
		
		this.addView(mResizeTextDot);
		
		// text size limits relative to the initial size
		textSize = Utils.convertPixelsToDp(mEditText.getTextSize(), this.getContext());
		minimumTextSize = textSize/2;
		maximumTextSize = textSize * 5;
	}
	
	/**
	 * Keeps the caller's Rect and changes its top in place, so each call lowers that Rect's top by
	 * the status bar height again.
	 */
	public void setLimits(Rect limits) {
		this.limits = limits;
		this.limits.top -= statusBarHeight;
	}
	
	public void setColor(int color) {
		this.color = color;
		
		if (mEditText != null) {
			mEditText.setTextColor(this.color);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();
		
		// Resize dot
		if (v.getId() == ID_TEXT_BAR_DOT) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:	
				
				// Center of resizing
				int[] location = new int[2];
				mEditText.getLocationOnScreen(location);
				// The angle is measured from this gesture's starting point and added to the
				// rotation the bar had when the dot was touched.
				degreeOnTouch = degree;
				// Rotation is accumulated: the new gesture's angle is added to degreeOnTouch.
				mRotationCenter = new Point(location[0], location[1]);
				
				// Starting point
				this.x0 = (int) event.getRawX();
				this.y0 = (int) event.getRawY();
				
				textResizeDist = Math.abs(Math.sqrt(Math.pow(X - mRotationCenter.x, 2) + Math.pow(Y - mRotationCenter.y, 2)));
				
				// Close keyboard 
				this.closeInput();
				
				break;
				
			// When the dot is released, the resized bar's size becomes the new drag limit.
			case MotionEvent.ACTION_UP:
				widthOnTouch = this.getWidth();
				heightOnTouch = this.getHeight();
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Resizing and rotating are ignored while the text box is empty.
				if (!TextUtils.isEmpty(mEditText.getText().toString())) {
					
					mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.calculateTextSize(X, Y));
					// For example 300 degrees at touch plus 90 swept gives 390 % 360 = 30.
					degree = (degreeOnTouch + this.calculateDegree(X, Y)) % 360;
					ApiHelper.getInstance().setRotation(this, degree);
					
				}
				
				break;
				
			default:
				break;
			}
			
			// Drag text bar
		} else if (v.getId() == ID_TEXT_BAR_EDIT) {
			// Assumes the parent is a FrameLayout; other layout params would throw
			// ClassCastException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
			
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				downX = X;
				downY = Y;
				
				// Finger at x 400 with leftMargin 350 gives deltaX 50, so moving the finger to 500
				// sets the margin to 450.
				deltaX = X - params.leftMargin;
				deltaY = Y - params.topMargin;
				
				if (widthOnTouch == 0) widthOnTouch = this.getWidth();
				if (heightOnTouch == 0) heightOnTouch = this.getHeight();
				
				this.updateImageBounds();
				
				break;
				
			case MotionEvent.ACTION_UP:
				// Movement under 10 px on both axes counts as a tap and opens the keyboard instead
				// of ending a drag.
				if (Math.abs(downX - X) < 10 && Math.abs(downY - Y) < 10) {
					this.openInput();
				}

				break;
				
			case MotionEvent.ACTION_MOVE:
				mEditText.getGlobalVisibleRect(this.textBounds);

				int positionX = (int) (X - deltaX);
				int positionY = (int) (Y - deltaY);
				
				if (positionX < 0) {
					positionX = 0;
				}
				
				// The right limit lets the bar overhang the right edge by the dot's width: screen
				// 1080, bar 400, dot 60 gives at most 740.
				if (positionX > screenWidth - widthOnTouch + mResizeTextDot.getWidth()) {
					positionX = screenWidth - widthOnTouch + mResizeTextDot.getWidth();
				}
				
				if (positionY < 0) {
					positionY = 0;
				}
				
				// For example 1920 screen height minus bar 100, top bar 150, status bar 50 and
				// bottom bar 200 gives at most 1420.
				if (positionY > screenHeight - heightOnTouch - topBarHeight - statusBarHeight - bottomBarHeight) {
					positionY = screenHeight - heightOnTouch - topBarHeight - statusBarHeight - bottomBarHeight;
				}
				
				params.topMargin = positionY;
				params.leftMargin = positionX;
				
				this.setLayoutParams(params);

				break;
				
			default:
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Finds the editing image through the root view on first use, caches it, and asks its painter
	 * to refresh the image bounds.
	 */
	private void updateImageBounds() {
		if (resizableImageView == null) {
			resizableImageView = (ResizableImageView) this.getRootView().findViewById(R.id.editing_img);
		}
		
		resizableImageView.getPainter().updateImageBounds(resizableImageView);
	}
	
	public void openInput() {
		
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void closeInput() {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	/**
	 * Centres the bar on the given point using its current size; before layout width and height
	 * are 0, so the point becomes its top-left corner.
	 */
	public void setMargins(int leftMargin, int topMargin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		
		params.leftMargin = leftMargin - this.getWidth()/2;
		params.topMargin = topMargin - this.getHeight()/2;
		params.gravity = Gravity.TOP;
		
		this.setLayoutParams(params);
	}
	
	/**
	 * The bar's centre on x, measured from limits.left when limits are set, otherwise from the
	 * view's own x origin.
	 */
	public float getCenterX() {
		int left = 0;
		if (limits != null) {
			left = limits.left;
		}

		return ApiHelper.getInstance().getViewX(this) + this.getWidth()/2 - left;
	}
	
	/**
	 * Worked out from the layout margin plus the top bar height rather than from the view's
	 * position.
	 */
	public float getCenterY() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		
		return params.topMargin + topBarHeight + this.getHeight()/2;
	}

	public String getText() {
		return mEditText.getText().toString();
	}
	
	/**
	 * Uses the text box's visible rectangle in global coordinates, so x and y must be in that
	 * space.
	 */
	public boolean isInsideEditText(int x, int y) {
		Rect rect = new Rect();
		mEditText.getGlobalVisibleRect(rect);
		
		return rect.contains(x , y);
	}
	
	public int getTextDegree() {
		return degree;
	}
	
	public float getTextSize() {
		// Returns pixels, while the resize code tracks and sets sizes in dp.
		return mEditText.getTextSize();
	}
	
	/**
	 * 0 until the dot has been laid out.
	 */
	public int getDotSize() {
		return mResizeTextDot.getWidth();
	}
	
	public int getColor() {
		return this.color;
	}
	
	// Resize
	private float calculateTextSize(float x, float y) {
		// Incremental scaling: size 20 at distance 100, then a move to distance 150 gives 30. The
		// clamp limits textSize, but the distance is still stored, so after reaching a bound,
		// moving the other way changes the size right away.
		double newTextResizeDist = Math.abs(Math.sqrt(Math.pow(x - mRotationCenter.x, 2) + Math.pow(y - mRotationCenter.y, 2)));
		
		textSize *= newTextResizeDist / textResizeDist;
		textResizeDist = newTextResizeDist;
		
		if (textSize < minimumTextSize) {
			textSize = minimumTextSize;
		}
		
		if (textSize > maximumTextSize) {
			textSize = maximumTextSize;
		}
		
		return textSize;
	}
	
	/**
	 * Angle from the start vector to the current vector around mRotationCenter, from the dot
	 * product's arccos (0 to 180). The cross product's sign picks the other side, giving 0 to 359.
	 * With screen y pointing down, start (100,0) and current (0,100) give 90, and current (0,-100)
	 * gives 270. Returns 0 when either point lies on the centre.
	 */
	private int calculateDegree(float x, float y) {
		int degree = 0;
		
		float f1x = x0 - mRotationCenter.x;
		float f1y = y0 - mRotationCenter.y;
		
		float f2x = x - mRotationCenter.x;
		float f2y = y - mRotationCenter.y;
		
		float f1 = (float)Math.sqrt(f1x * f1x + f1y * f1y);
		float f2 = (float)Math.sqrt(f2x * f2x + f2y * f2y);
		
        if (f1 != 0 && f2 != 0) {
            float cosAngle = (f1x * f2x + f1y * f2y) / (f1 * f2);
            
            double angle = Math.abs(Math.toDegrees(Math.acos(cosAngle)));
            
            if ((x0 - mRotationCenter.x)*(y - mRotationCenter.y) - (y0 - mRotationCenter.y)*(x - mRotationCenter.x) < 0)
                 angle = 360 - angle;//counterclockwise angle
            
            degree = (int) angle;
        }
        
        return degree;
	}
	
	/**
	 * Converts dp to pixels by screen density, cutting off the fraction.
	 */
	private int getPixels(int dipValue) {
		return (int)(dipValue * Utils.getScreenDensity(this.getContext()));
	}
}
