/*
 * Reports whether the first two checksum strings are equal; two nulls also count as equal, and
 * fewer than two arguments give false.
 */
package com.sysabex.common.features.modules;

import android.text.TextUtils;

public class CompareImagesChecksumModule extends ICompareModule<String> {
    @Override
    public Boolean doAction(String[] args) {
        Boolean result = false;
        if (args != null && args.length >= 2) {
            result = TextUtils.equals(args[0], args[1]);
        }
        return result;
    }
}
