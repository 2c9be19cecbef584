/*
 * Draws its drawable source cropped into a circle at the top-left of the view. The source comes
 * from the src XML attribute or setImageSource. The diameter comes from mRadius, set by the radius
 * attribute or setRadius, which also sets the minimum width and height. On each draw the source is
 * scaled to an mRadius-sided square and masked to a circle. When this view itself becomes visible
 * or gone, it slides horizontally by mRadius pixels.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sysabex.service.R;

public class CircularImageView extends FrameLayout {

    private Drawable mImageSource;
    private Bitmap mDataBitmap;

    private boolean mHasData = false;
    private int mRadius = 0;


    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // FrameLayout skips onDraw by default; this turns drawing on so the circle appears.
        setWillNotDraw(false);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularImageView, 0, 0);

        // A failure in either statement is caught and skips the rest, which can leave mImageSource
        // null so nothing is drawn.
        if (a.hasValue(R.styleable.CircularImageView_src)) {
            try {
                mDataBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.data)).getBitmap();

                mImageSource = a.getDrawable(R.styleable.CircularImageView_src);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (a.hasValue(R.styleable.CircularImageView_radius)) {
            // getDimension converts the attribute to pixels, and the cast truncates it, so 40.6
            // becomes 40.
            mRadius = (int) a.getDimension(R.styleable.CircularImageView_radius, 0);
        }
        a.recycle();

        // mRadius serves as the side of the square the circle fills, so it is the minimum size on
        // both axes.
        setMinimumWidth(mRadius);
        setMinimumHeight(mRadius);
    }

    public void setImageSource(Drawable src) {
        mImageSource = src;
        invalidate();
    }

    public void setRadius(int value) {
        mRadius = value;
        setMinimumWidth(mRadius);
        setMinimumHeight(mRadius);
        invalidate();
    }

    public void setHasData(boolean value){
        mHasData = value;
        invalidate();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        // Visibility changes of ancestors also arrive here, so only this view's own changes
        // animate.
        if (changedView != null && changedView.equals(this)) {
            float fromX = 0;
            float toX = 0;

            // Becoming VISIBLE slides in from mRadius to 0, and GONE slides from 0 to mRadius.
            // INVISIBLE animates from 0 to 0.
            if (visibility == VISIBLE) {
                fromX = mRadius;
            }

            if (visibility == GONE) {
                toX = mRadius;
            }

            TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
            animation.setDuration(200);
            startAnimation(animation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {


        Bitmap bitmap = null;
        Bitmap cropped = null;

        if(mImageSource != null) {
            try {
                // Only a BitmapDrawable works here; any other drawable throws ClassCastException,
                // which is caught, and nothing is drawn.
                bitmap = ((BitmapDrawable) mImageSource).getBitmap();
                // The cropped bitmap is rebuilt on every draw.
                cropped = getCroppedBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if(cropped != null) {
            canvas.drawBitmap(cropped, 0, 0, null);
        }

    }

    public Bitmap getCroppedBitmap(Bitmap bitmap) {

        Bitmap sbmp = bitmap;

        // Scales without filtering and ignores aspect ratio, so with mRadius 80 a 200×100 source
        // becomes 80×80.
        if(bitmap.getWidth() != mRadius || bitmap.getHeight() != mRadius) {
            sbmp = Bitmap.createScaledBitmap(bitmap, mRadius, mRadius, false);
        }

        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp
                .getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the output to fully transparent, so pixels outside the circle stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle's color does not reach the output; under SRC_IN only its coverage decides
        // which source pixels are kept.
        paint.setColor(getResources().getColor(R.color.ut_black));

        // The width and height halves use integer division first. For side 80 the center is (40.7,
        // 40.7) with radius 40.1.
        canvas.drawCircle(sbmp.getWidth() / 2+0.7f, sbmp
                .getHeight() / 2+0.7f, sbmp.getWidth() / 2+0.1f, paint);

        // SRC_IN keeps the bitmap only where the circle was painted, which produces the round
        // crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);


        return output;
    }
}
