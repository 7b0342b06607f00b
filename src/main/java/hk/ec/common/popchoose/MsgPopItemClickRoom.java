/*
 * Handles clicks on the float menu of a room chat message. It matches the clicked label by
 * position against the array the menu was built with, then dispatches to copy, recall, forward,
 * delete, multi-select or save. Tip messages keep a JSON body parsed into TipMsg, and copy and
 * forward use only its text. As in the one-to-one handler, forwarding media without a local copy
 * downloads it first and opens the picker from the download callback. Room actions go out through
 * RoomReceiVer broadcasts and sendRoomMsg.
 */
package hk.ec.common.popchoose;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSON;

import hk.ec.bean.TipMsg;
import hk.ec.common.widgte.FloatMenu;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.UtilsTime;

import java.io.File;
import java.io.IOException;

public class MsgPopItemClickRoom implements FloatMenu.OnItemClickListener {
    String[] strings;
    DbMsgRoom dbMsgUser;
    Activity activity;

    public MsgPopItemClickRoom(DbMsgRoom dbMsgUser, String[] strings, Activity activity) {
        this.strings = strings;
        this.activity = activity;
        this.dbMsgUser = dbMsgUser;
    }

    @Override
    public void onClick(View v, int position) {
        if (strings[position].equals("复制")) {
            // The emptiness check comes before equals, so a null or empty msgType falls through to
            // copying the raw msg.
            if (!TextUtils.isEmpty(dbMsgUser.getMsgType())&&dbMsgUser.getMsgType().equals("tip")){
                TipMsg tipMsg = JSON.parseObject(dbMsgUser.getMsg(),TipMsg.class);
                // Only the text field of the tip's JSON is copied, not the JSON itself.
                PopUtils.msgCopy(tipMsg.getText());
            }
            else
            {
                PopUtils.msgCopy(dbMsgUser.getMsg());
            }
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

    public void chooseMul() {
        // No message is attached; the action name "room.mul.choose" alone carries the request.
        RoomReceiVer.sendXchatReceiver(null, "room.mul.choose");
    }

    public void delMsg(DbMsgRoom   xMsg) {
        // Removes the local row, then notifies the room screen through "room.updata.del"; nothing
        // here is sent to the server.
        SQLiteUtils.deleteItem(xMsg, "msgid", xMsg.getMsgid());
        RoomReceiVer.sendXchatReceiver(xMsg, "room.updata.del");
    }

    public void tranmit(Activity activity, DbMsgRoom dbMsgUser) {
        // Image and file messages check localurl and video checks localVideo. Any missing copy is
        // downloaded and the method returns before the picker opens.
        if (dbMsgUser.getMsgType().equals("image")&&dbMsgUser.getLocalurl()==null) {
            downResoure(dbMsgUser);
            return;
        }
        if (dbMsgUser.getMsgType().equals("video")&&dbMsgUser.getLocalVideo()==null) {
               downResoure(dbMsgUser);
            return;
        }
        if (dbMsgUser.getMsgType().equals("file")&&dbMsgUser.getLocalurl()==null) {
            downResoure(dbMsgUser);
            return;
        }
        DbMsgRoom[] dbMsgUsers = new DbMsgRoom[1];
        // For tip messages the JSON body is replaced by its text on a copy before forwarding, so
        // the caller's instance stays a tip.
        if (!TextUtils.isEmpty(dbMsgUser.getMsgType())&&dbMsgUser.getMsgType().equals("tip")){
            try {
                // If clone throws, dbMsgUser still refers to the caller's instance, and the next
                // two setters change it in place.
                dbMsgUser = dbMsgUser.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Example: a tip whose JSON text field is "X" is forwarded as a "text" message whose
            // msg is "X".
            TipMsg tipMsg = JSON.parseObject(dbMsgUser.getMsg(),TipMsg.class);
            dbMsgUser.setMsg( tipMsg.getText());
            dbMsgUser.setMsgType("text");
        }
        dbMsgUsers[0] = dbMsgUser;
        ActJump.chooseUser(activity, dbMsgUsers);
    }

    /**
     * Text messages get status -1 and all other types get 0. The message is then changed in place
     * to type "recall" with sendStatus 1 and sent through sendRoomMsg.
     */
    public void recall(DbMsgRoom dbMsgUser) {
        Nlog.show("正在撤回消息" + dbMsgUser.toString());
        if (dbMsgUser.getMsgType().equals("text")) {
            dbMsgUser.setMsgStatus(-1);
        } else {
            dbMsgUser.setMsgStatus(0);
        }
        dbMsgUser.setMsgType("recall");
        dbMsgUser.setSendStatus(1);
        XConnServer.getXConnServer().sendRoomMsg(dbMsgUser);
    }


    public void downResoure(DbMsgRoom dbMsgUser) {
        String fileName = null;
        // Image and video names come from the current system time, and a file keeps the name from
        // the path in msg.
        if (dbMsgUser.getMsgType().equals("image")) {
            fileName = "img" + UtilsTime.getSystemTime() + ".jpg";
        } else if (dbMsgUser.getMsgType().equals("video")) {
            fileName = "video" + UtilsTime.getSystemTime() + ".mp4";
        } else if (dbMsgUser.getMsgType().equals("file")) {
            fileName = new File(dbMsgUser.getMsg()).getName();
        }
        File file = new File(Qapp.qapp.getQappFilePathFile(), fileName);
        Nlog.show("下载文件名路径:" + file.getAbsolutePath());
        {
            // Collision renaming: if "video5.mp4" exists it tries "a0video5.mp4", then
            // "a1video5.mp4", each try starting from the original name.
            int k = 0;
            while (file.exists()) {
                file = new File(Qapp.qapp.getQappFilePathFile(), "a" + k + fileName);
                k++;
                Nlog.show("存在这个文件");
            }
            Nlog.show("下载文件名路径:" + file.getAbsolutePath());
        }
        try {
            // The file is created and its path stored on the message before the download begins,
            // so onFailure has both to undo.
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

                            // Stores the new path keyed by msgId, then opens the picker from the
                            // activity current when the download ends.
                            SQLiteUtils.updateItem(dbMsgUser, "msgId", dbMsgUser.getMsgid());
                            DbMsgRoom[] dbMsgUsers = new DbMsgRoom[1];
                            dbMsgUsers[0] = dbMsgUser;
                            ActJump.chooseUser(BaseStack.newIntance().currentActivity(), dbMsgUsers);

                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onFailure(String error_msg) {
                            // Resetting the path to null lets tranmit trigger a fresh download on
                            // the next forward attempt.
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
}
