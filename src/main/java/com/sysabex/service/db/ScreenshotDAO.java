/*
 * An ORMLite DAO for Screenshot rows. Both public methods use one shared builder that selects a
 * feed's screenshots whose is_processing flag is false. One method lists them and the other counts
 * them.
 */
package com.sysabex.service.db;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.common.db.model.Screenshot;

import java.sql.SQLException;
import java.util.List;

public class ScreenshotDAO extends BaseDaoImpl<Screenshot, Integer> {

	protected ScreenshotDAO(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Screenshot.class);
	}

	/**
	 * Returns the matching screenshots. The result is null if the query throws.
	 */
	public List<Screenshot> getScreenshots(String feedId) {
		List<Screenshot> results = null;
		try {
			QueryBuilder<Screenshot, Integer> builder = getQueryForNotProcessedScreenshots(feedId);
			results = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Returns 0 when the builder could not be made or the count fails. Otherwise it returns the
	 * number of rows that are not being processed for this feed.
	 */
	public long getCountScreenshotsForIssue(String feedId) {

		long numberOfScreenshots = 0;

		QueryBuilder<Screenshot, Integer> builder = getQueryForNotProcessedScreenshots(feedId);
		if (builder != null) {
			try {
				numberOfScreenshots = builder.countOf();
			} catch (SQLException e) {
				e.printStackTrace();
				numberOfScreenshots = 0;
			}
		}

		return numberOfScreenshots;
	}

	@Nullable
	private QueryBuilder getQueryForNotProcessedScreenshots(String feedId) {
		QueryBuilder builder;
		try {
			builder = queryBuilder();
			builder.where()
					.eq("feed_id", feedId)
					.and()
					.eq("is_processing", false);
		} catch (SQLException e) {
			e.printStackTrace();
			builder = null;
		}
		return builder;
	}
}
