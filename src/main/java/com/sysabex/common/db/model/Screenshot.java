/*
 * Describes one captured screenshot both as a row of the "screenshots" table through ORMLite and
 * as a Parcelable that can be passed between Android components. Each row holds the image file's
 * path, size, checksum, time and dimensions. It also holds device figures recorded with it: CPU
 * usage, available and total memory, and the app's received and sent byte counts. The two forms
 * are kept in step by hand: writeToParcel and the Parcel constructor must handle every field in
 * the same order. The is_processing and is_sent flags are stored in the row and parcelled as
 * bytes.
 */
package com.sysabex.common.db.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = "screenshots")
public class Screenshot implements Parcelable {

    /**
     * Assigned by the database when the row is inserted (generatedId), so a new object holds 0
     * until then.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "feed_id")
    private String mFeedId;

    @DatabaseField(columnName = "path")
    private String mPath;

    @DatabaseField(columnName = "size")
    private long mSize;

    @DatabaseField(columnName = "checksum")
    private String mChecksum;

    @DatabaseField(columnName = "timestamp")
    private long mTimeStamp;

    @DatabaseField
    private int cpuUsage;

    @DatabaseField
    private long availableMemory;

    @DatabaseField
    private long totalMemory;

    /**
     * Persisted and parcelled, but no accessor in this class reads or writes it.
     */
    @DatabaseField(columnName = "action_id")
    private long mActionId;

    @DatabaseField(columnName = "is_processing")
    private boolean isProcessing;

    @DatabaseField(columnName = "is_sent")
    private boolean isSent;

    @DatabaseField(columnName = "width")
    private int mWidth;

    @DatabaseField(columnName = "height")
    private int mHeight;

    @DatabaseField
    private long rxBytes;

    @DatabaseField
    private long txBytes;

    /**
     * No-argument constructor, which ORMLite needs to build objects when it reads rows.
     */
    public Screenshot() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    @Nullable
    public String getPath() {
        return mPath;
    }

    @Nullable
    public File getFilePath() {
        // Wraps the stored path without checking that the file exists; the result is null only
        // when no path is set.
        return (mPath != null) ? new File(mPath) : null;
    }

    /**
     * Returns false when no path is set or when File.delete fails, for example because the file is
     * already gone; the stored path is kept either way.
     */
    public boolean deleteFile() {
        boolean deleted = false;
        if (mPath != null) {
            File file = new File(mPath);
            deleted = file.delete();
        }
        return deleted;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    @Override
    public String toString() {
        // Prints only the row id, e.g. id 42 gives "42".
        return String.valueOf(id);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ints first, then strings and longs, then the two flags. The Parcel constructor
        // must read in exactly this order, so a new field goes at the same position in both.
        // Otherwise every later value is read into the wrong field.
        dest.writeInt(this.id);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.cpuUsage);
        dest.writeString(this.mFeedId);
        dest.writeString(this.mPath);
        dest.writeLong(this.mSize);
        dest.writeString(this.mChecksum);
        dest.writeLong(this.mTimeStamp);
        dest.writeLong(this.mActionId);
        dest.writeLong(this.rxBytes);
        dest.writeLong(this.txBytes);
        dest.writeLong(this.availableMemory);
        dest.writeLong(this.totalMemory);
        // Booleans are written as bytes 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isProcessing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSent ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a screenshot by reading in the exact sequence writeToParcel used.
     */
    protected Screenshot(Parcel in) {
        this.id = in.readInt();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.cpuUsage = in.readInt();
        this.mFeedId = in.readString();
        this.mPath = in.readString();
        this.mSize = in.readLong();
        this.mChecksum = in.readString();
        this.mTimeStamp = in.readLong();
        this.mActionId = in.readLong();
        this.rxBytes = in.readLong();
        this.txBytes = in.readLong();
        this.availableMemory = in.readLong();
        this.totalMemory = in.readLong();
        this.isProcessing = in.readByte() != 0;
        this.isSent = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR field to rebuild single instances and arrays of them from a
     * parcel.
     */
    public static final Creator<Screenshot> CREATOR = new Creator<Screenshot>() {
        @Override
        public Screenshot createFromParcel(Parcel source) {
            return new Screenshot(source);
        }

        @Override
        public Screenshot[] newArray(int size) {
            return new Screenshot[size];
        }
    };
}
