package hk.chat.room;

import android.os.Handler;
import android.os.Looper;

import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.MsgHold;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.jalvovia.usermanager.UserImp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * 群成员: invitations, the server's member notices (4012 added, 4013 removed), and being in the
 * rooms' MUC on the XMPP server, which groupchat messages need.
 */
public class RoomUserManager {
    private static boolean watching;

    /**
     * 邀请用户入群. users: the picked JIDs, each followed by a comma.
     */
    public void invatorUser(String roomJid, String users) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.addUser);
        postBuilder.addParam("roomJid", roomJid);
        postBuilder.addParam("userJids", users);
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new RoomQueryTool.Reply() {
            @Override
            void ok(HttpBean httpBean) {
                T.show("添加成功");
                BaseStack.newIntance().popActivity();
            }
        });
    }

    /**
     * 4012: optJid added destJid (a comma list) to roomJid.
     */
    public void enterRoom(MsgHold msgHold) {
        change(msgHold, true);
    }

    /**
     * 4013: destJid left roomJid, or optJid removed them. When I am one of them the room is left
     * and dropped; its chat closes unless I left it myself (RemoveUserJid closes that one).
     */
    public void quitRoom(MsgHold msgHold) {
        String roomJid = msgHold.getRoomJid();
        if (!isMe(msgHold.getDestJid())) {
            change(msgHold, false);
            return;
        }
        leaveRoom(roomJid);
        SQLiteUtils.deleteItem(InfoRoomUser.class, "jid", roomJid);
        MsgFragment.sendBroad("msgfragment.conserver.hold", new MsgFragmentHold(roomJid, 307));
        if (!isMe(msgHold.getOptJid().toString())) {
            new Handler(Looper.getMainLooper()).post(() -> BaseStack.newIntance().moveRoomName(roomJid));
        }
    }

    /**
     * Refreshes the room from the server, joins it when I was added, and adds a notice row to
     * the room and the conversation list.
     */
    private void change(MsgHold msgHold, boolean enter) {
        String roomJid = msgHold.getRoomJid();
        new RoomQueryTool().querySingleRoom(roomJid, new RoomQueryTool.Handle() {
            @Override
            public void onSuccess(Response response) {
                InfoRoomUser infoRoomUser = RoomQueryTool.getRoom(response);
                if (infoRoomUser == null) {
                    return;
                }
                InfoRoomUser.upItem(infoRoomUser);
                if (enter && isMe(msgHold.getDestJid())) {
                    ThreadManager.getInstance().createLongPool().execute(() -> joinRoom(roomJid));
                }
                String opt = msgHold.getOptJid().toString();
                withUsers(new ArrayList<>(Arrays.asList((opt + "," + msgHold.getDestJid()).split(","))), () -> {
                    DbMsgRoom dbMsgRoom = ChatMsgRoomSend.sendCallMsg(roomJid, getText(opt, msgHold.getDestJid(), enter),
                            Long.valueOf(msgHold.getCreateTime().toString()), null);
                    if (isMe(opt)) {
                        dbMsgRoom.setType(1);
                    }
                    SQLiteUtils.addData(dbMsgRoom);
                    MsgFragment.sendBroad("msgfragment.conserver.room", dbMsgRoom);
                    RoomReceiVer.sendXchatReceiver(dbMsgRoom, RoomReceiVer.ROOMModifyServer);
                    RoomReceiVer.sendXchatReceiver(null, RoomReceiVer.ROOMUSERCHANGE);
                });
            }
        });
    }

    /**
     * Runs next once each user of jids is stored, asking the server for those that are not: a
     * notice handled at the session start may come before the contacts are loaded, and its line
     * names them.
     */
    private static void withUsers(List<String> jids, Runnable next) {
        while (!jids.isEmpty() && (jids.get(0).length() <= 1 || USer.getQueryUser(jids.get(0)) != null)) {
            jids.remove(0);
        }
        if (jids.isEmpty()) {
            next.run();
            return;
        }
        new UserImp().getUSerMessage(jids.remove(0), new RoomQueryTool.Handle() {
            @Override
            public void onSuccess(Response response) {
                HttpBean httpBean = RoomQueryTool.getBean(response);
                try {
                    if (httpBean != null && httpBean.isSuccess()) {
                        SQLiteUtils.addData(USer.jsonToUSer(new JSONObject(httpBean.getData().toString())));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                withUsers(jids, next);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                withUsers(jids, next);
            }
        });
    }

    /**
     * "张三邀请你、李四加入了群聊", "张三将李四移出了群聊", "李四退出了群聊".
     */
    private String getText(String opt, String users, boolean enter) {
        StringBuilder names = new StringBuilder();
        for (String jid : users.split(",")) {
            if (jid.length() > 1 && !jid.equals(opt)) {
                names.append(names.length() > 0 ? "、" : "").append(getName(jid));
            }
        }
        if (enter) {
            return getName(opt) + "邀请" + names + "加入了群聊";
        }
        return names.length() == 0 ? getName(opt) + "退出了群聊" : getName(opt) + "将" + names + "移出了群聊";
    }

    private String getName(String jid) {
        if (jid.equals(USerUtils.getUserNameDomain())) {
            return "你";
        }
        USer user = USer.getQueryUser(jid);
        return user != null ? user.getUserName() : jid;
    }

    private static boolean isMe(String users) {
        for (String jid : users.split(",")) {
            if (jid.equals(USerUtils.getUserNameDomain())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加入所有群: joins every stored room, when logged in.
     */
    public void joinRooms() {
        if (!XConnection.getInstance().isAuthenticated()) {
            return;
        }
        List<InfoRoomUser> rooms = SQLiteUtils.qureyData(InfoRoomUser.class);
        if (rooms == null) {
            return;
        }
        for (InfoRoomUser room : rooms) {
            joinRoom(room.getJid());
        }
    }

    /**
     * The room's MUC, joined first when needed (a room new to the XMPP server is created and
     * opened). The nick is my localpart, which the receive side uses to spot my own messages; no
     * history is asked for, as missed messages come from getRoomHis. Null when not logged in or
     * the join fails.
     */
    public static synchronized MultiUserChat joinRoom(String roomJid) {
        if (!XConnection.getInstance().isAuthenticated()) {
            return null;
        }
        try {
            XMPPTCPConnection connection = XConnection.getInstance().getXmppConnection();
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
            manager.setAutoJoinOnReconnect(true);
            MultiUserChat muc = manager.getMultiUserChat(JidCreate.entityBareFrom(roomJid));
            if (!muc.isJoined()) {
                Resourcepart nick = Resourcepart.from(connection.getUser().getLocalpart().toString());
                MultiUserChat.MucCreateConfigFormHandle handle = muc.createOrJoin(muc.getEnterConfigurationBuilder(nick).requestNoHistory().build());
                if (handle != null) {
                    handle.makeInstant();
                }
            }
            return muc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static synchronized void leaveRoom(String roomJid) {
        if (!XConnection.getInstance().isAuthenticated()) {
            return;
        }
        try {
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(XConnection.getInstance().getXmppConnection())
                    .getMultiUserChat(JidCreate.entityBareFrom(roomJid));
            if (muc.isJoined()) {
                muc.leave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once per process: every XMPP login that is not a resumed session joins the stored rooms.
     * Must run before the connection is built (XConnection builds it after asking for the rooms).
     */
    static synchronized void watchLogin() {
        if (watching) {
            return;
        }
        watching = true;
        XMPPConnectionRegistry.addConnectionCreationListener(connection -> connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                if (!resumed) {
                    ThreadManager.getInstance().createLongPool().execute(() -> new RoomUserManager().joinRooms());
                }
            }
        }));
    }
}
