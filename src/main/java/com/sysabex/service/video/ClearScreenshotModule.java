package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.sysabex.common.db.model.Screenshot;

import java.sql.SQLException;
import java.util.List;

/**
 * Deletes the given screenshots' rows and then their files.
 */
class ClearScreenshotModule extends BaseDbModule<Void, List<Screenshot>> {

    public ClearScreenshotModule(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    @Override
    public Void doAction(List<Screenshot> param) {
        try {
            Dao<Screenshot, ?> dao = getHelper().getDao(Screenshot.class);
            // Rows are deleted first; if the delete throws, no files are removed.
            dao.delete(param);

            for (Screenshot screenShot : param) {
                screenShot.deleteFile();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
