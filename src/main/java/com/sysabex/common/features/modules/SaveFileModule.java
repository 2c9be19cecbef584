/*
 * Writes a bitmap as a PNG into a fixed directory and returns the new file's absolute path, or
 * null when saving fails.
 */
package com.sysabex.common.features.modules;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFileModule extends BaseVideoModule<String, Bitmap> {
    private final String DEFAULT_IMAGE_TYPE = ".png";
    private final File mDefaultDir;

    public SaveFileModule(@NonNull File defaultDir) {
        mDefaultDir = defaultDir;
    }

    @Override
    public String doAction(Bitmap bitmap) {
        String result = null;
        try {
            // The name is the current time in milliseconds plus ".png", e.g. "<millis>.png", so
            // files in the directory sort by save time.
            File imageFile = new File(mDefaultDir, String.valueOf(System.currentTimeMillis()).concat(DEFAULT_IMAGE_TYPE));
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            boolean saved = false;
            try {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even when compress throws; a file that
                // compress did not report as written is then removed.
                fileOutputStream.close();
                if (!saved) {
                    imageFile.delete();
                }
            }
            if (saved) {
                result = imageFile.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }
}
