/*
 * Pairs a trim method from TrimEnum with its value, kept as a string whatever the method; the
 * no-argument constructor picks TRIM_BY_TIME with the value "2".
 */
package com.sysabex.service.model;

public class Trim {
    private TrimEnum mTrimMethod;
    private String mValue;

    public Trim(TrimEnum trimMethod, String value) {
        mTrimMethod = trimMethod;
        mValue = value;
    }

    public Trim() {
        mTrimMethod = TrimEnum.TRIM_BY_TIME;
        mValue = String.valueOf(2);
    }

    public TrimEnum getTrimMethod() {
        return mTrimMethod;
    }

    public String getValue() {
        return mValue;
    }
}
