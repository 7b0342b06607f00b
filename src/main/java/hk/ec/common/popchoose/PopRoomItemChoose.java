/*
 * Builds and shows the long-press float menu for a room chat message. The rules match the
 * one-to-one menu but give shorter lists: text and tip menus, and type 1 media menus, have no
 * multi-select or save entries. Clicks go to a MsgPopItemClickRoom holding the same strings array.
 * copy separately puts text on the system clipboard.
 */
package hk.ec.common.popchoose;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;

import hk.ec.common.widgte.FloatMenu;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.utils.UtilsTime;

public class PopRoomItemChoose {

    /**
     * Uses the application context to set plain-text ClipData labelled "message" as the primary
     * clip; show does not call it.
     */
    public void copy(String msg) {
        ClipboardManager cm = (ClipboardManager) Qapp.application.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("message", msg);
        cm.setPrimaryClip(mClipData);
    }

    public void show(Point point, Activity activity, DbMsgRoom xMsg) {

        // Type 1 messages show no menu unless sendStatus is 1.
        if (xMsg.getType() == 1 && xMsg.getSendStatus() != 1) {
            return;
        }
        String[] strings = null;
        FloatMenu floatMenu = new FloatMenu(activity);
        switch (xMsg.getMsgType()) {
            case "text":
            case "tip":
                if (xMsg.getType() == 0) {
                    strings = new String[]{"复制", "删除", "转发"};
                    floatMenu.items(strings);

                } else {
                    long old = xMsg.getTime();
                    long newtime = UtilsTime.getSystemTime();
                    // Recall is included only when the message is at most 2 * 60 * 1000 older than
                    // now; for example, a gap of 150000 exceeds 120000 and drops it.
                    if (newtime - old > 2 * 60 * 1000) {
                        strings = new String[]{"复制", "删除", "转发"};
                    } else {
                        strings = new String[]{"复制", "删除", "撤回", "转发"};
                    }
                    floatMenu.items(strings);

                }
                break;

            case "file":
            case "audio":
            case "image":
            case "video":
                if (xMsg.getType() == 0) {
                    if(xMsg.getMsgType().equals("video"))
                    {
                        if (xMsg.getLocalVideo()==null) {
                            strings = new String[]{"删除", "转发", "多选","保存"};
                        } else {

                            strings = new String[]{"删除", "转发", "多选"};

                        }
                    }
                    else
                    {
                        // Non-video type 0 media offer save only when localurl is null. This is a
                        // null check rather than an emptiness check, and there is no multi-select
                        // entry.
                        if (xMsg.getLocalurl()!=null) {
                            strings = new String[]{"删除", "转发"};
                        } else {

                            strings = new String[]{"删除", "转发", "保存"};

                        }
                    }

                    floatMenu.items(strings);

                } else {
                    long old = xMsg.getTime();
                    long newtime = UtilsTime.getSystemTime();
                    // Type 1 media never offer save; only recall depends on the window.
                    if (newtime - old > 2 * 60 * 1000) {
                        strings = new String[]{"删除", "转发"};
                    } else {
                        strings = new String[]{"删除", "撤回", "转发"};
                    }
                    floatMenu.items(strings);

                }

                break;

        }

        floatMenu.show(point);
        // Attached after show, with the same strings array the menu displays.
        floatMenu.setOnItemClickListener(new MsgPopItemClickRoom(xMsg, strings, activity));
    }

}
