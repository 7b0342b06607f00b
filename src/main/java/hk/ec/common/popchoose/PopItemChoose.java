/*
 * Builds and shows the long-press float menu for a one-to-one chat message. Labels are chosen by
 * msgType, by type 0 versus type 1, by a recall time window and by whether a local copy exists.
 * Clicks go to a MsgPopItemClick holding the same strings array, which resolves labels by
 * position.
 */
package hk.ec.common.popchoose;

import android.app.Activity;
import android.graphics.Point;

import hk.ec.common.widgte.FloatMenu;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.UtilsTime;

public class PopItemChoose {


    public void show(Point point, Activity activity, DbMsgUser xMsg) {

        // Type 1 messages get no menu at all unless their sendStatus is 1.
        if (xMsg.getType() == 1 && xMsg.getSendStatus() != 1) {
            return;
        }
        FloatMenu floatMenu = new FloatMenu(activity);


        String[] strings = null;
        // Text and tip share one menu, while file, audio, image and video share another.
        switch (xMsg.getMsgType()) {
            case "tip":
            case "text":
                if (xMsg.getType() == 0) {
                    strings = new String[]{"复制", "删除", "转发", "多选"};
                    floatMenu.items(strings);

                } else {
                    long old = xMsg.getTime();
                    long newtime = UtilsTime.getSystemTime();
                    // Recall is offered only when the gap is at most 2 * 60 * 1000. Example: time
                    // 1000000 and now 1100000 differ by 100000, which is below 120000, so the menu
                    // that includes recall is used.
                    if (newtime - old > 2 * 60 * 1000) {
                        strings = new String[]{"复制", "删除", "转发", "多选"};
                    } else {
                        strings = new String[]{"复制", "删除", "撤回", "转发", "多选"};
                    }
                    floatMenu.items(strings);

                }
                break;

            case "file":
            case "audio":
            case "image":
            case "video":
                if (xMsg.getType() == 0) {
                    // For type 0 video, save is offered only when localVideo is null. Other media
                    // use an emptiness check on localurl.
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
                    if (TextUtils.isEmpty(xMsg.getLocalurl())) {
                        strings = new String[]{"删除", "转发", "多选", "保存"};
                    } else {

                        strings = new String[]{"删除", "转发", "多选"};

                    }
                }
                    floatMenu.items(strings);

                } else {
                    long old = xMsg.getTime();
                    long newtime = UtilsTime.getSystemTime();
                    // For type 1 media the save check uses localVideo for video and localurl
                    // for the other media types.
                    boolean hasLocal = xMsg.getMsgType().equals("video")
                            ? xMsg.getLocalVideo() != null
                            : !TextUtils.isEmpty(xMsg.getLocalurl());
                    // Type 1 menus combine two tests: the window decides recall, and hasLocal
                    // decides save. That gives four possible menus.
                    if (newtime - old > 2 * 60 * 1000) {
                        if (hasLocal) {
                            strings = new String[]{"删除", "转发", "多选"};
                        } else {
                            strings = new String[]{"删除", "转发", "多选", "保存"};
                        }
                    } else {
                        if (hasLocal) {
                            strings = new String[]{"删除", "撤回", "转发", "多选"};
                        } else {
                            strings = new String[]{"删除", "撤回", "转发", "多选", "保存"};
                        }
                    }
                    floatMenu.items(strings);


                }

                break;

        }

        // The listener is attached after show and captures the chosen strings array.
        floatMenu.show(point);

        floatMenu.setOnItemClickListener(new MsgPopItemClick(xMsg, strings, activity));
    }

}
