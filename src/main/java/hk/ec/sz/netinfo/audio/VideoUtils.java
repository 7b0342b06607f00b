/*
 * Turns video sources into bitmaps, files and durations. createVideoThumbnail grabs one frame
 * through MediaMetadataRetriever and shrinks it according to the thumbnail kind. writeFile saves
 * such a bitmap as a JPEG under XnetContants.fileDir and returns its path. getLocalVideoDuration
 * reads a file's duration metadata. Each method catches its own failures and returns null or 0
 * instead of throwing.
 */
package hk.ec.sz.netinfo.audio;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import hk.ec.net.XnetContants;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class VideoUtils {
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind1 = kind;
        try {
            // Network schemes go through the overload that takes a header map, here empty;
            // anything else is treated as a local path.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("widevine://")) {
                retriever.setDataSource(url, new Hashtable<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // A negative time lets the retriever choose the frame itself. Any failure above leaves
            // bitmap null, and the method then returns null.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        if (bitmap == null) return null;

        // MINI_KIND caps the longer side at 512 and keeps the aspect ratio: 1920x1080 gives scale
        // 512/1920, so 512x288. Frames already within 512 are kept as they are.
        if (kind1 == MediaStore.Images.Thumbnails.MINI_KIND) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind1 == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // MICRO_KIND center-crops to 96x96 and recycles the full frame; any other kind returns
            // the frame unscaled.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public static String writeFile(Bitmap bitmap) {
        // requestPermissions only shows the request; the write below goes ahead in this same call
        // whatever the answer.
        if (ActivityCompat.checkSelfPermission(BaseStack.newIntance().currentActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseStack.newIntance().currentActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 201);
        }
        if (bitmap == null) {
            return null;
        }
        // 以当前时间生成文件名
        String fileName = "ec" + UtilsTime.getSystemTime() + ".jpg";
        try {
            // fileDir is joined with no separator added, so it must already end with one.
            File file = new File(XnetContants.fileDir + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 以 jpg 格式写入文件
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getLocalVideoDuration(String videoPath) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                // The duration metadata is in milliseconds and integer division truncates it:
                // 90500 becomes 90 seconds. Missing metadata makes parseInt fail, and that, like
                // any other failure, yields 0.
                int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                return duration / 1000 ;
            } finally {
                mmr.release();
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
