/*
 * Undo entry for a crop that keeps the bitmaps from before and after the crop, together with the
 * command history of each image. undoCrop shows the old bitmap, saves the redo commands and
 * restores the undo commands from before the crop. redoCrop does the reverse. execute draws
 * nothing, so replaying strokes never touches the crop itself.
 */
package com.sysabex.service.utils.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sysabex.service.utils.ICommand;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.views.ResizableImageView;

import java.util.LinkedList;

public class CropCommand implements ICommand {

    private ResizableImageView imageView;
    private Bitmap beforeCrop;
    private Bitmap afterCrop;
    private LinkedList<ICommand> beforeCropCommands;
    private LinkedList<ICommand> afterCropCommands;

    public void undoCrop() {
	if (imageView != null) {
	    imageView.setImageBitmap(beforeCrop);
	    imageView.resizeToFit();

	    // The redo commands are saved before the old undo list is put back, so a later redoCrop
	    // can restore them.
	    afterCropCommands = UndoRedoManager.instance().removeRedoCommands();
	    UndoRedoManager.instance().setUndoCommands(beforeCropCommands);
	}
    }

    public void redoCrop() {
	if (imageView != null) {
	    imageView.setImageBitmap(afterCrop);
	    imageView.resizeToFit();

	    beforeCropCommands = UndoRedoManager.instance().removeUndoCommands();
	    UndoRedoManager.instance().setRedoCommands(afterCropCommands);
	}
    }

    public CropCommand(ResizableImageView _imageView, Bitmap _beforeCrop, Bitmap _afterCrop) {
	imageView = _imageView;
	beforeCrop = _beforeCrop;
	afterCrop = _afterCrop;

	// The constructor takes the undo list as it stood when the crop was made, which is the history
	// undoCrop brings back.
	beforeCropCommands = UndoRedoManager.instance().removeUndoCommands();
    }

    @Override
    public void execute(Canvas c) {

    }

}
