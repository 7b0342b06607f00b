/*
 * Resends a failed message through the chat screen now on top, but only if that screen shows the
 * conversation the message came from. The object given to the constructor is cast to DbMsgUser or
 * DbMsgRoom depending on which screen is found, so callers must pass the type matching their
 * screen.
 */
package hk.ec.chat.click;

import android.view.View;

import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

 public class RetryMsg implements View.OnClickListener {
private Object object;
    public RetryMsg(Object object) {
        this.object=object;
    }

    @Override
    public void onClick(View v) {
        // The class name must match exactly, so a subclass of either screen falls to the last
        // branch.
        if ( BaseStack.newIntance().currentActivity().getClass().getName().equals(XChatAct.class.getName())) {
            XChatAct xChatAct= (XChatAct) BaseStack.newIntance().currentActivity();
            DbMsgUser dbMsgUser= (DbMsgUser) object;
            Nlog.show("准备重发信息1:"+dbMsgUser.toString());

            // Resends only when the screen's contact name equals the message's sender field;
            // otherwise the tap does nothing.
            if (xChatAct.toUser().getName().equals(dbMsgUser.getMsgFrom())){
                xChatAct.sendFailMsg(dbMsgUser);
            }
        }else if ( BaseStack.newIntance().currentActivity().getClass().getName().equals(RoomChatAct.class.getName())){
            RoomChatAct roomChatAct= (RoomChatAct) BaseStack.newIntance().currentActivity();
            DbMsgRoom dbMsgUser= (DbMsgRoom) object;
            Nlog.show("准备重发信息"+dbMsgUser.toString());
            // For groups the screen's room id is compared with the message's sender field.
            if (roomChatAct.toRoomId().equals(dbMsgUser.getMsgFrom())){
                roomChatAct.sendFailMsg(dbMsgUser);
            }
        }else {
            Nlog.show("重发错误"+ BaseStack.newIntance().currentActivity().getClass().getName() );
        }


    }

}
