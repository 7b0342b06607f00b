package hk.ec.chat;

public class ChatMsgConstants {
    /**
     * Receiver values lie in 129 to 137, and sender values lie in 17 to 24 plus 34. Both adapters
     * switch on these as RecyclerView view types, so every value must stay unique.
     */
    public static final int GET_AUDIO=135;  //语音消息 RECEIVER
    public static final int GET_CALL=129;   //通话消息 RECEIVER
    public static final int GET_CALLVIDEO= 130; //视频通话 RECEIVER
    public static final int GET_FILE=132;   //文件消息 RECEIVER
    public static final int GET_IMAGE=133;  //图片消息 RECEIVER
    public static final int GET_RECALL=131; //撤回消息 RECEIVER
    public static final int GET_TEXT=134;   //文本消息 RECEIVER
    public static final int GET_TIP=137;    //提示 RECEIVER
    public static final int GET_VIDEO=136;   //视频消息 RECEIVER
    public static final int SEND_AUDIO=20;  //语音消息 SENDER
    public static final int SEND_CALL=24;   //通话消息 SENDER
    public static final int SEND_CALLVIDEO=34;  //视频通话 SENDER
    public static final int SEND_FILE=22;   //文件消息 SENDER
    public static final int SEND_IMAGE=19;  //图片消息 SENDER
    public static final int SEND_RECALL=23; //撤回消息 SENDER
    public static final int SEND_TEXT=17;   //文本消息 SENDER
    public static final int SEND_TIP=18;    //提示 SENDER
    public static final int SEND_VIDEO=21;  //视频消息 SENDER

}
