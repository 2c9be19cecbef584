package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sysabex.common.db.model.Screenshot;

import java.sql.SQLException;
import java.util.List;

/**
 * Claims up to five unsent screenshots of an action by flagging them as sent before they are
 * uploaded.
 */
class PrepareFilesForSendingModule extends BaseDbModule<List<Screenshot>, Long> {

    public PrepareFilesForSendingModule(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    @Override
    public List<Screenshot> doAction(Long param) {
        List<Screenshot> screenshots = null;
        try {
            Dao<Screenshot, ?> dao = getHelper().getDao(Screenshot.class);

            // Each batch is capped at five, so callers loop until they get an empty batch.
            screenshots = dao.queryBuilder()
                    .limit(5L).where().eq("action_id", param)
                    .and()
                    .eq("is_sent", false).query();

            UpdateBuilder<Screenshot, ?> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_sent", true)
                    .where().in("id", screenshots);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null if the query threw. Returns the queried list even if the flag update
        // failed.
        return screenshots;
    }

    /**
     * Clears the sent flag on a batch so that a later pass picks it up again. Does nothing for
     * null or empty input.
     */
    public void revertAction(List<Screenshot> screenshot) {

        if (screenshot == null || screenshot.size() == 0) {
            return;
        }

        try {
            Dao<Screenshot, ?> dao = getHelper().getDao(Screenshot.class);
            UpdateBuilder<Screenshot, ?> updateBuilder = dao.updateBuilder();

            updateBuilder.updateColumnValue("is_sent", false)
                    .where().in("id", screenshot);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
