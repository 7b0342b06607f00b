/*
 * Video and image file helpers. One pulls a thumbnail from a video file through
 * MediaMetadataRetriever, reached by reflection; others write bitmaps as JPEG files into one
 * folder under external storage, reserve a unique file there, or decode a local file into a
 * Bitmap. saveThumbnailAndGet chains thumbnail extraction and saveBitmap, naming the JPEG after
 * the video. Both bitmap writers recycle the bitmap they are given, so callers must not draw it
 * afterwards.
 */
package hk.ec.media.emoij.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoUtils {
    /**
     * 获取视频缩略图
     *
     * @param videoPath
     * @return
     */
    public static Bitmap createVideoThumbnail(String videoPath) {

        Class<?> clazz = null;
        Object instance = null;
        try {
            // The retriever class, its constructor and its methods are all reached by name, so a
            // missing class or method surfaces as a checked reflection exception caught below.
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", String.class);
            // Exceptions thrown inside setDataSource or the frame methods arrive wrapped in
            // InvocationTargetException.
            method.invoke(instance, videoPath);

            // API 9及以下调用captureFrame，否则先取内嵌图片，再调用getFrameAtTime
            if (Build.VERSION.SDK_INT <= 9) {
                return (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
            } else {
                byte[] embedPic = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);

                // 如果embedPic不为空
                if (embedPic != null) {
                    // An embedded picture that cannot be decoded yields null here, and the method
                    // falls back to a frame taken from the video.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(embedPic, 0, embedPic.length);

                    // 如果方法返回不为空，直接返回
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                return (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
            }

        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } catch (InstantiationException e) {
            // Reflection failures are logged, while IllegalArgumentException and other runtime
            // exceptions are dropped without logging; every failure ends by returning null.
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (InvocationTargetException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (IllegalAccessException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } finally {
            // This finally block runs even after a return above, so the retriever is released once
            // the thumbnail is taken; any error during release is ignored.
            try {
                if (instance != null) {
                    clazz.getMethod("release").invoke(instance);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    //将图片保存到录制文件夹
    public static String saveBitmap(Bitmap bm, String picName) {
        Log.e("Utils", "保存图片");

        File vecordDir = createRecordDir();
        File f = new File(vecordDir.getAbsolutePath(), picName);
        // A file with the same name is deleted first, so the new JPEG at quality 90 replaces it.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            Log.i("Utils", "已经保存");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The bitmap is recycled even when writing failed, and the path is returned either way, so
        // a returned path does not show that the file was written.
        if(bm!=null){
            bm.recycle();
        }

        return f.getAbsolutePath();

    }

    /**
     * 创建录制文件夹
     *
     * @return
     */
    public static File createRecordDir() {
        // The folder sits under the external storage root and is created with any missing parents
        // on first use.
        File sampleDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                "QE_chat/video/");
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        return sampleDir;
    }


    public static String saveThumbnailAndGet(String mVideoPath) {
        String mImgPath = null;
//        获取视频的缩略图
        Log.e("FirstActivity","path:"+mVideoPath);
        Bitmap bitmap = VideoUtils.createVideoThumbnail(mVideoPath);
        android.graphics.drawable.Drawable drawable = new BitmapDrawable(bitmap);
//       去掉末尾的扩展名（如.mp4）
        mVideoPath = mVideoPath.substring(0, mVideoPath.length() - 4);
        // Returns null, and writes nothing, when no thumbnail was obtained.
        if (bitmap != null) {
//            获取到与视频名字一样的图片名字
            String imgName = mVideoPath.substring(mVideoPath.lastIndexOf(File.separator) + 1) + ".jpg";
            Log.e("VideoUtils", "imgName:" + imgName);
//            保存图片，传入的是视频缩略图，和最终保存的图片名字
            mImgPath = VideoUtils.saveBitmap(bitmap, imgName);
        }

        return mImgPath;

    }

    public static String saveFile(Bitmap bm) {
        File vecordDir = createRecordDir();
        String filePath = "";
        try {
            // createTempFile gives a new unique name of the form recording<digits>.jpg; an
            // IOException leaves the empty string as the result.
            File mRecordFile = File.createTempFile("recording", ".jpg", vecordDir);
            Log.i("TAG", mRecordFile.getAbsolutePath());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mRecordFile));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            filePath = mRecordFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bm!=null){
            bm.recycle();
        }
        return filePath;
    }

    public static String getImgPath() {
        File vecordDir = createRecordDir();
        String filePath = "";
        try {
            // Only reserves an empty file and returns its path, or the empty string if creation
            // fails.
            File mRecordFile = File.createTempFile("recording", ".jpg", vecordDir);
            filePath = mRecordFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    public static Bitmap getLoacalBitmap(String url) throws FileNotFoundException {
            FileInputStream fis = new FileInputStream(url);
            try {
                // A missing file throws FileNotFoundException from the constructor above, and an
                // undecodable file returns null; the stream is closed either way.
                return BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
    }
}
