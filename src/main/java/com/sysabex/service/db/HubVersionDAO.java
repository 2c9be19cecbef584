/*
 * An ORMLite DAO for VersionPayload rows keyed by Integer. It stores a version with
 * create-or-update and reads back the row with id 1. Both methods return null when an SQLException
 * occurs.
 */
package com.sysabex.service.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.service.webapi.parameters.VersionPayload;

import java.sql.SQLException;

public class HubVersionDAO extends BaseDaoImpl<VersionPayload, Integer> {
	
    protected HubVersionDAO(ConnectionSource connectionSource) throws SQLException {
    	super(connectionSource, VersionPayload.class);
    }

    /**
     * createOrUpdate inserts when no row has this payload's id and updates it otherwise. The
     * returned status tells which one happened.
     */
    public Dao.CreateOrUpdateStatus addLatestVersion(VersionPayload version){
    	Dao.CreateOrUpdateStatus createStatus = null;
		try {
			createStatus = createOrUpdate(version);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return createStatus;
    }

    public VersionPayload getLatestVersion(){
    	VersionPayload hubVersion = null;
		try {
			// Only the row with id 1 is read. The result is null if that row does not exist.
			hubVersion = queryForId(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return hubVersion;
    }
}
