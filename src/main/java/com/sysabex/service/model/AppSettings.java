/*
 * ORMLite model for one app_settings row, holding a cache string keyed by the client feed ID,
 * which is the table's unique primary key, so each feed ID has at most one stored cache string.
 */
package com.sysabex.service.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class for "app_settings" table in db
 */
@DatabaseTable(tableName = "app_settings")
public class AppSettings {

    public static final String CLIENT_FEED_ID = "client_feed_id";

    /**
     * cache field name in db
     */
    public static final String CACHE = "mCache";

    /**
     * Defaults to an empty string so a row built with the no-arg constructor does not carry null
     * into this non-null id column.
     */
    @DatabaseField(canBeNull = false, columnName = CLIENT_FEED_ID, dataType = DataType.STRING, unique = true, id = true)
    private String mClientFeed = "";

    @DatabaseField(canBeNull = false, columnName = CACHE, dataType = DataType.STRING)
    private String mCache;


    public AppSettings() {
    }

    public AppSettings(String cache, String clientFeed) {
        mCache = cache;
        mClientFeed = clientFeed;
    }

    public String getCache() {
        return mCache;
    }
}
