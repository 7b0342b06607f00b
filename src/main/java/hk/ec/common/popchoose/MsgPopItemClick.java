/*
 * Handles clicks on the float menu of a one-to-one chat message. It matches the clicked label
 * against the array the menu was built with, then dispatches to copy, recall, forward, delete,
 * multi-select or save. Forwarding an image, video or file needs a local copy. When that copy is
 * missing, downResoure fetches it first, and the forward picker opens from the download callback
 * instead of right away. Delete and multi-select are announced through XChatReceiVer broadcasts,
 * and recall goes out through XConnServer.
 */
package hk.ec.common.popchoose;

import android.app.Activity;
import android.view.View;

import hk.ec.common.widgte.FloatMenu;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import java.io.File;
import java.io.IOException;

public class MsgPopItemClick implements FloatMenu.OnItemClickListener {

    /**
     * Must be the same array the menu was filled with, since onClick indexes it by the clicked
     * position.
     */
    String[] strings;
    DbMsgUser dbMsgUser;
    Activity activity;

    public MsgPopItemClick(DbMsgUser dbMsgUser, String[] strings, Activity activity) {
        this.strings = strings;
        this.activity = activity;
        this.dbMsgUser = dbMsgUser;
    }

    /**
     * Image and file messages check localurl, while video checks localVideo. Each missing-copy
     * case downloads and returns, so chooseUser is reached here only when no download is needed.
     */
    public void tranmit(Activity activity, DbMsgUser dbMsgUser) {
        if (dbMsgUser.getMsgType().equals("image")&&dbMsgUser.getLocalurl()==null) {
            downResoure(dbMsgUser);
            return;
        }
        if (dbMsgUser.getMsgType().equals("video") &&dbMsgUser.getLocalVideo() ==null) {
            downResoure(dbMsgUser);
            return;
        }
        if (dbMsgUser.getMsgType().equals("file")&&dbMsgUser.getLocalurl()==null) {
            downResoure(dbMsgUser);
            return;
        }
        DbMsgUser[] dbMsgUsers = new DbMsgUser[1];
        dbMsgUsers[0] = dbMsgUser;
        ActJump.chooseUser(activity, dbMsgUsers);
    }

    /**
     * A file message keeps the name taken from the path in msg; images and videos get a name built
     * from the current system time.
     */
    public void downResoure(DbMsgUser dbMsgUser) {
        String fileName = null;
        if (dbMsgUser.getMsgType().equals("image")) {
            fileName = "img" + UtilsTime.getSystemTime() + ".jpg";
        } else if (dbMsgUser.getMsgType().equals("video")) {
            fileName = "video" + UtilsTime.getSystemTime() + ".mp4";
        } else if (dbMsgUser.getMsgType().equals("file")) {
            fileName = new File(dbMsgUser.getMsg()).getName();
        }
        File file = new File(Qapp.qapp.getQappFilePathFile(), fileName);
        {
            Nlog.show("下载文件名路径:" + file.getAbsolutePath());

            // Collision renaming: if "img123.jpg" exists it tries "a0img123.jpg", then
            // "a1img123.jpg", and so on. Prefixes do not stack, because each try starts from the
            // original fileName.
            int k = 0;
            while (file.exists()) {
                file = new File(Qapp.qapp.getQappFilePathFile(), "a" + k + fileName);
                k++;
                Nlog.show("存在这个文件");
            }
            Nlog.show("下载文件名路径:" + file.getAbsolutePath());
        }
        try {
            // The empty file is created and its path is stored on the message before the download
            // starts; onFailure undoes both steps.
            file.createNewFile();
            String filepath = file.getPath();
            // A video is kept as localVideo and fetched from its source; url is its thumbnail.
            boolean video = dbMsgUser.getMsgType().equals("video");
            if (video) {
                dbMsgUser.setLocalVideo(filepath);
            } else {
                dbMsgUser.setLocalurl(filepath);
            }
            MyOkHttp.getInstance().download()
                    .filePath(filepath)
                    .url(video ? dbMsgUser.getSourceUrl() : dbMsgUser.getUrl())
                    .enqueue(new DownloadResponseHandler() {
                        @Override
                        public void onFinish(File downloadFile) {    //下载完成
                            // Stores the new local path keyed by msgId, then opens the picker from
                            // the activity current at that moment rather than the one held in the
                            // activity field.
                            SQLiteUtils.updateItem(dbMsgUser, "msgId", dbMsgUser.getMsgid());
                            DbMsgUser[] dbMsgUsers = new DbMsgUser[1];
                            dbMsgUsers[0] = dbMsgUser;
                            ActJump.chooseUser(BaseStack.newIntance().currentActivity(), dbMsgUsers);
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onFailure(String error_msg) {
                            // Clearing the path means a later forward attempt passes tranmit's
                            // null check again and starts a new download.
                            if (video) {
                                dbMsgUser.setLocalVideo(null);
                            } else {
                                dbMsgUser.setLocalurl(null);
                            }
                            new File(filepath).delete();
                            T.show("下载失败,无法转发");
                            //下载失败
                        }
                    });


        } catch (IOException e) {
            e.printStackTrace();
            T.show("下载失败,无法转发");
        }
    }

    @Override
    public void onClick(View v, int position) {
        if (strings[position].equals("复制")) {
            PopUtils.msgCopy(dbMsgUser.getMsg());
        } else if (strings[position].equals("撤回")) {
            recall(dbMsgUser);
        } else if (strings[position].equals("转发")) {
            tranmit(activity, dbMsgUser);
        } else if (strings[position].equals("删除")) {
            delMsg(dbMsgUser);
        } else if (strings[position].equals("多选")) {
            chooseMul();
        } else if (strings[position].equals("保存")) {
            PopUtils.msgSave(dbMsgUser);
        }
    }

    /**
     * Text messages get status -1 and all other types get 0. The same object is then turned into a
     * "recall" message with sendStatus 1 and sent through sendChatMsg.
     */
    public void recall(DbMsgUser dbMsgUser) {
        Nlog.show("正在撤回消息"+dbMsgUser.toString());
        if (dbMsgUser.getMsgType().equals("text")) {
            dbMsgUser.setMsgStatus(-1);
        } else {
            dbMsgUser.setMsgStatus(0);
        }
        dbMsgUser.setMsgType("recall");
        dbMsgUser.setSendStatus(1);
        XConnServer.getXConnServer().sendChatMsg(dbMsgUser);
    }


    /**
     * Removes the local row first, then tells the chat screen through "xchat.deldata.msgchat";
     * nothing here is sent to the server.
     */
    public void delMsg(DbMsgUser xMsg) {
        Nlog.show("正在删除");
        SQLiteUtils.deleteItem(xMsg, "msgid", xMsg.getMsgid());
        XChatReceiVer.sendXchatReceiver(xMsg, "xchat.deldata.msgchat");
    }

    /**
     * No message is attached; the action name "chatmulchoose" alone carries the request.
     */
    public void chooseMul() {
        XChatReceiVer.sendXchatReceiver(null, "chatmulchoose");
    }
}
