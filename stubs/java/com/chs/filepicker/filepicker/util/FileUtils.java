// Stand-in for the chs file-picker library (not served by any registry): only the members this app calls.
package com.chs.filepicker.filepicker.util;

import java.text.DecimalFormat;

public class FileUtils {
    /** 0 → "0 B", 1536 → "1.5 KB", 3145728 → "3 MB". */
    public static String getReadableFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
