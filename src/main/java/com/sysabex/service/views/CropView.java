/*
 * Shows a movable, resizable crop rectangle over an image, with a shaded margin around it and a
 * square handle at each corner. The crop box is held entirely in this view's padding. The CropArea
 * child fills the padded region, inset by sidePad, and the four handle buttons sit in that
 * region's corners, so a padding change moves everything. Touch listeners on the body and handles
 * turn finger movement into padding changes through the move methods, which enforce the limits
 * from setLimits and a minimum size. After each change, OnNewSize redraws the shading and reports
 * the new rectangle to the listener.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sysabex.common.utils.api.ApiHelper;
import com.sysabex.service.R;

public class CropView extends FrameLayout {

    /**
     * Stored as each handle button's tag, so the shared handle listener can tell which two edges a
     * drag should move.
     */
    enum ResizeButtonType {
        TopLeft,
        BottomLeft,
        TopRight,
        BottomRight,
    }

    /**
     * onShown is called from onMeasure; onNewSize receives the same rectangle that getCropArea
     * returns.
     */
    public interface IListener {
        void onShown();
        void onNewSize(Rect rect);
    }

    /**
     * Size passed to the constructor; getCropArea and setCropArea compute the right and bottom
     * edges from these, not from the measured size.
     */
    private int _width;
    private int _height;

    private Paint fillPaint = new Paint();
    /**
     * Filled by init with this view's visible rectangle in screen coordinates; only its width and
     * height are used for the shading.
     */
    private Rect fullRect = new Rect();
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    private Rect leftRect = new Rect();
    private Rect rightRect = new Rect();

    /**
     * Height of the edit_image_controls view found from the root view, so the top shade starts
     * below those controls. Zero means init has not run or that view had no height yet.
     */
    private int topBar;

    private CropArea _cropArea;

    private IListener _listener;

    private boolean _isOpened = false;

    /**
     * Smallest padding allowed on each side, in pixels; moves that would push the padding below
     * these are refused.
     */
    private int topLimit = 0;
    private int bottomLimit = 0;
    private int leftLimit = 0;
    private int rightLimit = 0;

    /**
     * Side of each square corner handle in pixels, which is 25dp converted by dpiToPixel.
     */
    final private int btnSide;

    /**
     * Half a handle, so the crop edges pass through the centres of the handles.
     */
    private int sidePad;

    /**
     * Deferred to the first draw because it needs the root view's controls to be laid out; it runs
     * again on later draws while topBar stays zero.
     */
    private void init() {

        fillPaint.setColor(this.getResources().getColor(R.color.crop_shadow));
        fillPaint.setStyle(Paint.Style.FILL);

        getGlobalVisibleRect(fullRect);

        View cropControls = getRootView().findViewById(R.id.edit_image_controls);
        topBar = cropControls.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (topBar == 0) init();

        // The four shades cover everything outside the crop edges, which lie at padding plus
        // sidePad. Top and bottom span the full width, and left and right fill the gap between
        // them. With topBar 80, paddingTop 150 and sidePad 25, the top shade runs from y 80 to y
        // 175.
        topRect.set(0, topBar, fullRect.width(), getPaddingTop() + sidePad);
        bottomRect.set(0, fullRect.height() - getPaddingBottom() - sidePad,  fullRect.width(), fullRect.height());

        leftRect.set(0, topRect.bottom, getPaddingLeft() + sidePad, bottomRect.top);
        rightRect.set(fullRect.width() - getPaddingRight() - sidePad, topRect.bottom, fullRect.width(), bottomRect.top);

        canvas.drawRect(topRect, fillPaint);
        canvas.drawRect(bottomRect, fillPaint);
        canvas.drawRect(leftRect, fillPaint);
        canvas.drawRect(rightRect, fillPaint);
    }

    @SuppressWarnings("ResourceType")
	public CropView(Context context, int width, int height) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the shading would never be drawn.
        this.setWillNotDraw(false);

        // At density 2.0, 25dp gives a btnSide of 50 px and a sidePad of 25 px.
        btnSide = dpiToPixel(25);
        sidePad = btnSide / 2;

        _width = width;
        _height = height;

        LayoutParams params = new LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);

        addCropArea();
    }

    /**
     * Each limit is the closest a crop edge may come to the view's border. The starting padding
     * adds one handle width, so the initial box lies btnSide inside the limits.
     */
    public void setLimits(int left, int top, int right, int bottom) {
        leftLimit = left;
        topLimit = top;
        rightLimit = right;
        bottomLimit = bottom;

        setPadding(leftLimit + btnSide, topLimit + btnSide, rightLimit + btnSide, bottomLimit + btnSide);
    }

    public void setListener(IListener listener) {
        _listener = listener;
    }

    /**
     * Children are added in z-order: the crop body first, then the four handles on top of it. The
     * body's sidePad margins pull its edges in to the handle centres.
     */
    private void addCropArea() {

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _cropArea = new CropArea(getContext());
        _cropArea.setBackgroundColor(this.getResources().getColor(R.color.crop_area_bg));
        params.setMargins(sidePad, sidePad, sidePad, sidePad);
        params.gravity = Gravity.TOP;
        _cropArea.setLayoutParams(params);
        _cropArea.setOnTouchListener(_cropBodyTouchListener);
        addView(_cropArea);

        Button topLeftBtn = createResizeButton(Gravity.TOP | Gravity.LEFT, ResizeButtonType.TopLeft);
        addView(topLeftBtn);

        Button bottomLeftBtn = createResizeButton(Gravity.BOTTOM | Gravity.LEFT, ResizeButtonType.BottomLeft);
        addView(bottomLeftBtn);

        Button topRightBtn = createResizeButton(Gravity.TOP | Gravity.RIGHT, ResizeButtonType.TopRight);
        addView(topRightBtn);

        Button bottomRightBtn = createResizeButton(Gravity.BOTTOM | Gravity.RIGHT, ResizeButtonType.BottomRight);
        addView(bottomRightBtn);
    }

    @SuppressWarnings("deprecation")
	private Button createResizeButton(int gravity, ResizeButtonType type)
    {
        // Each handle is btnSide square and anchored by gravity to one corner of the padded area;
        // its type tag drives _resizeButtonTouchListener.
        Button btn = new Button(this.getContext());
        LayoutParams params = new LayoutParams(btnSide, btnSide);
        params.gravity = gravity;
        btn.setLayoutParams(params);
        btn.setOnTouchListener(_resizeButtonTouchListener);

        ApiHelper.getInstance().setBackgroundDrawable(btn, getResources().getDrawable(R.drawable.crop_button));

        btn.setTag(type);
        return btn;
    }

    /**
     * Applied only if the new left padding stays at or above leftLimit and the remaining width is
     * at least 51dp. With width 600, right padding 100 and density 2.0, left may go up to 398, so
     * 400 is refused and the edge stays where it is.
     */
    private void moveLeft(int delta) {

        int left = getPaddingLeft() + delta;

        if (left >= leftLimit && getWidth() - (getPaddingRight() + left) >= dpiToPixel(51))
        {
            setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * A positive delta shrinks the right padding, which moves the right edge to the right; it uses
     * the same limit and 51dp minimum-width checks as moveLeft.
     */
    private void moveRight(int delta) {

        int right = getPaddingRight() - delta;

        if (right >= rightLimit && getWidth() - (getPaddingLeft() + right) >= dpiToPixel(51))
        {
            setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
        }
    }

    /**
     * Top-edge counterpart of moveLeft, checked against topLimit and a 51dp minimum height.
     */
    private void moveTop(int delta) {

        int top = getPaddingTop() + delta;

        if (top >= topLimit && getHeight() - (getPaddingBottom() + top) >= dpiToPixel(51))
        {
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Bottom-edge counterpart of moveRight, checked against bottomLimit and a 51dp minimum height.
     */
    private void moveBottom(int delta) {

        int bot = getPaddingBottom() - delta;

        if (bot >= bottomLimit && getHeight() - (getPaddingTop() + bot) >= dpiToPixel(51 ))
        {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bot);
        }
    }

    /**
     * Shifts the whole box sideways by moving the left and right padding in opposite directions,
     * so the width is unchanged. If either side would cross its limit, the whole move is dropped
     * rather than clamped.
     */
    private void moveX(int delta) {

        int left = getPaddingLeft() + delta;
        int right = getPaddingRight() - delta;

        if (left >= leftLimit & right >= rightLimit)
        {
            setPadding(left, getPaddingTop(), right, getPaddingBottom());
        }
    }

    /**
     * Vertical counterpart of moveX; the height stays fixed.
     */
    private void moveY(int delta) {

        int top = getPaddingTop() + delta;
        int bot = getPaddingBottom() - delta;

        if (top >= topLimit & bot >= bottomLimit)
        {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bot);
        }
    }

    /**
     * Drags the whole box. The down point is kept in the crop body's own coordinates, and the body
     * moves with each padding change. Each move event's offset from that point is therefore the
     * movement not yet applied.
     */
    View.OnTouchListener _cropBodyTouchListener = new View.OnTouchListener() {

        private int _x;
        private int _y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction();

            switch(action){
                case MotionEvent.ACTION_DOWN:
                    _y = (int)event.getY();
                    _x = (int)event.getX();
                    // The half-transparent look lasts from finger down until finger up.
                    _cropArea.setHalfTransparent(true);
                    break;

                case MotionEvent.ACTION_MOVE:

                    int y = (int)event.getY();
                    int x = (int)event.getX();

                    int deltaY = y - _y;
                    int deltaX = x - _x;

                    CropView.this.moveY(deltaY);
                    CropView.this.moveX(deltaX);

                    break;

                case MotionEvent.ACTION_UP:

                    _cropArea.setHalfTransparent(false);

                    break;
            }

            // Reached for every action, including down and up, so the listener gets a size report
            // even when nothing moved.
            OnNewSize();

            return true;
        }
    };

    /**
     * Resizes from a corner. The handle's tag picks the pair of edges; for example, TopLeft
     * applies deltaY to the top and deltaX to the left. Each edge is checked on its own, so one
     * may move while the other is refused.
     */
    View.OnTouchListener _resizeButtonTouchListener = new View.OnTouchListener() {

        private int _x;
        private int _y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction();

            switch(action){
                case MotionEvent.ACTION_DOWN:
                    _y = (int)event.getY();
                    _x = (int)event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:

                    int y = (int)event.getY();
                    int x = (int)event.getX();

                    int deltaY = y - _y;
                    int deltaX = x - _x;

                    ResizeButtonType btnType = (ResizeButtonType)view.getTag();

                    switch (btnType) {
                        case TopLeft:
                            CropView.this.moveTop(deltaY);
                            CropView.this.moveLeft(deltaX);
                            break;
                        case TopRight:
                            CropView.this.moveTop(deltaY);
                            CropView.this.moveRight(deltaX);
                            break;
                        case BottomLeft:
                            CropView.this.moveBottom(deltaY);
                            CropView.this.moveLeft(deltaX);
                            break;
                        case BottomRight:
                            CropView.this.moveBottom(deltaY);
                            CropView.this.moveRight(deltaX);
                            break;
                        default:
                            return true;
                    }

                    // Unlike the body listener, this sends a report only after a move event.
                    OnNewSize();

                    break;
            }

            return true;
        }
    };

    /**
     * Until the view is shown, focused and has a non-zero size, every measure pass calls onShown.
     * The pass that finds those conditions true still calls it, and later passes return before
     * reaching the call.
     */
    @Override
    protected void  onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (_isOpened) return;

        if (this.isShown() && this.isFocused() && this.getWidth() > 0 && this.getHeight() > 0) {
            _isOpened = true;
        }

        if (_listener != null) {
            _listener.onShown();
        }
    }

    /**
     * Converts density-independent pixels to pixels, truncating the result; at density 1.5, 25dp
     * gives 37.
     */
    private int dpiToPixel(int dpi) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics());
    }

    /**
     * The crop rectangle in this view's coordinates, running through the handle centres. With
     * _width 600, left padding 50, right padding 70 and sidePad 25, it gives left 75 and right
     * 505.
     */
    public Rect getCropArea() {
        return new Rect(getPaddingLeft() + sidePad,
                        getPaddingTop() + sidePad,
                        _width - getPaddingRight() - sidePad,
                        _height - getPaddingBottom() - sidePad
        );
    }

    /**
     * The reverse of getCropArea: right padding = _width - rect.right - sidePad.
     */
    public void setCropArea(Rect rect) {
        this.setPadding(rect.left - sidePad, rect.top - sidePad, _width - rect.right - sidePad, _height - rect.bottom - sidePad);
    }

    /**
     * Invalidates so that onDraw repositions the shading, then sends the current rectangle to the
     * listener if one is set.
     */
    private void OnNewSize() {

        invalidate();

        if (_listener != null)
        {
            _listener.onNewSize(getCropArea());
        }
    }

}
