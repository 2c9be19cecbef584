/*
 * An ORMLite DAO for cached outgoing requests. It picks the next request by priority, either
 * within a session key or across sessions among rows not marked as sending. updatePostLogRequest
 * merges new log entries into an existing cached request instead of adding a new row. All failures
 * are printed and reported as null or 0.
 */
package com.sysabex.service.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.sysabex.service.model.CachedRequest;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDAO extends BaseDaoImpl<CachedRequest, Integer> {
	
    protected RequestDAO(ConnectionSource connectionSource) throws SQLException {
    	super(connectionSource, CachedRequest.class);
    }

    private final String TAG  = this.getClass().getSimpleName();

    /**
     * Filters on session_key, sorts by priority in the given direction and limits the result to
     * one row. It returns null when nothing matches.
     */
    public CachedRequest selectFirsOrderedByPriority(String key, boolean asc) {
    	CachedRequest cachedRequest = null;

    	try {
    		QueryBuilder<CachedRequest, Integer> builder = queryBuilder();
    		Where<CachedRequest, Integer> where = builder.where();
    		where.eq("session_key", key);

    		builder.orderBy("priority", asc);
    		builder.limit(1L);
    		
    		List<CachedRequest> entries = builder.query();
    		
    		if (entries != null && entries.size()>0) {
    			cachedRequest = entries.get(0);
    		} else {
    			cachedRequest = null;
    		}
    		
		} catch (SQLException e) {
    		e.printStackTrace();
		}   	
    	
    	return cachedRequest;
    }

    public CachedRequest selectFirsOrderedByPriority(boolean asc, int priority) {
        CachedRequest request = null;
        try {
            QueryBuilder<CachedRequest, Integer> queryBuilder = queryBuilder();
            queryBuilder.orderBy("priority", asc);

            Where<CachedRequest, Integer> where = queryBuilder.where();
            // A negative priority drops the priority filter, so any priority can come first. The
            // remaining conditions skip rows whose session_key is the text null and rows already
            // marked as sending.
            if(priority >= 0){
                where.eq("priority", priority).and();
            }
            where.ne("session_key", "null").and().eq("is_sending", false);
            request = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Looks for rows with the same session key and method that are not being sent. It returns the
     * id of the first row it could extend, or 0 when there is none.
     */
    public int updatePostLogRequest(AccessTokenRequestParameter requestParameter) {
        int requestId = 0;
        QueryBuilder<CachedRequest, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().
                    eq("session_key", requestParameter.getSessionKey()).
                    and().
                    eq("is_sending", false).
                    and().
                    eq("method", requestParameter.getMethod());

            List<CachedRequest> requests = queryBuilder.query();

            if (requests == null || requests.size() == 0){
                return requestId;
            }

            for(CachedRequest cachedRequest : requests){
                String requestData = cachedRequest.getBody();
                JSONObject requestBody = new JSONObject(requestData);
                JSONArray requestArray = requestBody.optJSONArray("logs");

                // Only a row holding fewer than 20 logs is extended, and all new logs are
                // appended, so the count can go past 20. For example, 19 existing plus 5 new gives
                // 24.
                if (requestArray.length() < 20){
                    requestData = requestParameter.getData();
                    JSONObject newRequestData = new JSONObject(requestData);

                    JSONArray newRequestsArray = newRequestData.optJSONArray("logs");
                    int size = newRequestsArray.length();

                    for(int i = 0; i < size; i++){
                        requestArray.put(newRequestsArray.get(i));
                    }
                    cachedRequest.setBody(requestBody.toString());

                    int numRowsAffected = update(cachedRequest);

                    // The method returns as soon as one row is updated. If the update affects a
                    // number of rows other than 1, it goes on to the next candidate row.
                    if (numRowsAffected == 1){
                        requestId = cachedRequest.getId();
                        return requestId;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestId;
    }
}
