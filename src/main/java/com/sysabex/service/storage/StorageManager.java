/*
 * Keeps one Storage per app id in a memory map, backed by a database table of AppSettings rows
 * whose cache field holds the Storage JSON. getStorage reads the map first and loads from the
 * database on a miss. savePayload and the setters change a Storage and write it back through
 * saveStorage. Database and JSON failures are printed and swallowed, so callers see null or an
 * unchanged state instead of an exception. The current-test methods get the app id from
 * UberService.
 */
package com.sysabex.service.storage;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.table.TableUtils;
import com.sysabex.service.UberService;
import com.sysabex.service.db.AppSettingDAO;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.model.AppSettings;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.User;
import com.sysabex.service.webapi.parameters.AuthPayload;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile StorageManager mInstance;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Kept only in memory; separate from the user inside each Storage and never persisted.
     */
    private User mUser;

    private DatabaseHelper databaseHelper;
    private Map<String, Storage> mStorageMaps = new HashMap<>();

    private StorageManager() {
        databaseHelper = DatabaseHelperFactory.getHelper();
    }

    public static StorageManager getInstance() {
        if (mInstance == null) {
            synchronized (StorageManager.class) {
                if (mInstance == null) {
                    mInstance = new StorageManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only a successful load is cached: if there is no row or parsing fails, null is returned and
     * the next call tries the database again.
     */
    public Storage getStorage(String appId) {

        Storage storage = null;
        if (mStorageMaps.containsKey(appId)) {
            storage = mStorageMaps.get(appId);
        } else {
            try {
                AppSettings appSettings = databaseHelper.getSettingCacheDAO().selectByAppId(appId);
                if (appSettings != null) {
                    String cache = appSettings.getCache();
                    storage = Storage.fromJson(new JSONObject(cache));
                    mStorageMaps.put(appId, storage);
                } else {
                    Log.i(TAG, "need relogin");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return storage;
    }

    /**
     * Queries the database directly and ignores the memory map; returns null if no row matches or
     * the query fails.
     */
    public String getAppIdByFeedId(@NonNull String feedId) {
        String appId = null;
        try {
            Pair<String, AppSettings> settingsByFeedId = databaseHelper.getSettingCacheDAO().findSettingsByFeedId(feedId);
            if (settingsByFeedId != null) {
                appId = settingsByFeedId.first;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * Replaces any earlier Storage for this app with a new one, so fields absent from the payload
     * are not carried over. setSessionKey must follow init because init never sets the key;
     * passing true also makes it the inactive key. The storage is returned even if writing it
     * fails.
     */
    public Storage savePayload(@NonNull String appId, @NonNull String sessionKey, @NonNull AuthPayload payload, long initializeTS) {
        Storage storage = new Storage();
        storage.init(payload, initializeTS);
        storage.setSessionKey(sessionKey, true);
        mStorageMaps.put(appId, storage);

        saveStorage(appId, storage);

        return storage;
    }

    /**
     * The row is built from the JSON and the app id, and createOrUpdate overwrites an existing row
     * for the same app; clearStorage(appId) deletes by that same id.
     */
    private void saveStorage(@NonNull String appId, @NonNull Storage storage) {
        try {
            String jsonString = storage.toJson();
            AppSettingDAO settingsDAO = databaseHelper.getSettingCacheDAO();
            AppSettings settings = new AppSettings(jsonString, appId);
            settingsDAO.createOrUpdate(settings);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearStorage(String appId) {
        mStorageMaps.remove(appId);

        try {
            databaseHelper.getSettingCacheDAO().deleteById(appId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the map and every row in the table, dropping the stored sessions of all apps.
     */
    public void clearStorage() {
        mStorageMaps.clear();

        try {
            TableUtils.clearTable(databaseHelper.getConnectionSource(), AppSettings.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only in the memory map, so for an app not yet loaded by getStorage or savePayload the
     * call does nothing.
     */
    public void saveSessionKey(String appId, String sessionKey) {
        Storage storage = mStorageMaps.get(appId);
        if (storage != null) {
            storage.setSessionKey(sessionKey, true);
            saveStorage(appId, storage);
        }
    }

    /**
     * Turning video off also turns the user's choice off; turning it on leaves the user's choice
     * as it was.
     */
    public void setVideoEnabled(String appId, boolean isEnable) {
        Storage storage = getStorage(appId);
        if (storage != null) {
            storage.setVideoEnabled(isEnable);
            if (!isEnable) {
                storage.setUserVideoEnabled(false);
            }
            saveStorage(appId, storage);
        }
    }

    public void setUserVideoEnabled(String appId, boolean isEnable) {
        Storage storage = getStorage(appId);
        if (storage != null) {
            storage.setUserVideoEnabled(isEnable);
            saveStorage(appId, storage);
        }
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }


    public void saveCurrentTest(Test test) {
        String appId = UberService.instance().getAppInfo().getAppId();
        Storage storage = getStorage(appId);
        if (storage != null) {
            storage.setRequirement(test);
            saveStorage(appId, storage);
        }
    }

    public Test getCurrentTest() {
        Storage storage = getStorage(UberService.instance().getAppInfo().getAppId());
        return storage != null ? storage.getRequirement() : null;
    }
}
