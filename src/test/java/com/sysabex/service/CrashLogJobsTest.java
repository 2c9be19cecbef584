package com.sysabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.Crash;
import com.sysabex.common.models.DeviceEnvironment;
import com.sysabex.common.models.LogData;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.CrashHelper;
import com.sysabex.service.utils.LogDataHelper;

import hubserver.HubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A tested app hands its crashes (J23) and its log lines (J24) to the hub, which posts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobsTest {
    private HubHost host;
    private final Callable<List<?>> crashes = new Callable<List<?>>() {
        public List<?> call() {
            return host.server.crashes();
        }
    };

    @After
    public void stop() {
        host.stop();
    }

    private HubServer.Feed startSession() throws Exception {
        host = HubHost.start(true);
        host.signIn("tina@example.com", "tina-pass");
        host.bindService();
        host.registerAndWait(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget), 0);
        return host.server.feeds().get(0);
    }

    private boolean waitForSize(final Callable<List<?>> list, final int size) throws Exception {
        return HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return list.call().size() == size;
            }
        }, 15000);
    }

    private static Parcel crash(Throwable error) {
        Parcel data = Parcel.obtain();
        data.writeValue(error);
        data.writeString("E/demo: before the crash");
        return data;
    }

    @Test
    public void crashesReachTheServer() throws Exception {
        HubServer.Feed feed = startSession();
        Parcel data = crash(new IllegalStateException("boom", new IOException("disk full")));
        data.writeString("{\"build\":\"nightly\"}");
        data.writeString(HubHost.ISSUES_APP);
        data.writeString(HubHost.ISSUES_PACKAGE);
        host.transact(TransactCode.CRASH_V2, data);
        assertTrue(waitForSize(crashes, 1));

        ExtraDataMap extra = new ExtraDataMap();
        extra.add("screen", "cart");
        data = crash(new ArithmeticException("divide by zero"));
        data.writeSerializable(extra);
        data.writeString("");
        data.writeString(HubHost.ISSUES_PACKAGE);
        host.transact(TransactCode.CRASH, data);
        assertTrue(waitForSize(crashes, 2));

        HubServer.Report first = host.server.crashes().get(0), second = host.server.crashes().get(1);
        assertEquals(feed.fid, first.fid);
        assertTrue(new String(first.files.get("log")).startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(new String(first.files.get("log")).contains("Caused by: java.io.IOException: disk full"));
        assertEquals("nightly", first.body.getJSONObject("extra").getString("build"));
        assertEquals(HubHost.ISSUES_KEY, first.body.getString("api_key"));
        assertEquals(HubHost.DEVICE_ID, first.body.getString("udid"));
        JSONObject env = first.body.getJSONObject("device_env");
        assertEquals("80%", env.getString("battery_level"));
        assertEquals("No", env.getString("external_power"));
        assertTrue(new String(second.files.get("log")).startsWith("java.lang.ArithmeticException: divide by zero"));
        assertEquals("cart", second.body.getJSONObject("extra").getString("screen"));
        assertEquals(HubHost.ISSUES_APP, second.body.getString("app_id"));
        // a device environment read without a battery level leaves it out
        assertFalse(DeviceEnvironment.desiarialize(new JSONObject("{\"network\":\"WIFI\"}")).toJson().has("battery_level"));
    }

    @Test
    public void logsReachTheServer() throws Exception {
        HubServer.Feed feed = startSession();
        Parcel data = Parcel.obtain();
        data.writeString("1700000000123~~cart opened~~info\n");
        host.transact(TransactCode.LOGS, data);
        data = Parcel.obtain();
        data.writeString(HubHost.ISSUES_APP);
        data.writeTypedList(Arrays.asList(new LogData(1700000000456L, "paid", "warn", 7L, null)));
        host.transact(TransactCode.LOGS_V2, data);

        // the clock is set while offline, an hour behind the server's last time
        PreferenceCache.getInstance().putLong(HubHost.context(), PreferenceCache.LAST_SERVER_TIME, Device.currentGMTTime() + 3600);
        host.setOnline(false);
        HubHost.context().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        HubHost.idle();
        host.setOnline(true);
        data = Parcel.obtain();
        data.writeString("1400000000~~late~~info\n");
        host.transact(TransactCode.LOGS, data);
        long sent = System.currentTimeMillis();
        assertTrue(waitForSize(new Callable<List<?>>() {
            public List<?> call() {
                return host.server.logs();
            }
        }, 3));

        JSONObject opened = host.server.logs().get(0), paid = host.server.logs().get(1);
        assertEquals(feed.fid, opened.getString("fid"));
        assertEquals("cart opened", opened.getString("message"));
        assertEquals("info", opened.getString("log_level"));
        assertEquals(1700000000123L, opened.getLong("at"));
        assertEquals("paid", paid.getString("message"));
        assertEquals("warn", paid.getString("log_level"));
        assertEquals(7, paid.getLong("aid"));
        // a time in seconds is replaced by the hub's time, on the server's clock
        assertEquals(sent + 3600000, host.server.logs().get(2).getLong("at"), 5000);
    }

    @Test
    public void logLineIsTimeMessageLevelAndActionId() throws Exception {
        startSession();
        String token = StorageManager.getInstance().getStorage(HubHost.ISSUES_APP).getInactiveAccessToken();

        LogData three = LogDataHelper.parseLogData("1700000000123~~two\nlines~~info\n");
        assertEquals(1700000000123L, three.getActionTime());
        assertEquals("twolines", three.getMessage());
        assertEquals("info", three.getLevel());
        assertEquals(0, three.getActionId());
        assertEquals(token, three.getToken());
        LogData four = LogDataHelper.parseLogData("1700000000123~~paid~~warn~~42");
        assertEquals("warn", four.getLevel());
        assertEquals(42, four.getActionId());

        assertNull(LogDataHelper.parseLogData(""));
        assertNull(LogDataHelper.parseLogData("1700000000123~~no level"));
        assertNull(LogDataHelper.parseLogData("noon~~paid~~warn"));
        assertNull(LogDataHelper.parseLogData("1700000000123~~paid~~warn~~42~~more"));
    }

    @Test
    public void crashCarriesTheSessionOfItsOwnAppOnly() throws Exception {
        startSession();
        Storage storage = StorageManager.getInstance().getStorage(HubHost.ISSUES_APP);
        StorageManager.getInstance().saveCurrentTest(new com.sysabex.service.model.Test(5L, 1, 1, "T-5", "Checkout", "", "", 1));

        JSONObject own = CrashHelper.getCrash(HubHost.ISSUES_APP, new IllegalStateException("boom"), "", null).toJson();
        assertEquals(5, own.getLong("rid"));
        assertEquals(storage.getAccessToken(), own.getString("access_token"));
        assertTrue(own.getLong("at") > 0);
        assertTrue(own.has("device_env"));

        Crash other = CrashHelper.getCrash("otherapp", new IllegalStateException("boom"), "", null);
        assertNull(other.getAccessToken());
        assertNull(other.getRid());
        assertEquals(HubHost.ISSUES_KEY, other.getApiKey());
        assertEquals("otherapp", other.toJson().getString("app_id"));
    }
}
