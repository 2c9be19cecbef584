/*
 * A log record stored in the ORMLite table "logs" and passed between Android components as a
 * Parcelable. The constructors set time, message and level, plus an action id, a token, or both.
 * The row id stays 0 until the database assigns it on insert. writeToParcel and the Parcel
 * constructor must handle the fields in the same order (id, time, level, message, action id,
 * token), because Parcel values are read back by position.
 */
package com.sysabex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "logs")
public class LogData implements Parcelable {

    /**
     * Shared with the columnName attributes below, so code that queries the logs table can name
     * these two columns by constant.
     */
    public static final String ACTION_ID = "action_id";
    public static final String TOKEN = "token";
    public static final Parcelable.Creator<LogData> CREATOR = new Creator<LogData>() {

        public LogData createFromParcel(Parcel source) {return new LogData(source);}

        public LogData[] newArray(int size) {return new LogData[size];}
    };
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField(dataType = DataType.LONG, canBeNull = false)
    private long mActionTime;
    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String mLevel = "";
    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String mMessage = "";
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = ACTION_ID)
    private long mActionId = 0;
    /**
     * The only column without canBeNull = false, so records built with just an action id store a
     * null token.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = TOKEN)
    private String mToken;

    public LogData() {}

    public LogData(long time, String message, String level, long actionId) {
        mActionTime = time;
        mMessage = message;
        mLevel = level;
        mActionId = actionId;
    }

    /**
     * Leaves mActionId at its default of 0.
     */
    public LogData(long time, String message, String level, String token) {
        mActionTime = time;
        mMessage = message;
        mLevel = level;
        mToken = token;
    }

    protected LogData(Parcel in) {
        mId = in.readInt();
        mActionTime = in.readLong();
        mLevel = in.readString();
        mMessage = in.readString();
        mActionId = in.readLong();
        mToken = in.readString();
    }

    /**
     * Runs the token constructor first and then sets the action id, so both are filled.
     */
    public LogData(long time, String message, String level, long actionId, String token) {
        this(time, message, level, token);
        mActionId = actionId;
    }

    public long getActionTime() {
        return mActionTime;
    }

    public void setActionTime(long value) {
        mActionTime = value;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getActionId() {return mActionId;}

    public String getToken() {return mToken;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeLong(mActionTime);
        dest.writeString(mLevel);
        dest.writeString(mMessage);
        dest.writeLong(mActionId);
        dest.writeString(mToken);
    }
}
