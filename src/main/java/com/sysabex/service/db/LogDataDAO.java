/*
 * An ORMLite DAO for LogData rows. It reads the oldest rows that already have a token, fills in a
 * token on rows that lack one, and can delete the rows that still lack one. All its public methods
 * are synchronized on the DAO instance. create and delete are overridden only to share that lock,
 * so writes cannot interleave with the token update or the batch read through this DAO.
 */
package com.sysabex.service.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.common.models.LogData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class LogDataDAO extends BaseDaoImpl<LogData, Integer> {

    private static final String TAG = LogDataDAO.class.getSimpleName();

    protected LogDataDAO(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, LogData.class);
    }

    /**
     * Returns up to size rows with a non-null token, ordered by action_id ascending. For size 20
     * with 35 such rows, it returns the 20 lowest action_ids. It returns null if the query throws.
     */
    public synchronized List<LogData> selectFistByOrder(int size) {
        List<LogData> resultList = null;

        try {
            QueryBuilder<LogData, Integer> builder = queryBuilder();
            Where<LogData, Integer> where = builder.where();
            where.isNotNull("token");

            builder.orderBy("action_id", true);
            builder.limit((long) size);

            PreparedQuery<LogData> query = builder.prepare();
            resultList = query(query);
        } catch (SQLException e) {
            Log.e(TAG, "error selecting LogData");
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Every row whose token is null gets newTokenValue in one UPDATE. The result is the number of
     * changed rows, or 0 on an error.
     */
    public synchronized int updateNullTokenColumn(String newTokenValue) {
        int updatedRowsCount = 0;

        try {
            UpdateBuilder<LogData, Integer> updateBuilder = updateBuilder();
            Where where = updateBuilder.where();
            where.isNull("token");

            updateBuilder.updateColumnValue("token", newTokenValue);
            updatedRowsCount = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return updatedRowsCount;
    }

    /**
     * Removes every row whose token is still null. Errors are only printed.
     */
    public synchronized void deleteNullTokenColumn() {
        try {
            DeleteBuilder<LogData, Integer> deleteBuilder = deleteBuilder();

            Where where = deleteBuilder.where();
            where.isNull("token");
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int create(LogData data) throws SQLException {
        return super.create(data);
    }

    @Override
    public synchronized int delete(Collection<LogData> data) throws SQLException {
        return super.delete(data);
    }
}
