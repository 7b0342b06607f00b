package hk.chat.room;

import com.alibaba.fastjson.JSONObject;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.chathttp.IgetRoomList;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * 群信息查询: the room list, one room, and renaming.
 */
public class RoomQueryTool {

    /**
     * Loads all rooms of the current user into InfoRoomUser (IgetRoomList), then joins them.
     * Also makes every later XMPP login join the stored rooms.
     */
    public void getAllRoom() {
        RoomUserManager.watchLogin();
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getRoomsOrUserByuser);
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new Handle() {
            @Override
            public void onSuccess(Response response) {
                try {
                    new IgetRoomList().succeed(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                ThreadManager.getInstance().createLongPool().execute(() -> new RoomUserManager().joinRooms());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                new IgetRoomList().error(error_msg);
            }
        });
    }

    /**
     * 查询单个群: data is one InfoRoomUser.
     */
    public void querySingleRoom(String roomJid, IResponseHandler iResponseHandler) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getRoomOrUserByRoomJid);
        postBuilder.addParam("roomJid", roomJid);
        postBuilder.enqueue(iResponseHandler);
    }

    /**
     * For a message from a room not stored yet: stores the room, then passes the message on to
     * the conversation list and the room screen. Callers pass null for the handler.
     */
    public void querySingleRoom(DbMsgRoom dbMsgRoom, IResponseHandler iResponseHandler) {
        querySingleRoom(dbMsgRoom.getMsgFrom(), new Handle() {
            @Override
            public void onSuccess(Response response) {
                InfoRoomUser infoRoomUser = getRoom(response);
                if (infoRoomUser == null) {
                    return;
                }
                InfoRoomUser.upItem(infoRoomUser);
                MsgFragment.sendBroad("msgfragment.conserver.room", dbMsgRoom);
                RoomReceiVer.sendXchatReceiver(dbMsgRoom, RoomReceiVer.ROOMUPDATA);
            }
        });
    }

    /**
     * 修改群名称. The new name is kept locally at once; the server tells every member (notice
     * 1002). done runs once the request has ended, either way.
     */
    public void modifyRoomName(String roomJid, String name, Runnable done) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.updateName);
        postBuilder.addParam("roomJid", roomJid);
        postBuilder.addParam("name", name);
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new Reply() {
            @Override
            public void onSuccess(Response response) {
                super.onSuccess(response);
                done.run();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                done.run();
            }

            @Override
            void ok(HttpBean httpBean) {
                InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(roomJid);
                if (infoRoomUser != null) {
                    infoRoomUser.setName(name);
                    InfoRoomUser.upItem(infoRoomUser);
                }
                T.show("修改成功");
                BaseStack.newIntance().popActivity();
            }
        });
    }

    static HttpBean getBean(Response response) {
        try {
            return JSONObject.parseObject(response.body().string(), HttpBean.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The room in a successful reply, or null.
     */
    static InfoRoomUser getRoom(Response response) {
        HttpBean httpBean = getBean(response);
        if (httpBean == null || !httpBean.isSuccess()) {
            return null;
        }
        return JSONObject.parseObject(httpBean.getData().toString(), InfoRoomUser.class);
    }

    /**
     * A reply that goes to ok when successful; otherwise its msg is shown.
     */
    abstract static class Reply extends Handle {
        @Override
        public void onSuccess(Response response) {
            HttpBean httpBean = getBean(response);
            if (httpBean == null) {
                return;
            }
            if (!httpBean.isSuccess()) {
                T.show(httpBean.getMsg());
                return;
            }
            ok(httpBean);
        }

        abstract void ok(HttpBean httpBean);
    }

    /**
     * A handler whose failure and progress do nothing.
     */
    abstract static class Handle implements IResponseHandler {
        @Override
        public void onFailure(int statusCode, String error_msg) {
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
        }
    }
}
