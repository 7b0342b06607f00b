/*
 * Central table of server base addresses and the HTTP endpoint URLs built from them, covering
 * login, rooms, members, calls, users, organizations and version checks. Each endpoint string is
 * computed once, when the class is initialized, by appending a path to IP. Reassigning IP
 * afterwards leaves every derived endpoint on the old value, so a different server has to be set
 * before the class is first used, or each endpoint has to be reassigned as well.
 */
package hk.ec.sz.netinfo.chathttp;

/**
 * 聊天类相关变量
 */
public class MulChatManagerConstants {
    /**
     * Base for the endpoints below. It has no trailing slash, so each appended path starts with
     * one.
     */
    public static String IP = "http://203.0.113.10/ec-server";

    /**
     * Upload server base; unlike IP, it ends with a slash.
     */
    public static String SERVERFILE = "http://203.0.113.20/ec-upload/";

    /**
     * Chat server host. OPENFIRE_ANAME repeats OPENFIRE_NAME with a leading @, so the two must
     * change together.
     */
    public static String OPENFIRE_IP = "203.0.113.10";
    public static final String OPENFIRE_NAME = "chatserver.example";
    public static final String OPENFIRE_ANAME = "@chatserver.example";
    /**
     * Download base that DbMsgUser.getUrl and getSourceUrl prepend to stored paths. They check for
     * it with contains, so a path that already holds it is left as it is.
     */
    public static String downFile = "http://203.0.113.20/";
    /**
     * Final, unlike most entries near it, so only the value IP has at class initialization decides
     * it. The same holds for the final group further down.
     */
    public static final String getMsgHis = IP + "/msg/getMsgHis";
    //    登录
    public static String LOGIN = IP + "/ec-user/login";
    //    获取所有群信息
    public static String getRoomsOrUserByuser = IP + "/muc-room/getRoomsOrUserByuser";
    //    创建群聊
    public static String create = IP + "/muc-room/create";
    //    修改群聊名称
    public static String updateName = IP + "/muc-room/updateName";
    //    查询历史消息
    public static String getRoomHis = IP + "/muc-room-his/getRoomHis";
    //    新增群成员
    public static String addUser = IP + "/muc-room-user/addUseNew";
    //    添加群成员
    public static String addUsers = IP + "/muc-room-user/addUsers";
    //    查询群成员
    public static String getRoomUsers = IP + "/muc-room-user/getRoomUsers";
    //    删除群成员
    public static String removeUser = IP + "/muc-room-user/removeUserNew";

    //    获取所有用户
    public static String getAllUser = IP + "/ec-user/getPageAll";
    //    视频通话
    public static String videocreateConference = IP + "/video/createConference";
    //    添加用户到音频通话
    public static String addUserConference = IP + "/voice/addUserConference";
    //    创建音频通话
    public static String createConference = IP + "/voice/createConference";
    //    获取群或者个人信息
    public static String getRoomOrUserByRoomJid = IP + "/muc-room/getRoomOrUserByRoomJid";
    //    获取部门和单位
    public static String getAll = IP + "/ec-org/getAll";
    //    设置头像
    public static String setHeadImage = IP + "/ec-user/setHeadImage";
    //    验证web二维码
    public static String verifyUUID = IP + "/verifyUUID";
    //    pc確認登錄
    public static String pcconfirm = IP + "/confirm";
    //    获取登录状态
    public static String getLoginStatus = IP + "/ec-user/getLoginStatus";
    //    关闭pc登录
    public static String pcLoginOut = IP + "/ec-user/pcLoginOut";
    //    取消登录
    public static String pcCancel = IP + "/cancel";

    public static final String getUserByJid = IP + "/ec-user/getUserByJid";
    public static final String getOrgUpdRecord = IP + "/version/getOrgUpdRecord";
    public static final String getOrgVcode = IP + "/version/getOrgVcode";
    public static final String getUserUpdRecord = IP + "/version/getUserUpdRecord";
    public static final String getLastVersion = IP + "/version/getLastVersion";
    public static final String queryUserStatus = IP + "/ec-user/queryUserStatus";
    //    查询音视频状态，忙碌
    public static final String queryConferenceStatus = IP + "/voice/queryConferenceStatus";
    //    修改密码
    public static final String updPass = IP + "/ec-user/updPass";
    //    查询音视频记录
    public static final String getCallByUserJid = IP + "/ec-call-message/getCallByUserJid";
    //    获取系统时间
    public static final String getCurrentTime = IP + "/public/getCurrentTime";
    //    获取消息直接回话
    public static final String getMsgHisUser = IP + "/msg/getMsgHisUser";
}
