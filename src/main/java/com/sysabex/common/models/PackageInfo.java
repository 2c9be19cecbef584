/*
 * Holds the state kept for one app package: current issue, app directory, offline, video and
 * ignore flags, app and library info, activation and locking modes, and attachment paths. Defaults
 * are offline on, ignored true, ActivationMode.Widget and LockingMode.DisableSysabex.
 * TransactionConverter writes and reads part of these fields as JSON; the issue, the attachments
 * and the offline flag are not among them.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageInfo implements Serializable {

    /**
     * An explicit ID means Java serialization does not derive one from the members, so stored
     * instances stay readable after compatible changes.
     */
    private static final long serialVersionUID = 8794364365863874838L;

    private Issue mCurrentIssue;
    private String mAppDir = "";
    private boolean mOfflineModeEnabled = true;
    private boolean mCanRecordVideo;
    private boolean mIsIgnored = true;
    private AppInfo mAppInfo = AppInfo.getInstance();
    private LibraryInfo mLibInfo = LibraryInfo.getInstance();
    private ActivationMode mActivationMode = ActivationMode.Widget;
    private LockingMode mLockingMode = LockingMode.DisableSysabex;

    private ArrayList<String> mAttachments = new ArrayList<>();
    
    /**
     * A fresh Issue makes getCurrentIssue non-null until setCurrentIssue(null) is called.
     */
    public PackageInfo() {
        mCurrentIssue = new Issue();
    }

    public Issue getCurrentIssue() {

        return mCurrentIssue;
    }

    public void setCurrentIssue(Issue value) {
        mCurrentIssue = value;
    }

    public String getAppDir() {

        return mAppDir;
    }

    public void setAppDir(String appDir) {

        this.mAppDir = appDir;
    }

    public boolean getOfflineModeEnabled() {

        return mOfflineModeEnabled;
    }

    public void setOfflineModeEnabled(boolean value) {

        mOfflineModeEnabled = value;
    }

    public void setCanRecordVideo(boolean canRecord) {mCanRecordVideo = canRecord;}

    public boolean canRecordVideo() {return mCanRecordVideo;}

    /**
     * Copies the given items into the existing list instead of keeping the caller's list. A null
     * list field is recreated first, while a null value makes addAll throw NullPointerException.
     */
    public void setAttachments(List<String> value) {
        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        }

        mAttachments.clear();
        mAttachments.addAll(value);
    }

    /**
     * Returns the internal list, so a caller's changes alter this object.
     */
    public ArrayList<String> getAttachments() {

        return mAttachments;
    }

    public boolean getIsIgnored() {

        return mIsIgnored;
    }

    public void setIsIgnored(boolean value) {

        mIsIgnored = value;
    }

    public AppInfo getAppInfo() {

        return mAppInfo;
    }

    public void setAppInfo(AppInfo value) {
        mAppInfo = value;
    }

    public LibraryInfo getLibraryInfo() {

        return mLibInfo;
    }

    public void setLibInfo(LibraryInfo value) {
        mLibInfo = value;
    }

    public ActivationMode getActivationMode() {
        return mActivationMode;
    }

    public void setActivationMode(ActivationMode value) {
        mActivationMode = value;
    }

    public LockingMode getLockingMode() {
        return mLockingMode;
    }

    public void setLockingMode(LockingMode value) {
        mLockingMode = value;
    }

    /**
     * Needs both app infos present with non-empty version names, then compares only package names:
     * "1.0" and "2.0" of the same package still count as the same.
     */
    public boolean isSamePackage(PackageInfo other) {
        return other != null && mAppInfo != null && other.mAppInfo != null
                && !TextUtils.isEmpty(mAppInfo.getVersionName()) && !TextUtils.isEmpty(other.mAppInfo.getVersionName())
                && mAppInfo.getPackageName().equals(other.mAppInfo.getPackageName());
    }
}
