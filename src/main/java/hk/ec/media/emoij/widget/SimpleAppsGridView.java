/*
 * Builds the chat "+" panel as a grid of labelled icons, each tied to a Runnable run on tap. The
 * first three entries are always present and start pickers for a result on the host activity. The
 * call entries depend on whether the host is a one-to-one chat or a room, and the panel shows the
 * entries in list order.
 */
package hk.ec.media.emoij.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.chs.filepicker.filepicker.FilePickerActivity;

import hk.ec.act.AcRoomVideo;
import hk.ec.act.AcRoomVoice;
import hk.ec.act.bean.RUser;
import hk.ec.media.emoij.CameraActivity;
import hk.ec.media.emoij.image.ImagePickActivity;
import hk.ec.media.video.CallUtils;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框的"+"面板: 相册 (530 → 529 + "imageList"), 拍摄 (531 → 101/102), 文件 (8482), and in a
 * chat the calls: voice and video with the contact, or, in a group, picking members for a group
 * voice or video call. The results come back to the chat screen's onActivityResult.
 */
public class SimpleAppsGridView extends GridView {
    private final List<App> apps = new ArrayList<>();

    /** Every caller passes false; what it stood for is not shown by them, so it is not read. */
    public SimpleAppsGridView(Context context, boolean flag) {
        super(context);
        // The context must be an Activity, since the entries start screens for a result on it; any
        // other context fails this cast.
        Activity activity = (Activity) context;
        apps.add(new App("相册", android.R.drawable.ic_menu_gallery, () -> activity.startActivityForResult(new Intent(activity, ImagePickActivity.class), 530)));
        apps.add(new App("拍摄", android.R.drawable.ic_menu_camera, () -> activity.startActivityForResult(new Intent(activity, CameraActivity.class), 531)));
        apps.add(new App("文件", android.R.drawable.ic_menu_upload, () -> activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), 8482)));
        if (activity instanceof XChatAct) {
            XChatAct chat = (XChatAct) activity;
            apps.add(new App("语音通话", android.R.drawable.ic_menu_call, () -> {
                USer user = chat.toUser();
                // checkStatus 1 marks this side as the caller, so CallHold, which sends "answer"
                // only when checkStatus is 0, stays quiet on registering.
                user.setCheckStatus(1);
                CallUtils.callVoice(user);
            }));
            apps.add(new App("视频通话", android.R.drawable.presence_video_online, () -> {
                USer user = chat.toUser();
                user.setCheckStatus(1);
                CallUtils.callVideo(user);
            }));
        } else if (activity instanceof RoomChatAct) {
            RoomChatAct room = (RoomChatAct) activity;
            // Each tap opens AcRoomVoice or AcRoomVideo with a fresh RUser, so nothing from an
            // earlier tap is carried over.
            apps.add(new App("语音通话", android.R.drawable.ic_menu_call, () -> ActJump.nextAct(activity, AcRoomVoice.class, newCall(room))));
            apps.add(new App("视频通话", android.R.drawable.presence_video_online, () -> ActJump.nextAct(activity, AcRoomVideo.class, newCall(room))));
        }
        setNumColumns(4);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public App getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is a TextView from an earlier call, so its label and icon are
                // always set again.
                TextView tv = convertView != null ? (TextView) convertView : new TextView(context);
                tv.setGravity(Gravity.CENTER);
                // The padding is in pixels, not dp.
                tv.setPadding(0, 24, 0, 24);
                tv.setText(apps.get(position).name);
                // The icon sits above the label at its intrinsic size.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, apps.get(position).icon, 0, 0);
                return tv;
            }
        });
        // position indexes apps directly, because the adapter shows the list in order.
        setOnItemClickListener((parent, view, position, id) -> apps.get(position).action.run());
    }

    /** A new group call (comeFrom 1) in this room, members still to pick. */
    private static RUser newCall(RoomChatAct room) {
        RUser rUser = new RUser(room.toRoomId(), null);
        // comeFrom 1 is what CallRoomVideoActivity reads as this user having started the call.
        rUser.setComeFrom(1);
        return rUser;
    }

    /**
     * One panel entry: its label, the drawable resource shown above it, and what a tap does.
     */
    private static class App {
        final String name;
        final int icon;
        final Runnable action;

        App(String name, int icon, Runnable action) {
            this.name = name;
            this.icon = icon;
            this.action = action;
        }
    }
}
