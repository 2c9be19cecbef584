/*
 * Compares the first two bitmaps of the array pixel by pixel; fewer than two, null or recycled
 * bitmaps give false, and extra elements are ignored.
 */
package com.sysabex.common.features.modules;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class CompareImagesBitmapModule extends ICompareModule<Bitmap> {
    /**
     * Bitmap.sameAs first appeared in API 12, the level this annotation names.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public Boolean doAction(Bitmap[] args) {
        Boolean result = false;
        if (args != null && args.length >= 2) {
            Bitmap lhv = args[0];
            Bitmap rhv = args[1];
            result = ((lhv != null && !lhv.isRecycled()) && (rhv != null && !rhv.isRecycled()) && lhv.sameAs(rhv));
        }
        return result;
    }
}
