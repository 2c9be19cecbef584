/*
 * An ORMLite DAO for IssueCrashRequest rows keyed by Integer. It adds nothing to BaseDaoImpl, and
 * DatabaseHelper builds it through the protected constructor.
 */
package com.sysabex.service.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.service.model.IssueCrashRequest;

import java.sql.SQLException;

public class IssueRequestDAO extends BaseDaoImpl<IssueCrashRequest, Integer> {

    protected IssueRequestDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, IssueCrashRequest.class);
    }
}
