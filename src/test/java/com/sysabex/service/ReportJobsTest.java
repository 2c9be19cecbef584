package com.sysabex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sysabex.HubHost.settle;
import static com.sysabex.HubHost.window;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sysabex.HubHost;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AttachmentPair;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.RequestDAO;
import com.sysabex.service.model.IssueOption;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.views.AttachmentScrollViewer;
import com.sysabex.service.webapi.NetworkStateChecker;

import hubserver.HubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A tester reports from the main panel: issues with screenshots and files, feedback, attachments,
 * video frames, and reports made while offline (J15 to J17, J19, J25).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobsTest {
    private HubHost host;
    private PackageInfo app;

    @After
    public void stop() {
        host.stop();
    }

    /** The tester signs in, the tested app registers (with flags) and is authorized. */
    private void start(String appId, String key, String pkg, int flags) throws Exception {
        host = HubHost.start(true);
        host.signIn("tina@example.com", "tina-pass");
        host.bindService();
        app = HubHost.testedApp(appId, key, pkg, ActivationMode.Widget);
        host.registerAndWait(app, flags);
    }

    static View click(String windowName, int id) throws Exception {
        View root = window(windowName);
        assertNotNull(windowName, root);
        View view = root.findViewById(id);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
        settle(400);
        return root;
    }

    /** Taps the floating button and then an entry of the main panel. */
    static void openFromPanel(int entry) throws Exception {
        View knob = window("UberView").findViewById(R.id.uber_button);
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 200, 0));
        settle(500);
        click("StartUserView", entry);
    }

    /** Opens the text editor of a field, types and saves. */
    private static void edit(String windowName, int field, String text) throws Exception {
        click(windowName, field);
        ((EditText) window("EditTextView").findViewById(R.id.edit_text)).setText(text);
        click("EditTextView", R.id.action_button);
    }

    /** Picks an entry of the selector dialog a spinner opens. */
    private static void select(int spinner, int index) throws Exception {
        window("PostIssueView").findViewById(spinner).findViewById(R.id.spinner_holder).performClick();
        settle(400);
        ListView list = findList(window("SelectorDialog"));
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        settle(300);
    }

    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    static File image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private String attachDir() {
        return UberService.instance().getAttachDirPath();
    }

    private HubServer.Report waitForIssue(final int count) throws Exception {
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.server.issues().size() >= count;
            }
        }, 12000));
        return host.server.issues().get(count - 1);
    }

    /** The tested app saves the screen it was asked for and tells the hub where. */
    private File screenshot(String window, int color) throws Exception {
        int asked = asks("screen");
        click(window, R.id.take_screen);
        assertNull(window(window));
        assertEquals(asked + 1, asks("screen"));
        File shot = image(new File(attachDir(), System.currentTimeMillis() + "_screen.jpg"), color);
        Parcel data = Parcel.obtain();
        data.writeString(shot.getAbsolutePath());
        host.transact(TransactCode.SCREENSHOT_SAVED, data);
        settle(500);
        return shot;
    }

    /** The tester picks a file of the tested app's folder in the file chooser. */
    private File chooseFile(String name) throws Exception {
        File file = new File(app.getAppDir(), name);
        Files.write(file.toPath(), "steps".getBytes("UTF-8"));
        click("PostIssueView", R.id.from_lib);
        ListView files = findList(window("FileChooseDialog"));
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (file.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        settle(400);
        return file;
    }

    /** How often the hub has asked the tested app for something (a screen, an issue's extras). */
    private static int asks(String what) {
        int count = 0;
        for (Intent intent : shadowOf(HubHost.context()).getBroadcastIntents()) {
            if ("com.sysabex.identity".equals(intent.getAction()) && intent.getBooleanExtra(what, false)) {
                count++;
            }
        }
        return count;
    }

    private static String alert() throws Exception {
        settle(300);
        View dialog = window("AlertDialog");
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        return message;
    }

    private static void answer(int button) throws Exception {
        window("AlertDialog").findViewById(button).performClick();
        settle(300);
    }

    private static String text(int id) {
        return HubHost.context().getString(id);
    }

    @Test
    public void issueWithScreenshotAndFileReachesTheServer() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 1248);
        openFromPanel(R.id.post_issue);
        edit("PostIssueView", R.id.summary_layout, "Cart total is wrong");
        edit("PostIssueView", R.id.description_layout, "Two items show a total of one.");
        select(R.id.type_selector, 2);
        select(R.id.prior_selector, 2);
        File shot = screenshot("PostIssueView", Color.RED);

        chooseFile("notes.txt");
        View issueView = window("PostIssueView");
        assertEquals(2, ((ViewGroup) issueView.findViewById(R.id.attach_list)).getChildCount());
        HubHost.png(issueView, "post-issue");

        click("PostIssueView", R.id.action_button);
        assertEquals(1, asks("issue"));
        assertEquals(0, DatabaseHelperFactory.getHelper().getRequestDAO().countOf());
        Parcel data = Parcel.obtain();
        data.writeString("{\"screen\":\"cart\"}");
        // the send waits for a busy database off the screen's thread, which stays live
        SQLiteDatabase db = DatabaseHelperFactory.getHelper().getWritableDatabase();
        db.beginTransaction();
        host.transact(TransactCode.ISSUE_V2, data);
        settle(400);
        assertNotNull(window("LoadingDialog"));
        db.setTransactionSuccessful();
        db.endTransaction();

        HubServer.Report report = waitForIssue(1);
        JSONObject issue = report.body.getJSONObject("issue");
        assertEquals("Cart total is wrong", issue.getString("subject"));
        assertEquals("Two items show a total of one.", issue.getString("description"));
        assertEquals(3, issue.getInt("tracker"));
        assertEquals(3, issue.getInt("priority"));
        assertEquals("cart", report.body.getJSONObject("extra").getString("screen"));
        assertEquals(2, report.files.size());
        assertEquals("steps", new String(report.files.get("notes.txt"), "UTF-8"));
        assertTrue(report.files.containsKey(shot.getName()));
        assertEquals(text(R.string.issue_sent), ShadowToast.getTextOfLatestToast());
        assertNull(window("PostIssueView"));
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(attachDir()).list().length == 0;
            }
        }, 3000));
    }

    @Test
    public void feedbackWithARatingAndOneScreenshotReachesTheServer() throws Exception {
        start("demofeedback02", "key-feedback-02", "com.example.demo.feedback", 0);
        openFromPanel(R.id.post_feedback);
        edit("PostFeedbackView", R.id.description_layout, "Checkout is quick.");
        ((RatingBar) window("PostFeedbackView").findViewById(R.id.severity_bar)).setRating(4);
        File shot = screenshot("PostFeedbackView", Color.BLUE);
        click("PostFeedbackView", R.id.take_screen);
        assertEquals(HubHost.context().getResources().getQuantityString(R.plurals.attach_number_warning, 1, 1), alert());
        answer(R.id.ok_btn);
        HubHost.png(window("PostFeedbackView"), "feedback");

        SQLiteDatabase db = DatabaseHelperFactory.getHelper().getWritableDatabase();
        db.beginTransaction();
        click("PostFeedbackView", R.id.btn_send);
        assertNotNull(window("LoadingDialog"));
        db.setTransactionSuccessful();
        db.endTransaction();
        HubServer.Report report = waitForIssue(1);
        JSONObject issue = report.body.getJSONObject("issue");
        assertEquals("Checkout is quick.", issue.getString("description"));
        assertEquals(4, issue.getInt("priority"));
        assertEquals(-1, issue.getInt("tracker"));
        assertEquals(1, report.files.size());
        assertTrue(report.files.containsKey(shot.getName()));
        assertEquals(text(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentIsShownAndDeletedAfterAsking() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        openFromPanel(R.id.post_issue);
        File shot = screenshot("PostIssueView", Color.GREEN);
        ((ViewGroup) window("PostIssueView").findViewById(R.id.attach_list)).getChildAt(0).findViewById(R.id.edit_btn).performClick();
        settle(600);
        View attachment = window("AttachView");
        assertNotNull(attachment);
        assertEquals(shot.getAbsolutePath(), ((AttachmentScrollViewer) attachment.findViewById(R.id.attach_list)).getSelectedPath());
        HubHost.png(attachment, "attachment");

        click("AttachView", R.id.delete_btn);
        assertEquals(text(R.string.delete_attach_confirm), alert());
        answer(R.id.no_btn);
        assertTrue(shot.exists());
        click("AttachView", R.id.delete_btn);
        alert();
        answer(R.id.ok_btn);
        settle(400);
        assertFalse(shot.exists());
        assertNull(window("AttachView"));
        assertEquals(View.VISIBLE, window("PostIssueView").findViewById(R.id.empty_attach).getVisibility());
        assertTrue(AttachmentHelper.getInstance().getFilePathes().isEmpty());

        // a file from elsewhere leaves the list and stays where it is
        File notes = chooseFile("notes.txt");
        ViewGroup list = (ViewGroup) window("PostIssueView").findViewById(R.id.attach_list);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(text(R.string.delete_attach_confirm), alert());
        answer(R.id.ok_btn);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, window("PostIssueView").findViewById(R.id.empty_attach).getVisibility());
        assertTrue(notes.exists());
        assertTrue(AttachmentHelper.getInstance().getFilePathes().isEmpty());
    }

    @Test
    public void attachmentPickedBeforeARotationStaysPicked() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        openFromPanel(R.id.post_issue);
        screenshot("PostIssueView", Color.GREEN);
        screenshot("PostIssueView", Color.BLUE);
        ((ViewGroup) window("PostIssueView").findViewById(R.id.attach_list)).getChildAt(0).findViewById(R.id.edit_btn).performClick();
        settle(600);
        AttachmentScrollViewer list = (AttachmentScrollViewer) window("AttachView").findViewById(R.id.attach_list);
        String first = list.getSelectedPath();
        list.setSelectedIndex(1 - AttachmentHelper.getInstance().getFilePathes().indexOf(first));
        String picked = list.getSelectedPath();
        assertFalse(picked.equals(first));

        ControllerManager.getInstance().orientationChanged();
        settle(600);
        assertEquals(picked, ((AttachmentScrollViewer) window("AttachView").findViewById(R.id.attach_list)).getSelectedPath());
    }

    @Test
    public void issueWithVideoSendsItsLastFrames() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        long now = System.currentTimeMillis();
        long[] times = {now - 200000, now - 2000, now - 1000};
        for (int i = 0; i < times.length; i++) {
            Screenshot frame = new Screenshot();
            frame.setPath(image(new File(app.getAppDir(), "frames/frame" + i + ".jpg"), Color.GRAY).getAbsolutePath());
            frame.setTimeStamp(times[i]);
            frame.setWidth(120);
            frame.setHeight(200);
            Parcel data = Parcel.obtain();
            data.writeString(HubHost.ISSUES_APP);
            data.writeParcelable(frame, 0);
            host.transact(TransactCode.VIDEO_RECORDED, data);
        }
        openFromPanel(R.id.post_issue);
        edit("PostIssueView", R.id.summary_layout, "Spinner never stops");
        edit("PostIssueView", R.id.description_layout, "See the video.");
        CheckBox video = (CheckBox) window("PostIssueView").findViewById(R.id.checkBoxSendVideo);
        assertTrue(video.isShown() && video.isChecked());
        click("PostIssueView", R.id.action_button);

        final HubServer.Report report = waitForIssue(1);
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return report.frames.size() >= 2;
            }
        }, 12000));
        settle(1000);
        assertEquals(2, report.frames.size());
        HubServer.Frame frame = report.frames.get(0);
        assertEquals("[120,200]", frame.size);
        assertTrue(frame.name.startsWith("frame"));
        assertFalse(new File(app.getAppDir(), "frames/frame2.jpg").exists());
    }

    @Test
    public void offlineIssueWaitsForTheNetworkAndTheServer() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        Context context = HubHost.context();
        host.setOnline(false);
        settle(300);

        openFromPanel(R.id.post_issue);
        edit("PostIssueView", R.id.summary_layout, "Offline report");
        edit("PostIssueView", R.id.description_layout, "Sent from the train.");
        click("PostIssueView", R.id.action_button);
        assertEquals(text(R.string.issue_saved), ShadowToast.getTextOfLatestToast());
        settle(4000);
        assertTrue(host.server.issues().isEmpty());
        final RequestDAO requests = DatabaseHelperFactory.getHelper().getRequestDAO();
        assertEquals("post_issue", requests.queryForAll().get(0).getMethod());

        // the network is back, the server is not
        String url = host.server.url();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_ut_server", "http://127.0.0.1:9/").commit();
        host.setOnline(true);
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetworkStateChecker.getInstance().isServerDisabled();
            }
        }, 8000));
        settle(5000);
        assertTrue(host.server.issues().isEmpty());
        assertEquals(1, requests.queryForAll().size());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_ut_server", url).commit();
        assertEquals("Offline report", waitForIssue(1).body.getJSONObject("issue").getString("subject"));
        assertFalse(NetworkStateChecker.getInstance().isServerDisabled());
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return requests.queryForAll().isEmpty();
            }
        }, 3000));
    }

    @Test
    public void emptyFieldsAndMissingChoicesWarnAndSendNothing() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        // the project names no default type or priority
        Storage storage = StorageManager.getInstance().getStorage(HubHost.ISSUES_APP);
        for (List<IssueOption> options : Arrays.asList(storage.getIssueTypes(), storage.getIssuePriorities())) {
            for (int i = 0; i < options.size(); i++) {
                IssueOption option = options.get(i);
                options.set(i, new IssueOption(option.getId(), option.getTitle(), option.getIcon(), false));
            }
        }
        openFromPanel(R.id.post_issue);
        assertEquals(text(R.string.warn_sum_descr), send());
        edit("PostIssueView", R.id.summary_layout, "Crash on start");
        assertEquals(text(R.string.warn_description), send());
        edit("PostIssueView", R.id.description_layout, "It closes at once.");
        edit("PostIssueView", R.id.summary_layout, " ");
        assertEquals(text(R.string.warn_summary), send());
        edit("PostIssueView", R.id.summary_layout, "Crash on start");
        assertEquals(text(R.string.type_not_chosen), send());
        select(R.id.type_selector, 1);
        assertEquals(text(R.string.severity_not_chosen), send());
        settle(3500);
        assertTrue(host.server.issues().isEmpty());
        assertTrue(DatabaseHelperFactory.getHelper().getRequestDAO().queryForAll().isEmpty());
    }

    private static String send() throws Exception {
        click("PostIssueView", R.id.action_button);
        String message = alert();
        answer(R.id.ok_btn);
        return message;
    }

    @Test
    public void attachmentsAreLimitedAndSentUnderTheirOwnNames() throws Exception {
        start(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, 0);
        AttachmentHelper helper = AttachmentHelper.getInstance();
        for (int i = 0; i < 5; i++) {
            image(new File(attachDir(), (105 - i) + "_shot.jpg"), Color.BLACK);
        }
        assertFalse(AttachmentHelper.canAddScreenshot());
        assertTrue(helper.deleteAttachment(attachDir() + "103_shot.jpg"));
        assertTrue(AttachmentHelper.canAddScreenshot());
        List<String> pending = new ArrayList<String>(helper.getFilePathes());
        Collections.sort(pending, AttachmentHelper.getPathComparator());
        assertEquals(Arrays.asList(attachDir() + "101_shot.jpg", attachDir() + "102_shot.jpg",
                attachDir() + "104_shot.jpg", attachDir() + "105_shot.jpg"), pending);

        List<String> grouped = helper.prepareAttachmentsForDB();
        assertEquals(4, grouped.size());
        assertTrue(helper.getFilePathes().isEmpty());
        AttachmentHelper.loadPathsOfSavedScreenShots();
        assertTrue(helper.getFilePathes().isEmpty());
        List<AttachmentPair> pairs = helper.getAttachmentPairs(grouped);
        for (int i = 0; i < grouped.size(); i++) {
            assertTrue(grouped.get(i).contains(AttachmentHelper.GROUP_POSTFIX));
            assertEquals(new File(grouped.get(i)).getName().split(AttachmentHelper.GROUP_POSTFIX)[0], pairs.get(i).getName());
            assertArrayEquals(Files.readAllBytes(new File(grouped.get(i)).toPath()),
                    Base64.decode(pairs.get(i).getContent(), Base64.DEFAULT));
        }
        AttachmentHelper.clearAttachments(Arrays.asList("101_shot.jpg"));
        assertEquals(3, new File(attachDir()).list().length);
    }
}
