/*
 * Builds the JSON strings sent for outgoing chat messages. Each static factory creates a fresh
 * NChatMsg and sets msgType and msgid. It also sets clientType to ANDROID and any fields the
 * message type needs, then serializes the object with fastjson. fastjson reads the getters and by
 * default leaves out fields whose value is null. The int fields size and voicetime are never null,
 * so they always appear, as 0 when unset. The three-argument getTextString differs: when its
 * content parses as a TipMsg, it builds the message by hand with org.json instead.
 */
package hk.ec.net.bean;

import com.alibaba.fastjson.JSON;

import hk.ec.bean.TipMsg;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.utils.UtilsTime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息传输数据实体
 */
public class NChatMsg {

    /**
     * Values for clientType; every factory in this class stores ANDROID.
     */
    public static  final String PC="PC";
    public static final String  ANDROID="ANDROID";

    /**
     * Stamped once, when the object is constructed, as the decimal string of
     * UtilsTime.getSystemTime(). A message therefore carries the time its NChatMsg was built.
     */
    String createTime=String.valueOf(UtilsTime.getSystemTime());
    String msgType;
    String content;
    String url;
    String videoUrl;
    String msgid;
    String clientType;
    String sourceUrl;//源地址
    String sourceUrlMd5;//原图md5

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrlMd5() {
        return sourceUrlMd5;
    }

    public void setSourceUrlMd5(String sourceUrlMd5) {
        this.sourceUrlMd5 = sourceUrlMd5;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * 生成TextJSON字符串
     */
    public static String getTextString(String coontent, String msgid) {
        // Plain text: the content goes out as a string field, alongside createTime, clientType and
        // the zero-valued size and voicetime.
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType("text");
        nChatMsg.setMsgid(msgid);
        nChatMsg.setContent(coontent);
        nChatMsg.setClientType(ANDROID);
        String o= JSON.toJSONString(nChatMsg);
        return o;
    }
    /**
     * 生成分享的JSON字符串
     */
    public static String getShareString(String coontent, String msgid) {
        // Produces the same msgType "text" and the same fields as getTextString, so a receiver
        // reading this output cannot tell a share from ordinary text.
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType("text");
        nChatMsg.setMsgid(msgid);
        nChatMsg.setContent(coontent);
        nChatMsg.setClientType(ANDROID);
        String o= JSON.toJSONString(nChatMsg);
        return o;
    }
    /**
     * Only getFileString sets size; every other message serializes it as 0.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
    int size;

    private static String jsonToString(NChatMsg nChatMsg)
    {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("msgType","text");
            jsonObject.put("msgid",nChatMsg.getMsgid());
            jsonObject.put("content",nChatMsg.getContent());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getTextString(String coontent, String msgid,String msgType) {
        // The content is parsed as a TipMsg. On success, content is sent as a nested object with
        // text and tipList, and createTime and clientType are left out. Content that is empty
        // or cannot be parsed reaches the fallback below.
        Nlog.show("getTextString:"+coontent);
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType(msgType);
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setMsgid(msgid);
        try {
            TipMsg tipMsg=JSON.parseObject(coontent, TipMsg.class);
            if(tipMsg==null)
            {
                throw new JSONException("empty content");
            }
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("msgType",msgType);
            jsonObject.put("msgid",msgid);
            JSONObject content=new JSONObject();
            content.put("text",tipMsg.getText());
            content.put("tipList",tipMsg.getTipList());
            jsonObject.put("content",content);
            return jsonObject.toString();
        } catch (JSONException | com.alibaba.fastjson.JSONException e) {
            Nlog.show("getTextString:错误");
            e.printStackTrace();
        }
        // The fallback keeps the raw content string. Because it serializes the whole bean,
        // createTime and clientType are included here, unlike in the nested form.
        nChatMsg.setContent(coontent);
        // JSON.toJSON returns a fastjson JSONObject; its toString gives the JSON text that is
        // logged and returned.
        Object o= JSON.toJSON(nChatMsg);
        Nlog.show("getTextString:"+o.toString());
        return o.toString();
    }
    public static String getCallVideoString(String coontent, String msgid) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType("callVideo");
        nChatMsg.setMsgid(msgid);
        // Logs the same createTime value the serializer later reads through getCreateTime, so the
        // logged time matches the sent one.
        Nlog.show("当前时间:"+nChatMsg.getCreateTime());
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setContent(coontent);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }

    public static String getCallString(String coontent, String msgid) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType("callAudio");
        nChatMsg.setMsgid(msgid);
        Nlog.show("当前时间:"+nChatMsg.getCreateTime());
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setContent(coontent);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    /**
     * A recall carries no content or url; those null fields are left out, leaving msgType, msgid,
     * clientType, createTime and the zero ints.
     */
    public static String getRecallString(String msgid) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType("recall");
        nChatMsg.setMsgid(msgid);
        nChatMsg.setClientType(ANDROID);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    public static String getImageUrlString(String url,String type, String msgid, String sourceUrl, String sourceUrlMd5) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType(type);
        nChatMsg.setMsgid(msgid);
        // When url is null, sourceUrl fills both fields. For example, url null and sourceUrl "s"
        // serialize url "s" and sourceUrl "s".
        if(url==null)
        {
            nChatMsg.setUrl(sourceUrl);
        }else {
            nChatMsg.setUrl(url);
        }

        nChatMsg.setSourceUrl(sourceUrl);
        nChatMsg.setSourceUrlMd5(sourceUrlMd5);
        nChatMsg.setClientType(ANDROID);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    /**
     * The single url is stored as both url and sourceUrl, md5 goes into sourceUrlMd5, and msg
     * becomes content.
     */
    public static String getFileString(String url, String type, String msgid, String msg, int size,String md5) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType(type);
        nChatMsg.setMsgid(msgid);
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setSize(size);
        nChatMsg.setContent(msg);
        nChatMsg.setUrl(url);
        nChatMsg.setSourceUrl(url);
        nChatMsg.setSourceUrlMd5(md5);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    /**
     * The duration is sent in voicetime; url is copied into sourceUrl as well.
     */
    public static String getVoiceString(String url, String type, int time, String msgid, String md5) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType(type);
        nChatMsg.setMsgid(msgid);
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setVoicetime(time);
        nChatMsg.setUrl(url);
        nChatMsg.setSourceUrl(url);
        nChatMsg.setSourceUrlMd5(md5);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    /**
     * The video duration also travels in voicetime. The videoUrl field is not set, so it is
     * omitted; the video address goes in url, with a separate sourceUrl.
     */
    public static String getVideoUrl(String url, String type, int time, String msgid, String sourceUrl, String md5) {
        NChatMsg nChatMsg=new NChatMsg();
        nChatMsg.setMsgType(type);
        nChatMsg.setMsgid(msgid);
        nChatMsg.setClientType(ANDROID);
        nChatMsg.setVoicetime(time);
        nChatMsg.setUrl(url);
        nChatMsg.setSourceUrl(sourceUrl);
        nChatMsg.setSourceUrlMd5(md5);
        Object o= com.alibaba.fastjson.JSONObject.toJSON(nChatMsg);
        return o.toString();
    }
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * No factory here sets thumbUrl, so it is absent from their JSON.
     */
    String thumbUrl;

    /**
     * Prints every field, nulls included, for logging; the wire format comes from the fastjson
     * calls instead.
     */
    @Override
    public String toString() {
        return "NChatMsg{" +
                "createTime='" + createTime + '\'' +
                ", msgType='" + msgType + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", msgid='" + msgid + '\'' +
                ", clientType='" + clientType + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", sourceUrlMd5='" + sourceUrlMd5 + '\'' +
                ", voicetime=" + voicetime +
                ", size=" + size +
                ", thumbUrl='" + thumbUrl + '\'' +
                '}';
    }

    public int getVoicetime() {
        return voicetime;
    }

    public void setVoicetime(int voicetime) {
        this.voicetime = voicetime;
    }

    /**
     * Set only by getVoiceString and getVideoUrl; other messages send 0.
     */
    int voicetime;


    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }


    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The serializer reads this getter, so a createTime cleared to null still goes out with a
     * time. That time is taken fresh on each call, so two calls can return different values.
     */
    public String getCreateTime() {
        if(createTime==null)
        {
            return ""+UtilsTime.getSystemTime();
        }
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
