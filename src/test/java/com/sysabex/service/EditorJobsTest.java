package com.sysabex.service;

import static com.sysabex.HubHost.settle;
import static com.sysabex.HubHost.window;
import static com.sysabex.service.ReportJobsTest.click;
import static com.sysabex.service.ReportJobsTest.image;
import static com.sysabex.service.ReportJobsTest.openFromPanel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sysabex.HubHost;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.utils.ICommand;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.views.CropView;
import com.sysabex.service.views.ResizableImageView;
import com.sysabex.service.views.TextBarControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tester edits an attached screenshot: pencil, marker, text, arrow and crop, undo and redo,
 * save and exit (J18).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    private HubHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger goes down at (x, y), moves by (dx, dy) and lifts. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap pixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first and last rows where two pictures of the same size differ, or null. */
    private static int[] changedRows(Bitmap before, Bitmap after) {
        int[] rows = null;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    rows = rows == null ? new int[] {y, y} : new int[] {rows[0], y};
                    break;
                }
            }
        }
        return rows;
    }

    /** The tester reports an issue with a white screenshot and opens it in the editor. */
    private File openEditor() throws Exception {
        host = HubHost.start(true);
        host.signIn("tina@example.com", "tina-pass");
        host.bindService();
        host.registerAndWait(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget), 0);
        openFromPanel(R.id.post_issue);
        click("PostIssueView", R.id.take_screen);

        File shot = image(new File(UberService.instance().getAttachDirPath(), System.currentTimeMillis() + "_screen.jpg"), Color.WHITE);
        Parcel data = Parcel.obtain();
        data.writeString(shot.getAbsolutePath());
        host.transact(TransactCode.SCREENSHOT_SAVED, data);
        settle(500);
        editAttachment();
        return shot;
    }

    /** From the issue screen: the attachment, then its edit button. */
    private static void editAttachment() throws Exception {
        ((ViewGroup) window("PostIssueView").findViewById(R.id.attach_list)).getChildAt(0).findViewById(R.id.edit_btn).performClick();
        settle(600);
        click("AttachView", R.id.edit_btn);
    }

    @Test
    public void screenshotIsDrawnOnCroppedAndSavedOverItsFile() throws Exception {
        File shot = openEditor();
        byte[] original = Files.readAllBytes(shot.toPath());
        View editor = window("EditImageView");
        ResizableImageView image = (ResizableImageView) editor.findViewById(R.id.editing_img);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        assertEquals(200f / 120, (float) image.getHeight() / image.getWidth(), 0.01f);
        ViewGroup colours = (ViewGroup) editor.findViewById(R.id.edit_image_colors);

        // each tool draws from (30, y) to (90, y + 10): the pencil in the first colour, red, the marker
        // in green, the text in the colour last chosen, the arrow in blue
        int[] tools = {R.id.edit_image_pencil, R.id.edit_image_marker, R.id.edit_image_text, R.id.edit_image_arrow};
        int[] colour = {-1, 1, -1, 2};
        for (int i = 0; i < tools.length; i++) {
            Bitmap before = pixels(image);
            click("EditImageView", tools[i]);
            if (colour[i] >= 0) {
                colours.getChildAt(colour[i]).performClick();
            }
            int y = 40 + 80 * i;
            drag(editor, at[0] + 30, at[1] + y, 60, 10);
            settle(200);
            if (tools[i] == R.id.edit_image_text) {
                find(editor, EditText.class).setText("Bug");
            }
            click("EditImageView", R.id.edit_image_save);
            int[] rows = changedRows(before, pixels(image));
            assertNotNull("tool " + i, rows);
            assertTrue(rows[0] + "-" + rows[1], rows[0] >= y - 25 && rows[1] <= y + 25);
        }
        Bitmap drawn = pixels(image);
        assertEquals(HubHost.context().getResources().getColor(R.color.painter_red), drawn.getPixel(60, 45));
        int marker = drawn.getPixel(60, 125);
        assertTrue(Color.green(marker) > Color.red(marker) && Color.red(marker) < 0xFF);
        assertEquals(HubHost.context().getResources().getColor(R.color.painter_blue), drawn.getPixel(60, 285));

        click("EditImageView", R.id.edit_image_undo);
        int[] undone = changedRows(drawn, pixels(image));
        assertTrue(undone[0] >= 255 && undone[1] <= 305);
        click("EditImageView", R.id.edit_image_redo);
        assertNull(changedRows(drawn, pixels(image)));
        // a tap with the arrow records no step
        click("EditImageView", R.id.edit_image_arrow);
        touch(editor, MotionEvent.ACTION_DOWN, at[0] + 60, at[1] + 200);
        touch(editor, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 200);
        click("EditImageView", R.id.edit_image_save);
        assertEquals(4, UndoRedoManager.instance().getUndoCommands().size());

        // crop: the top left handle moves in by 20; the image becomes the crop area
        click("EditImageView", R.id.edit_image_crop);
        CropView crop = find(editor, CropView.class);
        drag(crop.getChildAt(1), 12, 12, 20, 20);
        Rect area = crop.getCropArea();
        HubHost.png(editor, "editor-crop");
        click("EditImageView", R.id.edit_image_save);
        assertNull(find(editor, CropView.class));
        Bitmap cropped = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(area.width() + "x" + area.height(), cropped.getWidth() + "x" + cropped.getHeight());
        assertTrue(image.getWidth() < drawn.getWidth());
        click("EditImageView", R.id.edit_image_undo);
        assertEquals(120, image.getDrawable().getIntrinsicWidth());
        assertEquals(4, UndoRedoManager.instance().getUndoCommands().size());
        click("EditImageView", R.id.edit_image_redo);
        assertEquals(cropped.getWidth(), image.getDrawable().getIntrinsicWidth());
        HubHost.png(editor, "editor");

        click("EditImageView", R.id.edit_image_save);
        assertNull(window("EditImageView"));
        Bitmap saved = BitmapFactory.decodeFile(shot.getAbsolutePath());
        assertFalse(Arrays.equals(original, Files.readAllBytes(shot.toPath())));
        assertEquals(image.getWidth() + "x" + image.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        click("AttachView", R.id.back_btn);
        ImageView thumb = (ImageView) ((ViewGroup) window("PostIssueView").findViewById(R.id.attach_list)).getChildAt(0).findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(saved.getWidth() + "x" + saved.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        // a stroke given up with cancel, then one kept and left with exit: the file stays as it was
        byte[] edited = Files.readAllBytes(shot.toPath());
        editAttachment();
        editor = window("EditImageView");
        image = (ResizableImageView) editor.findViewById(R.id.editing_img);
        image.getLocationOnScreen(at);
        Bitmap before = pixels(image);
        click("EditImageView", R.id.edit_image_pencil);
        drag(editor, at[0] + 30, at[1] + 40, 60, 10);
        click("EditImageView", R.id.edit_image_cancel);
        assertNull(changedRows(before, pixels(image)));
        click("EditImageView", R.id.edit_image_pencil);
        drag(editor, at[0] + 30, at[1] + 40, 60, 10);
        click("EditImageView", R.id.edit_image_save);
        click("EditImageView", R.id.edit_image_cancel);
        assertNull(window("EditImageView"));
        assertArrayEquals(edited, Files.readAllBytes(shot.toPath()));
    }

    private static class Step implements ICommand {
        public void execute(Canvas canvas) {
        }
    }

    @Test
    public void toolStepsStayApartUntilDoneAndUndoMovesThemToRedo() {
        UndoRedoManager manager = UndoRedoManager.instance();
        manager.clear();
        final List<String> states = new ArrayList<String>();
        UndoRedoManager.OnUndoRedoListener listener = new UndoRedoManager.OnUndoRedoListener() {
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                states.add(canUndo + "/" + canRedo);
            }
        };
        manager.addListener(listener);
        try {
            ICommand kept = new Step();
            manager.setIsPaintingModeOn(true);
            manager.pushCommand(kept);
            manager.pushCommand(new Step());
            manager.undo();
            assertEquals("true/true", states.get(states.size() - 1));
            assertEquals(1, manager.getToolUndoCommands().size());
            manager.doneToolPainting();
            manager.setIsPaintingModeOn(false);
            assertEquals(1, manager.getUndoCommands().size());
            assertEquals("true/false", states.get(states.size() - 1));

            // a tool given up leaves the saved steps alone
            manager.setIsPaintingModeOn(true);
            manager.pushCommand(new Step());
            manager.clearToolPainting();
            manager.setIsPaintingModeOn(false);
            assertEquals(1, manager.getUndoCommands().size());
            assertTrue(manager.getToolUndoCommands().isEmpty());

            manager.undo();
            assertEquals("false/true", states.get(states.size() - 1));
            assertTrue(manager.getUndoCommands().isEmpty());
            manager.undo();
            manager.redo();
            assertEquals(kept, manager.getUndoCommands().get(0));
            assertEquals("true/false", states.get(states.size() - 1));
        } finally {
            manager.removeListener(listener);
            manager.clear();
        }
    }

    @Test
    public void cropAreaStaysInsideItsLimitsAndKeepsAMinimumSize() {
        CropView crop = new CropView(RuntimeEnvironment.getApplication(), 300, 400);
        crop.setLimits(10, 20, 30, 40);
        crop.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 300, 400);
        // at density 1 the handles are 25 wide: the area starts a handle and a half inside the limits
        assertEquals(new Rect(47, 57, 233, 323), crop.getCropArea());

        View topLeft = crop.getChildAt(1);
        View bottomRight = crop.getChildAt(4);
        drag(topLeft, 0, 0, -50, -50);
        assertEquals(new Rect(47, 57, 233, 323), crop.getCropArea());
        drag(topLeft, 0, 0, -25, -25);
        assertEquals(new Rect(22, 32, 233, 323), crop.getCropArea());
        // closer than 51 between the paddings is refused
        drag(bottomRight, 0, 0, -200, 0);
        assertEquals(new Rect(22, 32, 233, 323), crop.getCropArea());
        drag(bottomRight, 0, 0, -150, 0);
        assertEquals(new Rect(22, 32, 83, 323), crop.getCropArea());

        // the whole area moves only while both sides stay inside their limits
        View body = crop.getChildAt(0);
        drag(body, 0, 0, 30, 0);
        assertEquals(new Rect(52, 32, 113, 323), crop.getCropArea());
        drag(body, 0, 0, 0, 100);
        assertEquals(new Rect(52, 32, 113, 323), crop.getCropArea());
        // an area read back is set again as it was
        crop.setCropArea(new Rect(47, 57, 233, 323));
        assertEquals(new Rect(47, 57, 233, 323), crop.getCropArea());
    }

    @Test
    public void textLandsUnderItsBarAndTheBarKeepsItsTurn() throws Exception {
        openEditor();
        View editor = window("EditImageView");
        ResizableImageView image = (ResizableImageView) editor.findViewById(R.id.editing_img);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        Bitmap before = pixels(image);
        click("EditImageView", R.id.edit_image_text);
        touch(editor, MotionEvent.ACTION_DOWN, at[0] + 60, at[1] + 100);
        touch(editor, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 100);
        settle(200);
        TextBarControl bar = find(editor, TextBarControl.class);
        find(bar, EditText.class).setText("Bug here");
        settle(200);
        float centre = bar.getCenterX();
        click("EditImageView", R.id.edit_image_save);
        Bitmap after = pixels(image);
        int left = after.getWidth(), right = 0;
        for (int x = 0; x < after.getWidth(); x++) {
            for (int y = 0; y < after.getHeight(); y++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    left = Math.min(left, x);
                    right = x;
                }
            }
        }
        assertEquals(centre, (left + right) / 2f, 4);

        // the dot turns the bar by 90 degrees; a second touch of the dot starts from there
        click("EditImageView", R.id.edit_image_text);
        touch(editor, MotionEvent.ACTION_DOWN, at[0] + 60, at[1] + 100);
        touch(editor, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 100);
        settle(200);
        bar = find(editor, TextBarControl.class);
        EditText text = find(bar, EditText.class);
        text.setText("Bug");
        int[] corner = new int[2];
        text.getLocationOnScreen(corner);
        drag(bar.getChildAt(1), corner[0] + 100, corner[1], -100, 100);
        assertEquals(90f, bar.getRotation(), 0f);
        drag(bar.getChildAt(1), corner[0], corner[1] + 100, 0, 0);
        assertEquals(90f, bar.getRotation(), 0f);
    }
}
