/*
 * Routes a failed outgoing message to a per-type hook by its runtime class: DbMsgUser goes to
 * dbmsguserFail and DbMsgRoom to dbMsgRoomFail, while null and any other type are dropped. Both
 * hooks have empty bodies here.
 */
package hk.ec.sz.netinfo.chathttp;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

public class MsgSendFail<T> {
    public void sendFail(T t) {
        if (t instanceof DbMsgUser) {
            DbMsgUser dbMsgUser = (DbMsgUser) t;
            dbmsguserFail(dbMsgUser);
        } else if (t instanceof DbMsgRoom) {
            DbMsgRoom dbMsgRoom = (DbMsgRoom) t;
            dbMsgRoomFail(dbMsgRoom);
        }
    }

    public void dbmsguserFail(DbMsgUser dbMsgUser) {

    }

    public void dbMsgRoomFail(DbMsgRoom dbMsgRoom) {

    }

}
