/*
 * An ORMLite SQLite helper for the uber.db database at schema version 16. onCreate builds six
 * tables. onUpgrade steps older schemas forward, and versions with no step get a
 * drop-and-recreate. The getters lazily create one DAO of each kind on the helper's connection
 * source and cache it. close() clears three of those caches so their getters rebuild them
 * afterwards. Failures in create or upgrade are logged and rethrown unchecked, so opening the
 * database fails instead of going on.
 */
package com.sysabex.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.models.LogData;
import com.sysabex.service.model.AppSettings;
import com.sysabex.service.model.CachedRequest;
import com.sysabex.service.model.IssueCrashRequest;
import com.sysabex.service.webapi.parameters.VersionPayload;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade with the stored version as oldVer; each new
     * version needs its own case there.
     */
    private static final int DATABASE_VERSION = 16;

    private static final String DATABASE_NAME = "uber.db";

    private LogDataDAO mLogDataDAO;
    private RequestDAO mRequestDAO;
    private AppSettingDAO mSettingCacheDAO;
    private ScreenshotDAO mScreenshotDAO;
    private IssueRequestDAO mIssueRequestDao;
    private HubVersionDAO mHubVersionDAO;
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CachedRequest.class);
			TableUtils.createTable(connectionSource, LogData.class);
			TableUtils.createTable(connectionSource, VersionPayload.class);
			TableUtils.createTable(connectionSource, AppSettings.class);
			TableUtils.createTable(connectionSource, Screenshot.class);
			TableUtils.createTable(connectionSource, IssueCrashRequest.class);
		} catch (SQLException e) {
			Log.e(TAG, "error creating DB " + DATABASE_NAME);
            e.printStackTrace();
            // The callback cannot declare SQLException, so the error is wrapped in a
            // RuntimeException to make the open fail.
            throw new RuntimeException(e);
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
    	try {
            // Each case applies the step from that old version and falls through to the later
            // steps. Any other old version, such as 11, falls to default.
            switch (oldVer) {
                case 12:
                    // For example, oldVer 13 skips this case and runs the 13, 14 and 15 steps to
                    // reach 16; oldVer 15 runs only the last step.
                    upgradeFromVersion12(connectionSource);
                case 13:
                    upgradeFromVersion13(database);
                case 14:
                    upgradeFromVersion14(connectionSource);
                case 15:
                    upgradeFromVersion15(database);
                    break;
                default:
                    // Drops five tables, losing their rows, and rebuilds the schema through
                    // onCreate.
                    TableUtils.dropTable(connectionSource, CachedRequest.class, true);
                    TableUtils.dropTable(connectionSource, LogData.class, true);
                    TableUtils.dropTable(connectionSource, VersionPayload.class, true);
                    TableUtils.dropTable(connectionSource, AppSettings.class, true);
                    TableUtils.dropTable(connectionSource, Screenshot.class, true);
                    onCreate(database, connectionSource);
                    break;
            }
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            e.printStackTrace();
            throw new RuntimeException(e);
		}
    }

    /**
     * Each of these getters builds its DAO on the first call and returns the same instance
     * afterwards, until close() clears it.
     */
    public RequestDAO getRequestDAO() throws SQLException {
    	if(mRequestDAO == null){
            mRequestDAO = new RequestDAO(getConnectionSource());
        }
        return mRequestDAO;
    }
    
    public LogDataDAO getLogDataDAO() throws SQLException {
    	if(mLogDataDAO == null){
            mLogDataDAO = new LogDataDAO(getConnectionSource());
        }
        return mLogDataDAO;
    }

    public AppSettingDAO getSettingCacheDAO() throws SQLException {
        if(mSettingCacheDAO == null){
            mSettingCacheDAO = new AppSettingDAO(getConnectionSource());
        }
        return mSettingCacheDAO;
    }

    public ScreenshotDAO getScreenshotDAO() throws SQLException {
        if(mScreenshotDAO == null){
            mScreenshotDAO = new ScreenshotDAO(getConnectionSource());
        }
        return mScreenshotDAO;
    }

    public IssueRequestDAO getIssueRequestDao() throws SQLException{
        if (mIssueRequestDao == null){
            mIssueRequestDao = new IssueRequestDAO(getConnectionSource());
        }
        return mIssueRequestDao;
    }

    public HubVersionDAO getHubVersionDAO() throws SQLException {
        if (mHubVersionDAO == null) {
            mHubVersionDAO = new HubVersionDAO(getConnectionSource());
        }
        return mHubVersionDAO;
    }

    /**
     * After super.close() the request, log and settings DAOs are set to null, so their next getter
     * call makes new instances.
     */
    @Override
    public void close() {
        super.close();
        mRequestDAO = null;
        mLogDataDAO = null;
        mSettingCacheDAO = null;
    }

    /**
     * Adds the screenshot table. An SQLException is only printed and reported through the return
     * value, so onUpgrade keeps going.
     */
    private boolean upgradeFromVersion12(ConnectionSource connectionSource){
        boolean success = false;

        try {
            TableUtils.createTable(connectionSource, Screenshot.class);
            success = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean upgradeFromVersion13(SQLiteDatabase databaseConnection){
        databaseConnection.beginTransaction();
        // Existing request rows get is_sending 0. RequestDAO filters on this column with
        // eq("is_sending", false).
        String alterQuery = "alter table requests add column is_sending smallint default 0";
        databaseConnection.execSQL(alterQuery);
        databaseConnection.setTransactionSuccessful();
        databaseConnection.endTransaction();

        return true;
    }

    private void upgradeFromVersion14(ConnectionSource connectionSource){
        try {
            // Creates the IssueCrashRequest table. An error is printed and not rethrown, so the
            // upgrade still finishes.
            TableUtils.createTable(connectionSource, IssueCrashRequest.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void upgradeFromVersion15(SQLiteDatabase databaseConnection){
        databaseConnection.beginTransaction();

        // Existing request rows start with fail_count 0.
        String alterQuery = "alter table requests add column fail_count int default 0";
        databaseConnection.execSQL(alterQuery);
        databaseConnection.setTransactionSuccessful();
        databaseConnection.endTransaction();
    }
}
