/*
 * Saves chat message content on the device: text goes to the system clipboard, and image, GIF,
 * video and file messages are downloaded for both room messages (DbMsgRoom) and user messages
 * (DbMsgUser). msgSave picks a download method from the message type and, for images, from whether
 * the source URL ends in ".gif". Each download method names its target through getFileName and
 * reuses a file already on disk. Otherwise it creates an empty placeholder and enqueues an
 * asynchronous MyOkHttp download. When the download finishes, the callback writes the local path
 * back onto the message and persists it. Image and video downloads also send a media-scan
 * broadcast, and a failed download deletes the placeholder.
 */
package hk.ec.common.popchoose;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.File;
import java.io.IOException;

public class PopUtils {

    /**
     * Takes the clipboard service from the application context in Qapp.application, so no activity
     * is needed. The clip is labelled "message" and replaces whatever the primary clip held.
     */
    public static void msgCopy(String msg) {
        ClipboardManager cm = (ClipboardManager) Qapp.application.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("message", msg));
    }

    /**
     * Only the types "image", "video" and "file" cause a download; any other type returns without
     * doing anything. getMsgType must not be null, and for images getSourceUrl must not be null,
     * or the equals/endsWith call throws.
     */
    public static void msgSave(DbMsgRoom dbMsgRoom) {
        if (dbMsgRoom.getMsgType().equals("image")) {
            if (!dbMsgRoom.getSourceUrl().endsWith(".gif")) {
                downImgFile(dbMsgRoom);
            } else {
                downGifFile(dbMsgRoom);
            }

        } else if (dbMsgRoom.getMsgType().equals("video")) {
            downVideoFile(dbMsgRoom);
        } else if (dbMsgRoom.getMsgType().equals("file")) {
            downFile(dbMsgRoom);
        }
    }

    /**
     * Same routing as the DbMsgRoom overload, but each branch reaches the DbMsgUser variant, which
     * persists through DbMsgUser.upDbmsgUser.
     */
    public static void msgSave(DbMsgUser dbMsgRoom) {
        if (dbMsgRoom.getMsgType().equals("image")) {
            if (!dbMsgRoom.getSourceUrl().endsWith(".gif")) {
                downImgFile(dbMsgRoom);
            } else {
                downGifFile(dbMsgRoom);
            }

        } else if (dbMsgRoom.getMsgType().equals("video")) {
            downVideoFile(dbMsgRoom);
        } else if (dbMsgRoom.getMsgType().equals("file")) {
            downFile(dbMsgRoom);
        }
    }

    /**
     * Stores the result in localurl. Any existing file counts as already downloaded, even an empty
     * one, because no length check is made here. In that case the path is recorded and persisted
     * at once and no network call is made.
     */
    public static void downFile(DbMsgUser dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("v", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists()) {
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgUser.upDbmsgUser(dbMsgRoom);
            return;
        }
        // Creates the empty placeholder at the target path. An IOException is only printed, and
        // the download is still enqueued.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // enqueue returns at once, so this method returns before the file has content. The
        // callbacks below run later and use the captured message object and the captured target
        // file.
        MyOkHttp.getInstance().download()
                .filePath(file.getAbsolutePath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        Nlog.show("下载完成路径:" + file.getAbsolutePath());
                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgUser.upDbmsgUser(dbMsgRoom);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        // Removing the placeholder keeps the exists() check above from treating a
                        // failed download as finished on the next call.
                        file.delete();
                    }
                });
    }

    /**
     * Like downFile for DbMsgUser, but the path goes into localVideo. After a fresh download the
     * file is also passed to saveImageToGallery. The early-return path for an existing file skips
     * that broadcast.
     */
    public static void downVideoFile(DbMsgUser dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("v", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists()) {
            dbMsgRoom.setLocalVideo(file.getAbsolutePath());
            DbMsgUser.upDbmsgUser(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyOkHttp.getInstance().download()
                .filePath(file.getAbsolutePath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        Nlog.show("下载完成路径:" + file.getAbsolutePath());
                        dbMsgRoom.setLocalVideo(downloadFile.getAbsolutePath());
                        DbMsgUser.upDbmsgUser(dbMsgRoom);
                        saveImageToGallery(downloadFile);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }


    /**
     * Room-message counterpart of the DbMsgUser video download: the same naming, reuse and failure
     * handling, with persistence through DbMsgRoom.upDbMsgRoom.
     */
    public static void downVideoFile(DbMsgRoom dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("v", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists()) {
            dbMsgRoom.setLocalVideo(file.getAbsolutePath());
            DbMsgRoom.upDbMsgRoom(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyOkHttp.getInstance().download()
                .filePath(file.getAbsolutePath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        dbMsgRoom.setLocalVideo(downloadFile.getAbsolutePath());
                        DbMsgRoom.upDbMsgRoom(dbMsgRoom);
                        saveImageToGallery(downloadFile);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }


    public static String getFileName(String strffix, String value, String md5) {

        // With no source value there is no extension to copy, so the name is just the prefix plus
        // a timestamp, for example "v1700000000000".
        if (value == null) {
            return strffix + System.currentTimeMillis();
        }
        // The extension is everything from the last '.' in the whole value to its end, dot
        // included.
        if (value.contains(".")) {
            int p = value.lastIndexOf(".");
            if (md5 == null) {
                return strffix + System.currentTimeMillis() + value.substring(p);
            }
            return strffix + md5 + value.substring(p);
        } else {
            if (md5 == null) {
                return strffix + System.currentTimeMillis();
            }
            return strffix + md5;
        }
    }

    /**
     * File-message download for room messages using prefix "f". The local path is kept in
     * localurl, and no media scan is sent.
     */
    public static void downFile(DbMsgRoom dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("f", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists()) {
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgRoom.upDbMsgRoom(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyOkHttp.getInstance().download()
                .filePath(file.getAbsolutePath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {

                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgRoom.upDbMsgRoom(dbMsgRoom);

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }

    /**
     * GIFs go to the separate directory returned by getQappGifFilePathFile. A GIF is reused only
     * when the existing file is non-empty. No media scan is sent for GIFs.
     */
    private static void downGifFile(final DbMsgUser dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappGifFilePathFile(), getFileName("f", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        // The length check means an empty placeholder left by an earlier attempt is downloaded
        // again instead of being recorded as saved.
        if (file.exists() && file.length() > 0) {
            T.show("保存成功");
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgUser.upDbmsgUser(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyOkHttp.getInstance().download()
                .filePath(file.getPath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        // On success the callback logs the downloaded path, calls T.show, and
                        // records and persists localurl.
                        Nlog.show("下载完成路径:" + downloadFile.getAbsolutePath());
                        T.show("保存成功");
                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgUser.upDbmsgUser(dbMsgRoom);

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }

    /**
     * Room-message counterpart of the DbMsgUser GIF download: the same directory, non-empty check
     * and callbacks, persisted through DbMsgRoom.upDbMsgRoom.
     */
    private static void downGifFile(final DbMsgRoom dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappGifFilePathFile(), getFileName("f", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists() && file.length() > 0) {
            T.show("保存成功");
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgRoom.upDbMsgRoom(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyOkHttp.getInstance().download()
                .filePath(file.getPath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        Nlog.show("下载完成路径:" + downloadFile.getAbsolutePath());
                        T.show("保存成功");
                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgRoom.upDbMsgRoom(dbMsgRoom);

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }


    public static void saveImageToGallery(File fileName) {

        Uri uri = Uri.fromFile(fileName);
        BaseStack.newIntance().currentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Non-GIF images are saved in the general app file directory with prefix "f". Reuse requires a
     * non-empty existing file and records the path without a media scan. A fresh download records
     * localurl, persists it and then triggers the media scan.
     */
    public static void downImgFile(DbMsgRoom dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("f", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists() && file.length() > 0) {
            T.show("保存成功");
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgRoom.upDbMsgRoom(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyOkHttp.getInstance().download()
                .filePath(file.getPath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        Nlog.show("下载完成路径:" + downloadFile.getAbsolutePath());
                        T.show("保存成功");
                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgRoom.upDbMsgRoom(dbMsgRoom);
                        saveImageToGallery(downloadFile);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }

    /**
     * User-message version of the image download: the same naming, non-empty reuse check and scan
     * on completion, persisted through DbMsgUser.upDbmsgUser.
     */
    public static void downImgFile(DbMsgUser dbMsgRoom) {
        final File file = new File(Qapp.qapp.getQappFilePathFile(), getFileName("f", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
        if (file.exists() && file.length() > 0) {
            T.show("保存成功");
            dbMsgRoom.setLocalurl(file.getAbsolutePath());
            DbMsgUser.upDbmsgUser(dbMsgRoom);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyOkHttp.getInstance().download()
                .filePath(file.getPath())
                .url(dbMsgRoom.getSourceUrl())
                .enqueue(new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        Nlog.show("下载完成路径:" + downloadFile.getAbsolutePath());
                        T.show("保存成功");
                        dbMsgRoom.setLocalurl(downloadFile.getAbsolutePath());
                        DbMsgUser.upDbmsgUser(dbMsgRoom);
                        saveImageToGallery(downloadFile);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        file.delete();
                    }
                });
    }
}
