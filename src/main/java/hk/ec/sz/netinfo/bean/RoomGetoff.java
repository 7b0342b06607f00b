/*
 * Holds one group-room message as received (timestamp, room id, sender nickname, message id and an
 * escaped JSON body) and turns it into a DbMsgRoom row through toDbmsgroom. That method marks the
 * row as sent and flags it as the user's own when the nickname contains USerUtils.getUserName().
 * It then copies the room and message ids and parses the body into NChatMsg to pick the time and
 * the type-specific fields. It returns null when the body yields no NChatMsg or no message type,
 * and for call records.
 */
package hk.ec.sz.netinfo.bean;

import com.alibaba.fastjson.JSON;

import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.net.bean.NChatMsg;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.utils.UtilsTime;

public class RoomGetoff {
    /**
     * Not read by toDbmsgroom; the stored time comes from the createTime inside the body instead.
     */
    String ts;
    String roomJid;
    String senderNickname;
    String msgId;
    String body;



    @Override
    public String toString() {
        return "RoomGetoff{" +
                "ts='" + ts + '\'' +
                ", senderNickname='" + senderNickname + '\'' +
                ", msgId='" + msgId + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public DbMsgRoom toDbmsgroom() {
        DbMsgRoom tmpmsg = new DbMsgRoom();
        tmpmsg.setSendStatus(1);
        tmpmsg.setFromUser(senderNickname);
        // Matching is by substring: a nickname "alice@room" contains "alice" and gets type 1,
        // while a null nickname counts as someone else's message.
        if (senderNickname != null) {
            if (senderNickname.contains(USerUtils.getUserName()))
                tmpmsg.setType(1);
            else
                tmpmsg.setType(0);
        } else
            tmpmsg.setType(0);

            // The room id must be set before the switch, because the file case reads it back
            // through getMsgFrom.
            tmpmsg.setMsgFrom(roomJid);
            tmpmsg.setMsgid(msgId);

        NChatMsg  nChatMsg=null;
        try {
            // The body arrives with quotes escaped as &quot; and must be unescaped before JSON
            // parsing. A null body throws here, nChatMsg stays null and the method returns null.
            body=body.replaceAll("&quot;","\"");
             nChatMsg = JSON.parseObject(body, NChatMsg.class);
            // A non-numeric createTime throws here after nChatMsg is already set, so the time
            // falls back to now but the switch below still fills in the fields.
            tmpmsg.setTime(Long.valueOf(nChatMsg.getCreateTime()));
        } catch (Exception e) {
            tmpmsg.setTime(UtilsTime.getSystemTime());
            Nlog.show("toDbmsgroom：发生错误");
        }

        if (nChatMsg!=null&&nChatMsg.getMsgType() != null) {
            switch (nChatMsg.getMsgType()
            ) {
                case "text":
                    tmpmsg.setMsgType("text");
                    tmpmsg.setMsg(nChatMsg.getContent());
                    break;
                case "audio":
                    tmpmsg.setMsgType("audio");
                    tmpmsg.setUrl(nChatMsg.getUrl());
                    tmpmsg.setAudiotime(nChatMsg.getVoicetime());
                    break;
                case "video":
                    tmpmsg.setMsgType("video");
                    tmpmsg.setUrl(nChatMsg.getUrl());
                    break;
                case "image":
                    tmpmsg.setMsgType("image");
                    tmpmsg.setUrl(nChatMsg.getUrl());
                    break;
                case "recall":
                    tmpmsg.setMsgType("recall");
                    break;

                // The size goes into the audiotime field. For content judged a video this is then
                // overwritten with -1 and no display name is set; otherwise msg gets the name from
                // findFileName. The stored type is whatever getFileType returns for the content,
                // not "file".
                case "file":
                    tmpmsg.setUrl(nChatMsg.getUrl());
                    tmpmsg.setAudiotime(nChatMsg.getSize());

                    if (FileUtils.getFileType(nChatMsg.getContent()).equals("video"))
                        tmpmsg.setAudiotime(-1);
                    else {
                        tmpmsg.setMsg(ChatMsgRoomSend.findFileName(tmpmsg.getMsgFrom(), nChatMsg.getContent(), 3, 1));
                    }

                    tmpmsg.setMsgType(FileUtils.getFileType(nChatMsg.getContent()));
                    break;

                // call records are not stored as room messages
                case "callAudio":
                case "callVideo":
                    return null;
            }
            // Message types not listed above still return the row, with no msgType set.
            return tmpmsg;
        }

        return null;
    }
}
