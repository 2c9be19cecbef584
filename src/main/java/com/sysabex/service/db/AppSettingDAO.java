/*
 * An ORMLite DAO for AppSettings rows keyed by a String id. Both methods are synchronized on the
 * DAO instance. The feed lookup matches a JSON fragment inside the cached text column.
 */
package com.sysabex.service.db;

import android.util.Pair;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.service.model.AppSettings;

import java.sql.SQLException;

public class AppSettingDAO extends BaseDaoImpl<AppSettings, String> {
	
    protected AppSettingDAO(ConnectionSource connectionSource) throws SQLException {
    	super(connectionSource, AppSettings.class);
    }

	/**
	 * The app token key is the table's primary key, so this is a single lookup by id that returns
	 * null when no row exists.
	 */
	public synchronized AppSettings selectByAppId(String appTokenKey) throws SQLException {
		return queryForId(appTokenKey);
	}

	public synchronized Pair<String, AppSettings> findSettingsByFeedId(String feedId){
		Pair<String, AppSettings> settingsPair = null;
		QueryBuilder<AppSettings, String> builder = queryBuilder();

		try {
			// For feedId abc the pattern is %"feed_token":"abc"%, which matches any row whose
			// mCache text contains that key and value. Only the first match is used, paired with
			// its id. The method returns null when nothing matches or the query throws.
			builder.where().like("mCache", new SelectArg("%\"feed_token\":\"" + feedId + "\"%"));

			AppSettings appSettings =  builder.queryForFirst();
			if (appSettings != null){
				String appKey = extractId(appSettings);

				settingsPair = new Pair<String, AppSettings>(appKey, appSettings);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return settingsPair;
	}
}
