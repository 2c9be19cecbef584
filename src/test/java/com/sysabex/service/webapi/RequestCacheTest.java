package com.sysabex.service.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.sysabex.HubHost;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LogData;
import com.sysabex.service.UberService;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.webapi.caching.CacheRequestProcessor;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.CachedParameter;
import com.sysabex.service.webapi.parameters.PostIssueParameter;
import com.sysabex.service.webapi.parameters.PostLogsParameter;
import com.sysabex.service.webapi.parameters.SuspendParameter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The requests table the poller of NetworkLayerConnector drains: which request goes next, and what
 * a failed send does to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {
    private HubHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void requestsGoByPriorityAndServerErrorsAreRetriedUntilTheThirdFailure() throws Exception {
        host = HubHost.start(true);
        host.bindService();
        NetworkLayerConnector connector = (NetworkLayerConnector) UberService.instance().getNetworkConnector();
        connector.setRequestAllowed(false); // the poller waits; the test sends as it does
        CacheRequestProcessor cache = new CacheRequestProcessor();
        cache.postRequestData(new PostLogsParameter(null, new ArrayList<LogData>()));
        assertNull(cache.getRequest()); // held until a token is known
        cache.postRequestData(new PostIssueParameter("feed-7", new Issue(1, 2, "Crash", "On start"), false, null));
        cache.postRequestData(new SuspendParameter("feed-7"));
        cache.saveCachedRequestToDb("feed-7");

        CachedParameter[] sent = new CachedParameter[3];
        String[] order = {"suspend", "post_issue", "post_logs"};
        for (int i = 0; i < order.length; i++) {
            sent[i] = cache.getRequest();
            assertEquals(order[i], sent[i].getMethod());
            cache.updateRequest(sent[i].getId(), "is_sending", true);
        }
        assertNull(cache.getRequest());

        connector.new NetworkRequestListener(sent[0], null).onResponse(Response.getResponse(403, "Invalid access token."));
        CachedParameter issue = sent[1];
        for (int attempt = 1; attempt <= 3; attempt++) {
            cache.updateRequest(issue.getId(), "fail_count", issue.getFailIncrementAndCount());
            connector.new NetworkRequestListener(issue, null).onResponse(Response.getResponse(RESTClient.SERVER_ERROR_CODE, "down"));
            issue = cache.getRequest();
            if (attempt < 3) {
                assertEquals("post_issue", issue.getMethod());
                assertEquals(attempt, issue.getFailCount());
            }
        }
        assertNull(issue);
        cache.updateRequest(sent[2].getId(), "is_sending", false);
        assertEquals("post_logs", cache.getRequest().getMethod());
        assertNull(cache.getHightPriorityRequest()); // only a top-priority request qualifies
        assertEquals(1, DatabaseHelperFactory.getHelper().getRequestDAO().countOf());
    }

    @Test
    public void olderDatabasesUpgradeToTheCurrentSchema() throws Exception {
        for (int version : new int[]{12, 11}) {
            DatabaseHelper helper = new DatabaseHelper(HubHost.context());
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("drop table issue_requests");
            db.execSQL("drop table screenshots");
            db.execSQL("alter table requests drop column is_sending");
            db.execSQL("alter table requests drop column fail_count");
            db.setVersion(version);
            helper.close();

            db = new DatabaseHelper(HubHost.context()).getWritableDatabase();
            db.rawQuery("select is_sending, fail_count from requests", null).close();
            db.rawQuery("select * from issue_requests, screenshots, app_settings", null).close();
            db.close();
        }
    }
}
