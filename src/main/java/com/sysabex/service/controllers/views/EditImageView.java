/*
 * A full-screen image editor for the attachment named by the "path" parameter. onCreate loads the
 * bitmap and, only if that succeeds, binds the top controls, the tool bar and a five-colour bar,
 * then shows the image. Picking a tool enters painting mode, which is recorded in the shared
 * UndoRedoManager and turns Save and Exit into Done and Cancel. Done commits the tool's work (for
 * crop, it also replaces the bitmap) and Cancel discards it; both return to the tool bar. Save,
 * outside painting mode, writes the rendered image over the file and closes.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysabex.common.utils.api.ApiHelper;
import com.sysabex.service.R;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.BitmapLoader;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.utils.Utils;
import com.sysabex.service.utils.paint.ArrowPainter;
import com.sysabex.service.utils.paint.CropPainter;
import com.sysabex.service.utils.paint.ImageEditor;
import com.sysabex.service.utils.paint.LinearPainter;
import com.sysabex.service.utils.paint.MarkerPainter;
import com.sysabex.service.utils.paint.TextPainter;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.views.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

public class EditImageView extends AbstractView implements UndoRedoManager.OnUndoRedoListener, View.OnClickListener {

    // ----------------------------------------
    //  Variables
    // ----------------------------------------

    private String mFilePath = "";

    /**
     * mBackupBitmap keeps the bitmap returned by the loader; mBitmap is what is displayed and
     * saved, and it is replaced by crop results and by the rendered image on save.
     */
    private Bitmap mBackupBitmap;
    private Bitmap mBitmap;

    private ResizableImageView mImageView;

    private ImageView controlsTitle;

    private Button btnCancel;
    private Button btnSave;
    private Button btnUndo;
    private Button btnRedo;

    private ImageButton btnCrop;
    private ImageButton btnPencil;
    private ImageButton btnMarker;
    private ImageButton btnText;
    private ImageButton btnArrow;

    private LinearLayout paintersBar;

    // Colors panel
    private List<Integer> colors;
    private LinearLayout colorsBar;
    private List<ImageButton> colorButtons;
    /**
     * View ids for the generated colour buttons, in the same order as the colours added in
     * initColors; only the red id is checked later, to preselect it.
     */
    private static final int COLOR_BAR_ID_RED = 1701;
    private static final int COLOR_BAR_ID_GREEN = 1702;
    private static final int COLOR_BAR_ID_BLUE = 1703;
    private static final int COLOR_BAR_ID_ORANGE = 1704;
    private static final int COLOR_BAR_ID_MAGENTA = 1705;
    /**
     * The colour button currently marked as selected; the click handler compares against it so
     * that a repeat tap is ignored.
     */
    private View selectedColorButton;

    // ----------------------------------------
    //  Constructor
    // ----------------------------------------

    public EditImageView(Context context, Bundle data) {
        super(context, data);
    }

    // ----------------------------------------
    //  IControllerView Methods
    // ----------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflate(getContext(), R.layout.edit_image, this);

        // The undo/redo history is a shared singleton, so it is cleared before any editing starts;
        // otherwise steps from an earlier edit could still be undone here.
        UndoRedoManager.instance().clear();

        if (getParams() != null) {
            mFilePath = getParams().getString("path");
        }

        // On failure, loadBitmap shows an error and closes, leaving mBitmap null, so none of the
        // controls below are bound.
        loadBitmap();

        if (mBitmap != null) {
            mImageView = (ResizableImageView) findViewById(R.id.editing_img);

            initControls();
            initPainters();
            initColors();

            setup();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
    }

    @Override
    public void onDestroy() {
    }

    // ----------------------------------------
    //  OnUndoRedoListener Methods
    // ----------------------------------------

    @Override
    public void onStateChanged(boolean canUndo, boolean canRedo) {
        // Called by UndoRedoManager when the history changes and once from initControls; enabled
        // buttons get white text and disabled ones grey.
        btnRedo.setEnabled(canRedo);
        btnUndo.setEnabled(canUndo);

        if(canRedo)
            btnRedo.setTextColor(Color.WHITE);

        else
            btnRedo.setTextColor(getResources().getColor(R.color.text_grey_normal));

        if(canUndo)
            btnUndo.setTextColor(Color.WHITE);

        else
            btnUndo.setTextColor(getResources().getColor(R.color.text_grey_normal));
    }

    // ----------------------------------------
    //  OnClickListener Methods
    // ----------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_image_cancel) {
            // While a tool is active, Cancel discards that tool's work; otherwise it leaves the
            // editor.
            if(UndoRedoManager.instance().isPaintingModeOn()) {
                onCancel();

            } else {
                onBackPressed();
            }

        } else if (id == R.id.edit_image_undo) {
            onUndo();
        } else if (id == R.id.edit_image_redo) {
            onRedo();

        } else if (id == R.id.edit_image_save) {
            if(UndoRedoManager.instance().isPaintingModeOn()) {
                onDone();

            } else {
                // Outside painting mode the saved image is the view's drawing cache, the rendered
                // result with all strokes, not the last loaded bitmap. setup enables that cache; a
                // copy is kept, because onSave destroys the cache and recycles its bitmap.
                mBitmap = Bitmap.createBitmap(mImageView.getDrawingCache());
                onSave();
            }

        } else if (id == R.id.edit_image_pencil || id == R.id.edit_image_marker || id == R.id.edit_image_text
                || id == R.id.edit_image_arrow || id == R.id.edit_image_crop) {
            // All five tool buttons share onPainterChange, which branches on the id again.
            onPainterChange(view.getId());
        }
    }

    @Override
    protected void onBackPressed() {
        onClose();
    }

    // ----------------------------------------
    //  Utility Methods
    // ----------------------------------------

    private void onPainterChange(int id) {
        // Puts the top bar into painting mode: Save becomes Done without its icon, and Exit
        // becomes Cancel. hideColorsShowPainters reverses each of these changes.
        UndoRedoManager.instance().setIsPaintingModeOn(true);

        btnSave.setText(getResourceString(R.string.done));
        btnSave.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        btnCancel.setText(getResourceString(R.string.cancel));

        paintersBar.setVisibility(View.GONE);

        ImageEditor.Painter painter = null;
        BitmapDrawable title = null;

        if (id == R.id.edit_image_pencil) {
            painter = new LinearPainter();

            colorsBar.setVisibility(View.VISIBLE);

            title = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.edit_pencil));

        } else if (id == R.id.edit_image_marker) {
            painter = new MarkerPainter();

            colorsBar.setVisibility(View.VISIBLE);

            title = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.edit_marker));

        } else if (id == R.id.edit_image_text) {
            painter = new TextPainter();

            colorsBar.setVisibility(View.VISIBLE);

            // Text and crop hide undo and redo while they are active; hideColorsShowPainters shows
            // them again.
            btnUndo.setVisibility(View.GONE);
            btnRedo.setVisibility(View.GONE);

            title = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.edit_text));

        } else if (id == R.id.edit_image_arrow) {
            painter = new ArrowPainter();

            colorsBar.setVisibility(View.VISIBLE);

            title = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.edit_arrow));

        } else if (id == R.id.edit_image_crop) {
            painter = new CropPainter();

            // Crop is the only tool that does not show the colour bar.
            paintersBar.setVisibility(View.GONE);

            btnUndo.setVisibility(View.GONE);
            btnRedo.setVisibility(View.GONE);

            title = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.edit_crop));
        }

        if (title != null) {
            // SRC_ATOP tints every opaque pixel of the tool icon with the title colour and keeps
            // its transparent areas.
            ColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.edit_bars_title), PorterDuff.Mode.SRC_ATOP);
            title.setColorFilter(filter);
            controlsTitle.setImageDrawable(title);
        }

        // For an unrecognised id, painter stays null, which clears the image view's painter and
        // skips prepare.
        mImageView.setPainter(painter);

        if (painter != null)
            painter.prepare(mImageView);
    }

    private void loadBitmap() {
        boolean hasImage = false;
        Bitmap image = null;

        // Both an empty path and a null result from BitmapLoader count as a failed load.
        if (!TextUtils.isEmpty(mFilePath)) {
            image = BitmapLoader.getBitmap(mFilePath);
            hasImage = image != null;
        }

        if (!hasImage) {
            Resources resources = getResources();
            String btnName = resources.getString(R.string.ok);

            DialogUtils.showAlertDialog(getResourceString(R.string.incorrect_image), btnName, null);

            onBackPressed();

        } else {
            // mBitmap is built from the loaded image with Bitmap.createBitmap, and the loader's
            // reference is kept separately in mBackupBitmap.
            mBitmap = Bitmap.createBitmap(image);
            mBackupBitmap = image;
        }
    }

    public void onUndo() {
        UndoRedoManager.instance().undo();
        // invalidate redraws the image so that the undone or redone step shows at once.
        mImageView.invalidate();
    }

    public void onRedo() {
        UndoRedoManager.instance().redo();
        mImageView.invalidate();
    }

    public void onDone() {
        hideColorsShowPainters();

        // The active painter is finished before UndoRedoManager.doneToolPainting is called and
        // painting mode is switched off.
        if (mImageView.getPainter() != null)
            mImageView.getPainter().done();

        UndoRedoManager.instance().doneToolPainting();
        UndoRedoManager.instance().setIsPaintingModeOn(false);

        // For crop, the cropped result becomes the new base bitmap; the old drawing cache is
        // destroyed, and setup rebinds and refits the image. A null crop result leaves the image
        // unchanged.
        if (mImageView.getPainter() instanceof CropPainter) {
            Bitmap cropedBitmap = ((CropPainter) mImageView.getPainter()).getCropedBitmap();
            if (cropedBitmap != null) {
                mBitmap = Bitmap.createBitmap(cropedBitmap);
                mImageView.destroyDrawingCache();
                setup();
            }
        }
    }

    private void setup() {
        mImageView.setImageBitmap(mBitmap);
        // The drawing cache enabled here is what the Save branch of onClick reads to get the
        // rendered image.
        mImageView.setDrawingCacheEnabled(true);
        mImageView.setFocusable(true);

        ViewTreeObserver vto = mImageView.getViewTreeObserver();
        if (vto != null) {
            // resizeToFit runs after the next layout pass, when the view has its size, and the
            // listener removes itself so that later layouts don't refit the image.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mImageView.resizeToFit();
                    ApiHelper.getInstance().removeOnGlobalLayoutListener(mImageView, this);
                }
            });
        }
    }

    public void onCancel() {
        hideColorsShowPainters();
        // Cancel drops the tool's pending work, redraws without it, and destroys the painter
        // instead of finishing it as Done does.
        UndoRedoManager.instance().clearToolPainting();
        UndoRedoManager.instance().setIsPaintingModeOn(false);

        if (mImageView != null) {
            mImageView.invalidate();

            if (mImageView.getPainter() != null)
                mImageView.getPainter().destroy();
        }
    }

    public void onSave() {
        // The file on disk and BitmapLoader are both updated with mBitmap before the drawing cache
        // is destroyed and the view closes.
        AttachmentHelper.getInstance().overrideBitmap(mBitmap, mFilePath);

        BitmapLoader.updateBitmap(mFilePath, mBitmap);

        mImageView.destroyDrawingCache();

        onClose();
    }

    private void finishController() {
        UndoRedoManager.instance().clear();
        UndoRedoManager.instance().setIsPaintingModeOn(false);

        super.onBackPressed();
    }

    private void initControls() {
        btnCancel = (Button) findViewById(R.id.edit_image_cancel);
        btnSave = (Button) findViewById(R.id.edit_image_save);
        btnUndo = (Button) findViewById(R.id.edit_image_undo);
        btnRedo = (Button) findViewById(R.id.edit_image_redo);

        controlsTitle = (ImageView) findViewById(R.id.edit_image_title);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);

        Typeface font = Utils.getRobotoLight(getContext());
        // The typeface is applied only when Utils returns one; otherwise the buttons keep the font
        // from the layout.
        if (font != null) {
            btnCancel.setTypeface(Utils.getRobotoLight(getContext()));
            btnSave.setTypeface(Utils.getRobotoLight(getContext()));
        }

        btnUndo.setEnabled(false);
        btnRedo.setEnabled(false);

        // The buttons start grey and disabled, and addListener then keeps them in step with the
        // shared history.
        onStateChanged(false, false);

        UndoRedoManager.instance().addListener(this);
    }

    private void initPainters() {
        paintersBar = (LinearLayout) findViewById(R.id.edit_image_painters);

        btnPencil = (ImageButton) findViewById(R.id.edit_image_pencil);
        btnMarker = (ImageButton) findViewById(R.id.edit_image_marker);
        btnText = (ImageButton) findViewById(R.id.edit_image_text);
        btnArrow = (ImageButton) findViewById(R.id.edit_image_arrow);
        btnCrop = (ImageButton) findViewById(R.id.edit_image_crop);

        btnPencil.setOnClickListener(this);
        btnMarker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnArrow.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
    }

    private void initColors() {
        colorsBar = (LinearLayout) findViewById(R.id.edit_image_colors);

        // ids and colors are parallel arrays: the colour at index i gets ids[i].
        int[] ids = {COLOR_BAR_ID_RED, COLOR_BAR_ID_GREEN, COLOR_BAR_ID_BLUE, COLOR_BAR_ID_ORANGE, COLOR_BAR_ID_MAGENTA};

        colors = new ArrayList<Integer>(5);

        colors.add(getResources().getColor(R.color.painter_red));
        colors.add(getResources().getColor(R.color.painter_green));
        colors.add(getResources().getColor(R.color.painter_blue));
        colors.add(getResources().getColor(R.color.painter_orange));
        colors.add(getResources().getColor(R.color.painter_magenta));

        colorsBar.removeAllViews();
        colorButtons = new ArrayList<ImageButton>(colors.size());

        for (final Integer color : colors) {
            ImageButton colorButton = new ImageButton(getContext());

            // Button sizes are given in dp and converted to pixels for this screen: a 35 dp square
            // with 5 dp left and right margins.
            int colorBarImageSide = (int) Utils.convertDpToPixel(35, colorsBar.getContext());
            int colorBarImageMargin = (int) Utils.convertDpToPixel(5, colorsBar.getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorBarImageSide, colorBarImageSide);
            lp.setMargins(colorBarImageMargin, 0, colorBarImageMargin, 0);

            colorButton.setLayoutParams(lp);

            BitmapDrawable circle = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.color_circle));

            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            circle.setColorFilter(filter);

            colorButton.setImageDrawable(circle);
            ApiHelper.getInstance().setBackgroundDrawable(colorButton, getResources().getDrawable(R.drawable.colors_statelist));

            // The id is looked up by the colour's position in colors; indexOf returns the first
            // matching entry.
            colorButton.setId(ids[colors.indexOf(color)]);

            colorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A tap on the colour that is already selected does nothing; otherwise the
                    // highlight moves to the tapped button and the colour is applied.
                    if (!view.equals(selectedColorButton)) {
                        view.setSelected(true);
                        if (selectedColorButton != null)
                            selectedColorButton.setSelected(false);

                        selectedColorButton = view;
                        onColorChanged(color);
                    }
                }
            });

            colorsBar.addView(colorButton);

            // Red is preselected, and ImageEditor.currentColor starts as red to match it.
            if (colorButton.getId() == COLOR_BAR_ID_RED) {
                ImageEditor.currentColor = color;

                colorButton.setSelected(true);
                selectedColorButton = colorButton;
            }
        }
    }

    // ----------------------------------------
    //  Utility Methods
    // ----------------------------------------

    public void onColorChanged(int color) {
        // With no active tool, a colour tap only moves the highlight; neither the painter nor
        // ImageEditor.currentColor changes.
        if (mImageView.getPainter() != null) {
            mImageView.getPainter().setColor(color);
            ImageEditor.currentColor = color;
        }
    }

    private void hideColorsShowPainters() {
        // Restores the non-painting layout: Save with its icon, Exit, undo and redo shown, no tool
        // icon, the tool bar visible and the colour bar hidden.
        UndoRedoManager.instance().setIsPaintingModeOn(false);

        btnSave.setText(getResourceString(R.string.save));
        btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_save, 0, 0, 0);

        btnCancel.setText(getResourceString(R.string.exit));

        btnUndo.setVisibility(View.VISIBLE);
        btnRedo.setVisibility(View.VISIBLE);

        controlsTitle.setImageDrawable(null);
        paintersBar.setVisibility(View.VISIBLE);
        colorsBar.setVisibility(View.GONE);
    }
}
