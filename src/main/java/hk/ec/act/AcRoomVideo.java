/*
 * Lets the user choose room members to add to a video or voice call. The RUser extra supplies the
 * room id and the current participants. loadUser runs on a single-thread pool, gives each member a
 * check status, and hands the list to the main thread. The shared baseHandle drives the UI:
 * message 0 refreshes the list and message 2 restyles the confirm button. Confirming opens a popup
 * that either adds users to a conference (comeFrom 1) or sends an invitation that lists invited
 * and already-present users.
 */
package hk.ec.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterRoomVoiceMedia;
import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.video.VideoMsgBean;
import hk.ec.media.video.VideoMsgHold;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;
import hk.jalvovia.media.VideoImp;

import java.util.ArrayList;
import java.util.List;

public class AcRoomVideo extends BaseActvity {
    ListView listview;
    AdapterRoomVoiceMedia adapterRoomVoice;
    Button sureBtn;
    RUser roomid;
    /**
     * This is the full member list. Searching gives the adapter a filtered copy, but the counts
     * and the lists that get sent always use this list.
     */
    List<USer> uSers = new ArrayList<>();

    @Override
    protected void onDestroy() {
        if (uSers != null)
            uSers.clear();
        super.onDestroy();
    }

    /**
     * Keeps members whose pinyin or user name contains the word, using a case-sensitive substring
     * match. The else-if adds each member at most once, even when both fields match.
     */
    private void searChWord(String v) {
        List<USer> nuser = new ArrayList<>();
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getNamePinyin().contains(v)) {
                nuser.add(uSers.get(i));
            } else if (uSers.get(i).getUserName().contains(v)) {
                nuser.add(uSers.get(i));
            }
        }
        adapterRoomVoice.setList(nuser);
        baseHandle.sendEmptyMessage(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acroom_voice);
        SerachFragment serachFragment = findViewById(R.id.serchfragment);
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // An empty word gives the adapter the full list again.
                if (TextUtils.isEmpty(word)) {
                    adapterRoomVoice.setList(uSers);
                    baseHandle.sendEmptyMessage(0);
                } else {
                    searChWord(word);
                }
            }
        });
        roomid = getIntent().getParcelableExtra(AcRoomVideo.class.getSimpleName());
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        adapterRoomVoice = new AdapterRoomVoiceMedia(uSers, this);
        listview = findViewById(R.id.listview);
        sureBtn = findViewById(R.id.suerBtn);
        sureBtn.setOnClickListener(this);
        listview.setAdapter(adapterRoomVoice);
        // Every selection change in the adapter posts message 2 so the confirm button is restyled.
        adapterRoomVoice.setnCallBack(uSer -> baseHandle.sendEmptyMessage(2));
        setHeadleftTitle("选择成员");
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loadUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadUser() {
        List<USer> listUser = new InfoRoomUser().getListUser(roomid.getRoomid(), 999999);
        List<USer> users = new ArrayList<>();
        if (roomid.getUsers() != null) {
            users.addAll(new USer().getStringToUsers(roomid.getUsers()));
        }
        // Status 0 marks the signed-in user and anyone already in the room's user string, as
        // judged by USer.equals. Status -1 marks everyone else. getChooseCount counts status 1 as
        // chosen, so no one starts out chosen.
        for (int i = 0; i < listUser.size(); i++) {
            if (listUser.get(i).getName().equals(USerUtils.getUserNameDomain())) {
                listUser.get(i).setCheckStatus(0);
            } else if (users.contains(listUser.get(i))) {
                listUser.get(i).setCheckStatus(0);
            } else {
                listUser.get(i).setCheckStatus(-1);
            }
        }
        // The shared list is filled on the main thread, and the view refresh is left to the handler
        // via message 0.
        runOnUiThread(() -> {
            uSers.addAll(listUser);
            baseHandle.sendEmptyMessage(0);
        });
    }

    @Override
    public void goBack(View v) {
        super.goBack(v);
        BaseStack.newIntance().launchMeadiaAct();
    }

    private int getChooseCount() {
        int size = 0;
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getCheckStatus() == 1) {
                size++;
            }
        }
        return size;
    }

    @Override
    public void baseHandleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                adapterRoomVoice.notifyDataSetChanged();
                break;
            case 2:
                sureBtn.setText(String.format("确定(%d)", getChooseCount() + 1));
                if (getChooseCount() < 1) {
                    sureBtn.setTextColor(Color.parseColor("#999999"));
                    sureBtn.setBackgroundColor(Color.parseColor("#CCCCCC"));
                } else {
                    sureBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    sureBtn.setBackgroundColor(Color.parseColor("#1792FF"));
                }
                break;
        }
    }

    /**
     * Counts people who will be in the call: status 0 (already present, including self) and status
     * 1 (chosen). For example, 10 present plus 7 chosen gives 17, which is over the limit of 16
     * and is rejected.
     */
    public int getUserCount() {
        int size = 0;
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getCheckStatus() == 0 || uSers.get(i).getCheckStatus() == 1) {
                size++;
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.suerBtn:
                // With nothing chosen, the tap is ignored.
                if (getChooseCount() < 1) return;
                if (getUserCount() > 16) {
                    T.show("聊天人数最多16人");
                    return;
                }
                showPop(v, getChooseCount());
                break;
        }
    }

    /**
     * Despite its name, size is a check status. For statuses [1, 0, 1] on names a, b, c, passing 1
     * gives "a,c," with a trailing comma.
     */
    public String getListString(List<USer> sers, int size) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < sers.size(); i++) {
            if (sers.get(i).getCheckStatus() == size) {
                stringBuilder.append(sers.get(i).getName()).append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same dimming and bottom-offset popup pattern as the call picker. size is used only
     * for the confirmation text.
     */
    public void showPop(View v, int size) {
        View view = getLayoutInflater().inflate(R.layout.bottom_deluser, null);
        PopupWindow pWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvValue = view.findViewById(R.id.tvValue);
        tvValue.setText(String.format("确定选择%d位群成员", size));
        view.findViewById(R.id.cancel).setOnClickListener(v1 -> pWindow.dismiss());
        view.findViewById(R.id.delHistory).setOnClickListener(v12 -> {
            pWindow.dismiss();
            // The conference path is refused while BaseStack reports a call in progress. Otherwise
            // the whole member list, whatever each status is, is serialized into the room's users
            // and passed to addUserConference.
            if (roomid.getComeFrom() == 1) {
                if (BaseStack.newIntance().isHurry()) {
                    T.show("正在语音/视频通话，请稍后再试");
                    return;
                }
                String listString = USer.getListString(uSers);
                roomid.setUsers(listString);
                new VideoImp().addUserConference(roomid);
            } else {
                // Invited users are those with status 1, and session users are those already
                // present with status 0.
                String invituser = getListString(uSers, 1);
                String sessionuser = getListString(uSers, 0);
                VideoMsgBean videoMsgBean = new VideoMsgBean();
                videoMsgBean.setInvitUsers(invituser);
                videoMsgBean.setSessionUsers(sessionuser);
                videoMsgBean.setMsgType(VideoMsgHold.MSG_3002);
                videoMsgBean.setOpJid(USerUtils.getUserNameDomain());
                videoMsgBean.setAccessCode(roomid.getVideoRoom());
                Nlog.show("------------------");
                // This activity is popped from BaseStack before the invitation is sent, and the
                // media activity is launched afterwards.
                BaseStack.newIntance().popActivity();
                VideoMsgHold.sendInvation(roomid.getRoomid(), videoMsgBean);
                BaseStack.newIntance().launchMeadiaAct();
            }
        });
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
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
        pWindow.showAtLocation(v, Gravity.BOTTOM, 0, Qapp.qapp.getDpi() * 20);
    }
}
