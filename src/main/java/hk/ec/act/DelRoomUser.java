/*
 * Lists a room's members, minus the signed-in user, so some can be picked for removal. A
 * single-thread pool builds allUser from the room's comma-separated JIDs. The UI thread then
 * copies it into uSers and gives both lists and baseHandle to the search fragment. Each adapter
 * callback recounts status-1 members into size and posts message 2 to relabel the delete button.
 * The delete button opens a confirmation popup showing size, and its confirm action sends the list
 * string of allUser to RoomManager.delUSer.
 */
package hk.ec.act;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.chat.room.RoomManager;
import hk.ec.act.adapter.AdapterRoomVoice;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除用户
 */
public class DelRoomUser extends BaseActvity {
    ListView listUser;
    Button delBtn;
    SerachFragment serachFrament;
    AdapterRoomVoice adapterRoomVoice;
    /**
     * Rows shown by the adapter.
     */
    List<USer> uSers = new ArrayList<>();
    /**
     * Member list built by getListUser; addData replaces this initial empty list with it.
     */
    List<USer> allUser = new ArrayList<>();
    /**
     * Checked count from the latest adapter callback. It stays 0 until the first callback, and the
     * delete button passes it to the popup.
     */
    int size = 0;
    String roomid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_roomuser);
        serachFrament = findViewById(R.id.serachFrament);
        listUser = findViewById(R.id.listUser);
        delBtn = findViewById(R.id.delBtn);
        DelRoomUser user = this;

        // The popup reads size at click time, so it shows the most recent recount.
        delBtn.setOnClickListener(v -> {
            user.showPop(v, user.size);
        });


        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        setHeadleftTitle("删除群成员");
        adapterRoomVoice = new AdapterRoomVoice(uSers, this);
        adapterRoomVoice.setnCallBack(new AdapterRoomVoice.NCallBack() {
            @Override
            public void NcallBack(USer uSer) {
                // Counts members with status 1. Three checked rows give p = 3, which is stored in
                // size and sent as arg1 of message 2.
                int p = 0;
                for (int i = 0; i < uSers.size(); i++) {
                    if (uSers.get(i).getCheckStatus() == 1) {
                        p++;
                    }
                }
                size = p;
                Message message = new Message();
                message.what = 2;
                message.arg1 = p;
                baseHandle.sendMessage(message);
            }
        });
        roomid = getIntent().getStringExtra(DelRoomUser.class.getSimpleName());
        listUser.setAdapter(adapterRoomVoice);
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                addData();
            }
        });

    }


    public void addData() {
        // Runs on the pool thread; only the UI-thread block below touches uSers and the search
        // fragment.
        allUser = getListUser(roomid);
        runOnUiThread(() -> {
            uSers.addAll(allUser);
            serachFrament.setSerach(uSers, allUser, baseHandle);
            baseHandle.sendEmptyMessage(0);
        });
    }

    public List<USer> getListUser(String id) {
        InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(id);
        String[] split = infoRoomUser.getUserJids().split(",");
        List<USer> uSers = new ArrayList<USer>();
        for (int i = 0; i < split.length; i++) {
            // Pieces of length 0 or 1 are skipped. So is any piece that contains the signed-in
            // user name as a substring, not only an exact match.
            if (split[i].length() > 1) {
                if (split[i].contains(USerUtils.getUserName())) {
                    continue;
                }
                USer queryUser = USer.getQueryUser(split[i]);
                if (queryUser != null) {
                    // Null names become empty strings, and every kept member starts unchecked at
                    // -1.
                    if (queryUser.getUserName() == null) {
                        queryUser.setUserName("");
                    }
                    queryUser.setCheckStatus(-1);
                    uSers.add(queryUser);
                }
            }
        }

        return uSers;
    }

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == 0) {
            Nlog.show("正在发生时间");
            adapterRoomVoice.notifyDataSetChanged();
        } else if (message.what == 2) {
            int rs = message.arg1;
            // A positive count shows 删除(n), for example 删除(3); zero gives back the plain label.
            if (rs > 0) {
                delBtn.setText(String.format("删除(%d)", rs));
            } else {
                delBtn.setText("删除");
            }

        }
    }


    public void showPop(View anchor, int count) {
        View menu = getLayoutInflater().inflate(R.layout.bottom_deluser, null);
        PopupWindow pWindow = new PopupWindow(menu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvValue = menu.findViewById(R.id.tvValue);
        tvValue.setText(String.format("确定删除%d位成员", count));
        menu.findViewById(R.id.cancel).setOnClickListener(v -> {
            pWindow.dismiss();
        });
        DelRoomUser user = this;
        menu.findViewById(R.id.delHistory).setOnClickListener(v -> {
            pWindow.dismiss();
            // The string is built from allUser, the full loaded list, and sent with the room id
            // and the value 3; getListString decides which members it includes.
            String value = USer.getListString(user.allUser);
            new RoomManager().delUSer(user.roomid, value,3);
        });
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // Dims the window to alpha 0.4 while the popup is up; the dismiss listener restores alpha
        // 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, Qapp.qapp.getDpi() * 20);
    }
}
