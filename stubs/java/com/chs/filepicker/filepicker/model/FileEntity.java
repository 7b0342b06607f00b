// Stand-in for the chs file-picker library (not served by any registry): only the members this app calls.
package com.chs.filepicker.filepicker.model;

import java.io.File;

public class FileEntity {
    private final String path;
    private final String size;

    public FileEntity(File file) {
        path = file.getAbsolutePath();
        size = String.valueOf(file.length());
    }

    public String getPath() {
        return path;
    }

    /** Size in bytes, as a decimal string. */
    public String getSize() {
        return size;
    }
}
