/*
 * Defines the callbacks XChatReceiVer calls, one per broadcast action; all but mulchoose take the
 * broadcast's DbMsgUser extra, which may be null.
 */
package hk.ec.module.xchatact;

import hk.ec.sz.netinfo.beandb.DbMsgUser;

public interface XchatInx {
    void getMsg(DbMsgUser dbMsgUser);
    void delMsg(DbMsgUser dbMsgUser);
    void recallMsg(DbMsgUser dbMsgUser);
    void sendfail(DbMsgUser dbMsgUser);
    void mulchoose();
    void callVoice(DbMsgUser callvoice);
    void sendOk(DbMsgUser dbMsgUser);
}
