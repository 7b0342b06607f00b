// Stand-in for the cjt2325 camera library (not served by any registry): only the members this app calls.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Writes the bitmap as a JPEG into dir (null: the "JCamera" folder of external storage) and
     * returns its path, or null when it cannot be written.
     */
    public static String saveBitmap(String dir, Bitmap b) {
        File folder = dir != null ? new File(dir) : new File(Environment.getExternalStorageDirectory(), "JCamera");
        folder.mkdirs();
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
