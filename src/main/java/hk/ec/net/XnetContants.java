/*
 * Collects shared string constants: keys for stored login and user data, message type tags, SIP
 * and conference fields, a storage directory and an upload address. SIPSERVER and uploadFile are
 * not final, so any code can reassign them.
 */
package hk.ec.net;

import android.os.Environment;

import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;

public class XnetContants {
    public static final String LOGINID = "loginid";//  USERNAME
    public static final String LOGINPASS = "loginpass";//  PASSWORD
    public static final String LOGINSTATUS = "loginstatus";//  登陆状态信息
    public static final String ClIENTID = "clientId";//  ClIENTID
    public static final String USERNAME = "username"; //昵称
    public static final String USERICON = "usericon";//  USERICON
    //语音登陆参数
    public static String SIPSERVER = "203.0.113.10:5060";// 语音服务器
    public static final String PHONE = "phone";
    public static final String TOKEN = "token"; // 渠道唯一标示
    public static final String NAME = "name"; //渠道名称
    public static final String audio = "audio"; //语音
    public static final String video = "video"; //视频
    public static final String location = "location"; //位置
    public static final String share = "share"; //分享
    public static final String file = "file"; //文件
    public static final String callVideo = "callVideo"; //视频通话

    public static final String recall = "recall"; //撤回消息类型
    public static final String text = "text"; //文本消息类型
    public static final String MUCVIDEONO = "mucvideono";// 会议号
    public static final String MUCVIDEOPASS = "mucvideopass";// 会议密码
    /**
     * Holds "callAudio" despite its shorter name, pairing with callVideo.
     */
    public static final String call = "callAudio";
    public static final String image = "image";
    public static final String tip = "tip";
    /**
     * Built once when the class loads from MulChatManagerConstants.SERVERFILE, so a later change
     * to SERVERFILE is not reflected unless this field is reassigned.
     */
    public static String uploadFile = MulChatManagerConstants.SERVERFILE+"/upload/uploadFile";// 文件上传地址
    /**
     * Resolved at class load; the trailing slash lets file names be appended directly.
     */
    public static final String fileDir = Environment.getExternalStorageDirectory()+"/ec3/";
    public static final String SIPNO = "sipno";// SIP号码
    public static final String MSGHISTORY = "msghistory";// 消息历史记录
    public static final String MSGUSER = "msguser";
    public static final String USERINFO = "userinfo";//用户信息 登陆成功返回

}
