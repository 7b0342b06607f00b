package hk.chat.room;

import com.alibaba.fastjson.JSONObject;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.chathttp.RemoveUserJid;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;

/**
 * 群管理: create a room, remove members or leave.
 */
public class RoomManager {

    /**
     * 创建群聊. users lists every member, me included, each followed by a comma. The new room is
     * stored and opened in place of the picker; the server's notice 4012 then has every member
     * join it.
     */
    public void createRoom(String users) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.create);
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.addParam("userJids", users);
        postBuilder.enqueue(new RoomQueryTool.Reply() {
            @Override
            void ok(HttpBean httpBean) {
                InfoRoomUser infoRoomUser = JSONObject.parseObject(httpBean.getData().toString(), InfoRoomUser.class);
                InfoRoomUser.upItem(infoRoomUser);
                T.show("创建成功");
                BaseStack.newIntance().popActivity();
                BaseStack.newIntance().mainToMsgList();
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), RoomChatAct.class, infoRoomUser.getJid());
            }
        });
    }

    /**
     * 删除群成员. mode 0: I leave the room (users is me); otherwise the creator removes users.
     * RemoveUserJid handles the reply; the server's notice 4013 has the removed leave the room.
     */
    public void delUSer(String roomJid, String users, int mode) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.removeUser);
        postBuilder.addParam("roomJid", roomJid);
        postBuilder.addParam("userJids", users);
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new RemoveUserJid(roomJid, users, mode));
    }
}
