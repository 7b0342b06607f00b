package hk.ec.act.ecfile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

import java.io.File;
import java.util.Locale;

/**
 * File messages as FileBeans, and opening a local file with another app.
 */
public class FileType {

    /**
     * A one-to-one file message: the name is in msg and the byte count in voicetime.
     */
    public static FileBean dbMsgToFileBean(DbMsgUser dbMsgUser) {
        FileBean fileBean = new FileBean();
        fileBean.setFileName(dbMsgUser.getMsg());
        fileBean.setSize(dbMsgUser.getVoicetime());
        fileBean.setFileUrl(dbMsgUser.getSourceUrl());
        fileBean.setFileLocal(dbMsgUser.getLocalurl());
        return fileBean;
    }

    /**
     * A room file message: the name is in msg and the byte count in audiotime.
     */
    public static FileBean dbMsgRoomToFileBean(DbMsgRoom dbMsgRoom) {
        FileBean fileBean = new FileBean();
        fileBean.setFileName(dbMsgRoom.getMsg());
        fileBean.setSize(dbMsgRoom.getAudiotime());
        fileBean.setFileUrl(dbMsgRoom.getSourceUrl());
        fileBean.setFileLocal(dbMsgRoom.getLocalurl());
        return fileBean;
    }

    /**
     * Opens the file in an app the user picks, by the MIME type of its extension (any type when
     * unknown). From Android 7 on, the file is handed out through the app's FileProvider.
     */
    public static void openAndroidFile(Context context, String path) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            mime = "*/*";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(context, "hk.ec.sz.netinfo", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mime);
            Intent chooser = Intent.createChooser(intent, "用其他应用打开");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
