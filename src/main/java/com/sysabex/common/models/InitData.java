package com.sysabex.common.models;

/**
 * Modes a tested app sends when it initializes the library.
 */
public class InitData {
    private ActivationMode mActivationMode = ActivationMode.Widget;
    private LockingMode mLockingMode = LockingMode.DisableSysabex;
    private String mLibVersion;

    public ActivationMode getActivationMode() {
        return mActivationMode;
    }

    public void setActivationMode(ActivationMode activationMode) {
        mActivationMode = activationMode;
    }

    public LockingMode getLockingMode() {
        return mLockingMode;
    }

    public void setLockingMode(LockingMode lockingMode) {
        mLockingMode = lockingMode;
    }

    public String getLibVersion() {
        return mLibVersion;
    }

    public void setLibVersion(String libVersion) {
        mLibVersion = libVersion;
    }
}
