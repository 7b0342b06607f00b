package hk.ec.sz.netinfo.utils;

import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds by name extension, as message types: "image", "video", "audio", or "file" for
 * anything else.
 */
public class FileUtils {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac");

    /**
     * Takes a file name or path; only the text after the last '.' counts, in any case.
     */
    public static String getFileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (IMAGE.contains(ext)) {
            return "image";
        }
        if (VIDEO.contains(ext)) {
            return "video";
        }
        if (AUDIO.contains(ext)) {
            return "audio";
        }
        return "file";
    }

    /**
     * Shows the icon of the file's kind.
     */
    public static void setImageView(ImageView imageView, String fileName) {
        switch (getFileType(fileName)) {
            case "image":
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
                break;
            case "video":
                imageView.setImageResource(android.R.drawable.ic_media_play);
                break;
            case "audio":
                imageView.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
                break;
            default:
                imageView.setImageResource(android.R.drawable.ic_menu_agenda);
        }
    }
}
