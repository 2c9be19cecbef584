package com.sysabex.service;

import static com.sysabex.HubHost.settle;
import static com.sysabex.HubHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.adapters.RequirementsAdapter;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.controllers.PostIssueController;
import com.sysabex.service.model.TestSchema;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.webapi.ConnectionUtils;
import com.sysabex.service.webapi.ServerConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tester picks a test of the tested app from the main panel, filters the tests by status,
 * starts, finishes and restarts one (J20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequirementJobsTest {
    private static final String TINA = "tina@example.com";
    private HubHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private void startRegistered() throws Exception {
        host = HubHost.start(true);
        host.signIn(TINA, "tina-pass");
        register();
    }

    /** Registers the issues app and waits for its auth. */
    private void register() throws Exception {
        host.bindService();
        host.registerAndWait(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget), 0);
    }

    /** The tester runs the test rid in another session, so the server holds it in progress. */
    private void startedElsewhere(long rid) throws Exception {
        host = HubHost.start(true);
        host.signIn(TINA, "tina-pass");
        JSONObject auth = call("auth", new JSONObject().put("app_id", HubHost.ISSUES_APP).put("api_key", HubHost.ISSUES_KEY)
                .put("udid", Device.getInstance(HubHost.context()).getDeviceToken()).put("session_key", "web"));
        String token = auth.getJSONObject("payload").getJSONObject("s").getString("fid") + "-web";
        call("requirement", new JSONObject().put("access_token", token).put("rid", rid).put("status", 2));
        register();
    }

    private JSONObject call(String method, JSONObject body) throws Exception {
        return new JSONObject(ServerConnector.makeRequest(host.server.url() + "api/2_0/lib/" + method,
                body.toString(), ConnectionUtils.METHOD_POST));
    }

    private static View shown(final String name) throws Exception {
        assertTrue(name, HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window(name) != null;
            }
        }, 5000));
        return window(name);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        assertTrue(HubHost.waitFor(condition, 8000));
    }

    private View openPanel() throws Exception {
        host.transact(TransactCode.OPEN_UT_PAGE, Parcel.obtain());
        return shown("StartUserView");
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The confirmation that shows: its message, then a tap on one of its buttons. */
    private static String confirm(int button) throws Exception {
        View dialog = shown("AlertDialog");
        settle(300);
        String message = text(dialog, R.id.message);
        dialog.findViewById(button).performClick();
        return message;
    }

    private static String string(int id) {
        return HubHost.context().getString(id);
    }

    private static List<String> titles(ListView rows) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((com.sysabex.service.model.Test) rows.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static void rowsAre(final ListView rows, final String... expected) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return titles(rows).equals(Arrays.asList(expected));
            }
        });
    }

    /** Opens the drawer with the header's button and picks a status. */
    private static void filter(View list, int position) throws Exception {
        list.findViewById(R.id.back_btn).performClick();
        settle(500);
        ListView drawer = (ListView) list.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        settle(300);
    }

    private static View openRow(View list, int position) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.tab_content);
        rows.performItemClick(rows.getChildAt(position), position, position);
        final View test = shown("RequirementView");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(test, R.id.req_title).length() > 0;
            }
        });
        return test;
    }

    private void statusOnServerIs(final int status) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(status).equals(host.server.testStatuses(TINA).get(101L))
                        && ControllerManager.getInstance().isEmpty();
            }
        });
    }

    private static void panelShowsTest(final View panel, final String title) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(panel, R.id.req_title).startsWith(title);
            }
        });
        assertEquals(View.VISIBLE, panel.findViewById(R.id.requirement_holder).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.choose_test).getVisibility());
    }

    @Test
    public void choosingATestListsTestsByStatusAndStartMakesItTheCurrentTest() throws Exception {
        startRegistered();
        openPanel().findViewById(R.id.choose_test).performClick();
        View list = shown("RequirementsView");
        ListView rows = (ListView) list.findViewById(R.id.tab_content);
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history");
        assertEquals("Not run", text(list, R.id.back_btn));

        list.findViewById(R.id.back_btn).performClick();
        settle(500);
        ListView drawer = (ListView) list.findViewById(R.id.left_drawer);
        List<String> statuses = new ArrayList<String>();
        for (int i = 0; i < drawer.getCount(); i++) {
            statuses.add(drawer.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList("Not run", "In progress", "Passed", "Failed", "Blocked"), statuses);
        HubHost.png(list, "requirements");
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        rowsAre(rows);
        assertEquals("Blocked", text(list, R.id.back_btn));
        assertTrue(list.findViewById(R.id.empty_text).isShown());
        // a status picked while the one before still loads lists only its own tests
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        settle(1500);
        assertEquals(Collections.emptyList(), titles(rows));

        filter(list, 0);
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history");
        View test = openRow(list, 0);
        assertEquals("T-1", text(test, R.id.req_id));
        assertEquals("HIGH", text(test, R.id.req_prior));
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) test.findViewById(R.id.req_prior)).getCurrentTextColor());
        assertEquals("Sign in", text(test, R.id.req_title));
        assertEquals("Sign in with a valid account.", text(test, R.id.description));
        assertEquals("The catalogue opens.", text(test, R.id.expect_result));
        assertEquals(View.GONE, test.findViewById(R.id.restart).getVisibility());
        HubHost.png(test, "requirement");

        test.findViewById(R.id.start).performClick();
        assertEquals(string(R.string.want_start_test), confirm(R.id.ok_btn));
        statusOnServerIs(2);
        View panel = openPanel();
        panelShowsTest(panel, "Sign in");
        HubHost.png(panel, "main-panel-test");
    }

    @Test
    public void statusButtonsFinishTheServersRunningTestAndRestartRunsItAgain() throws Exception {
        startedElsewhere(101);
        View panel = openPanel();
        panelShowsTest(panel, "Sign in");
        ViewGroup buttons = (ViewGroup) panel.findViewById(R.id.issue_btn_layout);
        assertEquals("Passed", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals(string(R.string.want_change_status), confirm(R.id.ok_btn));
        statusOnServerIs(3);

        panel = openPanel();
        assertEquals(View.GONE, panel.findViewById(R.id.requirement_holder).getVisibility());
        panel.findViewById(R.id.choose_test).performClick();
        View list = shown("RequirementsView");
        filter(list, 2);
        rowsAre((ListView) list.findViewById(R.id.tab_content), "Sign in");
        View test = openRow(list, 0);
        assertEquals(View.GONE, test.findViewById(R.id.start).getVisibility());
        test.findViewById(R.id.restart).performClick();
        assertEquals(string(R.string.want_restart_test), confirm(R.id.ok_btn));
        statusOnServerIs(2);
        panelShowsTest(openPanel(), "Sign in");
    }

    @Test
    public void aStatusThatCanBeAnIssueOffersToReportOne() throws Exception {
        startedElsewhere(101);
        openPanel().findViewById(R.id.requirement_container).performClick();
        View test = shown("RequirementView");
        until(new Callable<Boolean>() {
            public Boolean call() {
                View requirement = window("RequirementView");
                return requirement != null && requirement.findViewById(R.id.status_btns_container).isShown();
            }
        });
        ViewGroup buttons = (ViewGroup) test.findViewById(R.id.issue_btn_layout);
        assertEquals("Failed", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals(string(R.string.want_post_issue), confirm(R.id.ok_btn));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ControllerManager.getInstance().getLastController() instanceof PostIssueController;
            }
        });
        assertEquals(Integer.valueOf(2), host.server.testStatuses(TINA).get(101L));
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void scrollingToTheLastRowLoadsTheNextPageOnce() throws Exception {
        startRegistered();
        openPanel().findViewById(R.id.choose_test).performClick();
        ListView rows = (ListView) shown("RequirementsView").findViewById(R.id.tab_content);
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history");
        settle(1000);
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history");

        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int step = 1; step <= 8; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, 100, 200 - 25 * step, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 0, 0));
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history", "Sign out");
        settle(2000);
        rowsAre(rows, "Sign in", "Search", "Add to cart", "Checkout", "Order history", "Sign out");
    }

    @Test
    public void aRecycledRowShowsNothingOfTheTestBefore() throws Exception {
        startRegistered();
        RequirementsAdapter adapter = new RequirementsAdapter();
        adapter.setItems(Arrays.asList(new com.sysabex.service.model.Test(101L, 1, 1, "T-1", "Sign in", "", "", 1),
                new com.sysabex.service.model.Test(107L, 7, 1, "", "Untitled", "", "", 9)));
        ListView parent = new ListView(HubHost.context());
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("Untitled", text(row, R.id.req_title));
        assertEquals("", text(row, R.id.req_code));
        assertEquals("", text(row, R.id.req_prior));
    }

    @Test
    public void helperLooksUpTheStoredSchema() throws Exception {
        startRegistered();
        assertEquals("Low", RequirementHelper.getPriorityText(3));
        assertEquals(Color.parseColor("#7CB342"), RequirementHelper.getPriorityColor(3));
        assertNull(RequirementHelper.getPriorityText(9));
        assertEquals(Color.GRAY, RequirementHelper.getPriorityColor(9));
        assertTrue(RequirementHelper.findTestStatusById(4).isCanBeIssue());
        assertNull(RequirementHelper.findTestStatusById(99));
        assertEquals(2, RequirementHelper.findIndeterminateStatus().getId());
    }

    @Test
    public void schemaFiltersStatusesByFlagsAndSurvivesStorage() throws Exception {
        TestSchema schema = TestSchema.fromJson(new JSONObject("{\"p\":[],\"s\":["
                + "{\"id\":1,\"n\":\"Not run\",\"f\":1,\"s\":0,\"int\":0},"
                + "{\"id\":2,\"n\":\"Going\",\"f\":0,\"s\":0,\"int\":1},"
                + "{\"id\":3,\"n\":\"Failed\",\"c\":\"#D32F2F\",\"f\":1,\"s\":1,\"is\":1}]}"));
        assertNull(schema.getProperties());
        for (TestSchema s : new TestSchema[]{schema, TestSchema.fromJson(schema.toJson())}) {
            assertEquals(Arrays.asList(1, 3), ids(s.getFilteredStatuses()));
            assertEquals(Collections.singletonList(3), ids(s.getSetteredStatuses()));
            assertTrue(s.getStatuses().get(1).isIntermediate() && s.getStatuses().get(2).isCanBeIssue());
        }
        assertNull(TestSchema.fromJson(null));
        assertTrue(new TestSchema(null, null).getFilteredStatuses().isEmpty());
    }

    @Test
    public void statusColoursReadOnlyHashRgb() {
        TestStatus failed = new TestStatus(4, "Failed", "#D32F2F", null, true, true, true, false);
        assertEquals(Color.parseColor("#D32F2F"), failed.getColorInt());
        assertEquals(Color.rgb((int) (0xD3 * .6f), (int) (0x2F * .6f), (int) (0x2F * .6f)), failed.getDarkerColorInt());
        for (String color : new String[]{"D32F2F", "", null, "#red"}) {
            TestStatus plain = new TestStatus(1, "Plain", color, null, true, false, false, false);
            assertEquals(0, plain.getColorInt());
            assertEquals(0, plain.getDarkerColorInt());
        }
    }

    private static List<Integer> ids(List<TestStatus> statuses) {
        List<Integer> ids = new ArrayList<Integer>();
        for (TestStatus status : statuses) {
            ids.add(status.getId());
        }
        return ids;
    }
}
