package hk.ec.sz.netinfo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import hk.ec.act.pclogin.PcOutAct;
import hk.ec.act.search.SearchAct;
import hk.ec.bean.TipMsg;
import hk.ec.common.chatport.USerUtils;
import hk.ec.module.xstyle3.XStyle3Receiver;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.MsgListAdapter;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.UtilsTime;
import hk.jalvovia.qrlogin.QrLoginImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表: one RxMsg row per chat or room, kept in the RxMsg table. Messages arrive as
 * DbMsgUser on msgfragment.conserver.chat and DbMsgRoom on msgfragment.conserver.room; a message
 * whose uid is set is the summary a chat screen sends when it stops (uid holds the draft,
 * "draft" meaning none) and marks the chat read. Row settings and screen notices arrive as
 * MsgFragmentHold on msgfragment.conserver.hold.
 */
public class MsgFragment extends BaseFragment {
    public static final String CHAT = "msgfragment.conserver.chat";
    public static final String ROOM = "msgfragment.conserver.room";
    public static final String HOLD = "msgfragment.conserver.hold";
    public static final String MSGFRAGMENT = "msgfragment";

    List<RxMsg> msgList = new ArrayList<>();
    MsgListAdapter msgListAdapter;
    View netDown, pcLogin;

    public static MsgFragment newInstance() {
        return new MsgFragment();
    }

    public static void sendBroad(String action, Parcelable parcelable) {
        Intent intent = new Intent(action);
        intent.putExtra(MSGFRAGMENT, parcelable);
        Qapp.application.sendBroadcast(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_fragment, container, false);
        view.findViewById(R.id.msgSearch).setOnClickListener(v -> ActJump.nextAct(getContext(), SearchAct.class));
        netDown = view.findViewById(R.id.msgNetDown);
        pcLogin = view.findViewById(R.id.msgPcLogin);
        pcLogin.setOnClickListener(v -> ActJump.nextAct(getContext(), PcOutAct.class));
        List<RxMsg> got = SQLiteUtils.qureyData(RxMsg.class);
        if (got != null) {
            msgList.addAll(got);
        }
        RecyclerView recyclerView = view.findViewById(R.id.msgRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        msgListAdapter = new MsgListAdapter(msgList);
        recyclerView.setAdapter(msgListAdapter);
        IntentFilter filter = new IntentFilter(CHAT);
        filter.addAction(ROOM);
        filter.addAction(HOLD);
        requireContext().registerReceiver(receiver, filter);
        reflush();
        // 电脑端登录状态
        new QrLoginImp().getLoginStatus();
        return view;
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CHAT.equals(intent.getAction())) {
                DbMsgUser dbMsgUser = intent.getParcelableExtra(MSGFRAGMENT);
                putMsg(dbMsgUser.getRxmsg(), false);
            } else if (ROOM.equals(intent.getAction())) {
                DbMsgRoom dbMsgRoom = intent.getParcelableExtra(MSGFRAGMENT);
                putMsg(dbMsgRoom.getRxmsg(), isTipMe(dbMsgRoom));
            } else if (HOLD.equals(intent.getAction())) {
                hold(intent.getParcelableExtra(MSGFRAGMENT));
            }
        }
    };

    /**
     * A received tip ("@") that names me or everyone.
     */
    private boolean isTipMe(DbMsgRoom dbMsgRoom) {
        if (dbMsgRoom.getType() != 0 || dbMsgRoom.getUid() != null || !"tip".equals(dbMsgRoom.getMsgType())) {
            return false;
        }
        TipMsg tipMsg;
        try {
            tipMsg = JSON.parseObject(dbMsgRoom.getMsg(), TipMsg.class);
        } catch (Exception e) {
            return false;
        }
        String tipList = tipMsg == null ? null : tipMsg.getTipList();
        return tipList != null && (tipList.contains(USerUtils.getUserNameDomain()) || tipList.contains("muc_all"));
    }

    /**
     * Puts a chat's newest message in its row. A received message adds one unread; a recall only
     * shows when it recalls the message the row shows.
     */
    private void putMsg(RxMsg rxMsg, boolean tipMe) {
        RxMsg old = find(rxMsg.getName());
        boolean recall = "recall".equals(rxMsg.getType());
        if (recall && (old == null || !rxMsg.getMsgId().equals(old.getMsgId()))) {
            return;
        }
        // A closing chat's summary (its draft) only updates a listed chat: one left or deleted meanwhile stays out.
        if (rxMsg.getDraft() != null && old == null) {
            return;
        }
        int unRead = old == null ? 0 : old.getMsgUnRead();
        if (rxMsg.getDraft() != null) {
            unRead = 0;
            if (rxMsg.getDraft().equals("draft")) {
                rxMsg.setDraft("");
            }
        } else if (rxMsg.getIsMe() == 0 && !recall) {
            unRead++;
        }
        if (old != null) {
            rxMsg.setStick(old.isStick());
            rxMsg.setNoDisturb(old.isNoDisturb());
            if (rxMsg.getDraft() == null) {
                rxMsg.setDraft(old.getDraft());
            }
            tipMe = tipMe || old.isHasMe();
            msgList.remove(old);
        }
        rxMsg.setHasMe(tipMe);
        rxMsg.setMsgUnRead(unRead);
        msgList.add(rxMsg);
        SQLiteUtils.updateItem(rxMsg, "name", rxMsg.getName());
        reflush();
    }

    private void hold(MsgFragmentHold hold) {
        String name = hold.getName() != null ? hold.getName() : hold.getRoomName();
        RxMsg rxMsg = name == null ? null : find(name);
        switch (hold.getType()) {
            case 17:
            case 120:
            case 307://删除会话
                msgList.remove(rxMsg);
                SQLiteUtils.deleteItem(RxMsg.class, "name", name);
                break;
            case 18://置顶
            case 22://免打扰
                if (rxMsg == null) {
                    rxMsg = newRow(name);
                }
                if (hold.getType() == 18) {
                    rxMsg.setStick(true);
                } else {
                    rxMsg.setNoDisturb(true);
                }
                SQLiteUtils.updateItem(rxMsg, "name", name);
                break;
            case 19:
            case 20:
            case 23:
                if (rxMsg == null) {
                    break;
                }
                if (hold.getType() == 19) {
                    rxMsg.setStick(false);
                } else if (hold.getType() == 20) {
                    rxMsg.setMsgUnRead(0);
                } else {
                    rxMsg.setNoDisturb(false);
                }
                SQLiteUtils.updateItem(rxMsg, "name", name);
                break;
            case 24://群改名
                if (rxMsg == null) {
                    rxMsg = newRow(name);
                }
                rxMsg.setType("callAudio");
                rxMsg.setMsg(hold.getTag());
                rxMsg.setTime(Long.valueOf(hold.getTime()));
                SQLiteUtils.updateItem(rxMsg, "name", name);
                break;
            case 25://清空聊天记录
                msgList.clear();
                break;
            case 67://电脑端登录 (status is a visibility)
                pcLogin.setVisibility(hold.getStatus());
                break;
            case 8466:
                netDown.setVisibility(View.VISIBLE);
                break;
            case 8468:
                netDown.setVisibility(View.GONE);
                break;
        }
        reflush();
    }

    private RxMsg newRow(String name) {
        RxMsg rxMsg = new RxMsg();
        rxMsg.setName(name);
        rxMsg.setChatType(name.contains("muc") ? 3 : 1);
        rxMsg.setType("text");
        rxMsg.setMsg("");
        rxMsg.setDraft("");
        rxMsg.setTime(UtilsTime.getSystemTime());
        msgList.add(rxMsg);
        return rxMsg;
    }

    private RxMsg find(String name) {
        for (RxMsg rxMsg : msgList) {
            if (rxMsg.getName().equals(name)) {
                return rxMsg;
            }
        }
        return null;
    }

    /**
     * Pinned rows first, then newest first; the tab badge counts the unread outside
     * do-not-disturb rows.
     */
    private void reflush() {
        Collections.sort(msgList, (a, b) -> a.isStick() != b.isStick() ? (a.isStick() ? -1 : 1) : Long.compare(b.getTime(), a.getTime()));
        msgListAdapter.notifyDataSetChanged();
        int count = 0;
        for (RxMsg rxMsg : msgList) {
            if (!rxMsg.isNoDisturb()) {
                count += rxMsg.getMsgUnRead();
            }
        }
        XStyle3Receiver.sendXchatReceiver(count, XStyle3Receiver.XStyle3ReceiverUPData);
    }
}
