/*
 * Shows a list of DbMsgUser messages in a RecyclerView with the same flow as AdapterRoomMsg:
 * getItemViewType picks a ChatMsgConstants code, onCreateViewHolder builds a holder for it, and
 * onBindViewHolder calls that holder's loadUser with a time flag from setTvTime. Unlike that
 * adapter, it draws voice and video call rows with the text holders, and tip rows with the recall
 * holder. Sent rows get the user's own icon, read at construction. Received rows get fromIcon,
 * which stays null until setFromIcon is called.
 */
package hk.ec.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.chat.receiver.ViewHoldRxAudio;
import hk.ec.chat.receiver.ViewHoldRxFile;
import hk.ec.chat.receiver.ViewHoldRxImage;
import hk.ec.chat.receiver.ViewHoldRxText;
import hk.ec.chat.receiver.ViewHoldRxVideo;
import hk.ec.chat.send.ViewHoldSendFile;
import hk.ec.chat.send.ViewHoldSendImage;
import hk.ec.chat.send.ViewHoldSendText;
import hk.ec.chat.send.ViewHoldVideoImage;
import hk.ec.chat.send.ViewHoldVoiceImage;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

import java.util.List;

/**
 * 针对个人的用户消息Adapter
 */
public class AdapterUSerMsg extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference. Positions from RecyclerView index straight into it, so any change needs a
     * matching notify call.
     */
    private List<DbMsgUser> msgList;
    private Context context;
    ChatRun chatRun;
    String icon;
    /**
     * Icon handed to every received holder at bind time. It is null until setFromIcon runs, and it
     * is read again on each bind.
     */
    String fromIcon;

    public String getFromIcon() {
        return fromIcon;
    }

    /**
     * Does not rebind anything. Rows already shown keep the icon they were bound with until
     * RecyclerView binds them again.
     */
    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    /**
     * Only the own icon is fetched here, once. fromIcon is left to the setter.
     */
    public AdapterUSerMsg(List<DbMsgUser> msgList, Context context, ChatRun chatRun) {
        this.msgList = msgList;
        this.context = context;
        this.chatRun = chatRun;
        icon = USerUtils.getUserIcon();
    }

    /**
     * Call codes become text rows. GET_CALL and GET_CALLVIDEO build ViewHoldRxText on
     * chat_get_text, and SEND_CALL and SEND_CALLVIDEO build ViewHoldSendText on chat_send_text.
     * GET_TIP, SEND_TIP and GET_RECALL have no case, so together with SEND_RECALL they build
     * ViewHoldRxTxMsg.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ChatMsgConstants.GET_TEXT:
                return new ViewHoldRxText(getTextView(parent));  //文本消息 RECEIVER
            case ChatMsgConstants.GET_IMAGE:
                return new ViewHoldRxImage(getImageView(parent));   //图片消息 RECEIVER
            case ChatMsgConstants.GET_FILE:
                return new ViewHoldRxFile(getFileView(parent));    //文件消息 RECEIVER
            case ChatMsgConstants.GET_VIDEO:
                return new ViewHoldRxVideo(getVideoView(parent));    //视频消息 RECEIVER
            case ChatMsgConstants.GET_AUDIO:
                return new ViewHoldRxAudio(getAudioView(parent));   //语音消息 RECEIVER
            case ChatMsgConstants.GET_CALL:
                return new ViewHoldRxText(getTextView(parent));   //通话消息 RECEIVER
            case ChatMsgConstants.SEND_TEXT:
                return new ViewHoldSendText(sendTextView(parent));  //文本消息 SENDER
            case ChatMsgConstants.SEND_IMAGE:
                return new ViewHoldSendImage(sendImageView(parent));    //图片消息 SENDER
            case ChatMsgConstants.SEND_AUDIO:
                return new ViewHoldVoiceImage(sendVoiceView(parent));  //语音  SENDER
            case ChatMsgConstants.SEND_VIDEO:
                return new ViewHoldVideoImage(sendVideoView(parent));  //视频  SENDER
            case ChatMsgConstants.SEND_FILE:
                return new ViewHoldSendFile(sendFileView(parent));  //文件消息 SENDER
            case ChatMsgConstants.GET_CALLVIDEO:
                return new ViewHoldRxText(getTextView(parent));   //视频通话消息 RECEIVER
            case ChatMsgConstants.SEND_CALLVIDEO:
                return new ViewHoldSendText(sendTextView(parent));   //视频通话消息 SENDER
            case ChatMsgConstants.SEND_CALL:
                return new ViewHoldSendText(sendTextView(parent));   //通话消息 SENDER

            case ChatMsgConstants.SEND_RECALL:
                return new ViewHoldRxTxMsg(rxTxView(parent));   //撤回消息 SENDER
            default:
                return new ViewHoldRxTxMsg(rxTxView(parent));   //撤回、提示等消息
        }
    }

    /**
     * The position doubles as the id, so ids belong to slots, not to messages, and shift when rows
     * are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Branches are tried in order by the holder's runtime class. Sent holders get icon, received
     * holders get fromIcon, and ViewHoldRxTxMsg gets only the message and the time flag. Every
     * class onCreateViewHolder builds has a branch here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        boolean b = setTvTime(msgList, position);
        if (holder instanceof ViewHoldRxTxMsg) {
            ((ViewHoldRxTxMsg) holder).loadUser(msgList.get(position), b);

        } else if (holder instanceof ViewHoldSendFile) {
            ((ViewHoldSendFile) holder).loadUser(msgList.get(position), context, chatRun, b, icon);

        } else if (holder instanceof ViewHoldSendImage) {
            ((ViewHoldSendImage) holder).loadUser(msgList.get(position), context, chatRun, b, icon);

        } else if (holder instanceof ViewHoldSendText) {
            ((ViewHoldSendText) holder).loadUser(msgList.get(position), context, chatRun, b, icon);

        } else if (holder instanceof ViewHoldVideoImage) {
            ((ViewHoldVideoImage) holder).loadUser(msgList.get(position), context, chatRun, b, icon);

        } else if (holder instanceof ViewHoldVoiceImage) {
            ((ViewHoldVoiceImage) holder).loadUser(msgList.get(position), context, chatRun, b, icon);

        } else if (holder instanceof ViewHoldRxFile) {
            ((ViewHoldRxFile) holder).loadUSer(msgList.get(position), context, chatRun, b, fromIcon);

        } else if (holder instanceof ViewHoldRxAudio) {
            ((ViewHoldRxAudio) holder).loadUser(msgList.get(position), context, chatRun, b, fromIcon);

        } else if (holder instanceof ViewHoldRxImage) {
            ((ViewHoldRxImage) holder).loadUser(msgList.get(position), context, chatRun, b, fromIcon);

        } else if (holder instanceof ViewHoldRxText) {
            ((ViewHoldRxText) holder).loadUser(msgList.get(position), context, chatRun, b, fromIcon);

        } else if (holder instanceof ViewHoldRxVideo) {
            ((ViewHoldRxVideo) holder).loadUser(msgList.get(position), context, chatRun, b, fromIcon);
        }
    }


    /**
     * The received side numbers kinds exactly as AdapterRoomMsg does. Example: type 0 with
     * "callAudio" gives 7, then GET_CALL (129), which is drawn as a received text row.
     */
    @Override
    public int getItemViewType(int position) {

        // 0 is the only received value; anything else is treated as sent.
        int type = msgList.get(position).getType();
        int ret = 0;
        switch (type) {
            case 0:
                String msgType = msgList.get(position).getMsgType();
                // Returns early because switching on a null String would throw
                // NullPointerException. Any unknown kind below becomes -1 and so GET_RECALL.
                if (msgType == null) return ChatMsgConstants.GET_RECALL;
                switch (msgType) {
                    case "tip":
                        ret = 1;
                        break;
                    case "recall":
                        ret = 5;
                        break;
                    case "text":
                        ret = 0;
                        break;
                    case "image":
                        ret = 2;
                        break;
                    case "audio":
                        ret = 3;
                        break;
                    case "file":
                        ret = 4;
                        break;
                    case "video":
                        ret = 6;
                        break;
                    case "callAudio":
                        ret = 7;
                        break;
                    case "callVideo":
                        ret = 8;
                        break;
                    default:
                        ret = -1;
                }
                switch (ret) {
                    case -1:
                        return ChatMsgConstants.GET_RECALL;
                    case 0:
                        return ChatMsgConstants.GET_TEXT;  //文本消息 RECEIVER
                    case 1:
                        return ChatMsgConstants.GET_TIP;
                    case 2:
                        return ChatMsgConstants.GET_IMAGE;  //图片消息 RECEIVER
                    case 3:
                        return ChatMsgConstants.GET_AUDIO;  //语音消息 RECEIVER
                    case 4:
                        return ChatMsgConstants.GET_FILE;   //文件消息 RECEIVER
                    case 5:
                        return ChatMsgConstants.GET_RECALL;     //撤回消息 RECEIVER
                    case 6:
                        return ChatMsgConstants.GET_VIDEO;   //视频消息 RECEIVER
                    case 7:
                        return ChatMsgConstants.GET_CALL;   //通话消息 RECEIVER
                    case 8:
                        return ChatMsgConstants.GET_CALLVIDEO;  //视频通话 RECEIVER
                }
                // Every number set above has a return case, so this break is never taken.
                break;
            default:
                // Sent calls return straight from the string switch: "callVideo" gives
                // SEND_CALLVIDEO (34) and "callAudio" gives SEND_CALL (24). Other kinds go through
                // the numbering, so "file" gives 4, then SEND_FILE (22), built as ViewHoldSendFile
                // on chat_send_file.
                String msgType1 = msgList.get(position).getMsgType();
                if (msgType1 == null) return ChatMsgConstants.GET_RECALL;

                switch (msgType1) {
                    case "callVideo":
                        return ChatMsgConstants.SEND_CALLVIDEO;
                    case "callAudio":
                        return ChatMsgConstants.SEND_CALL;
                    case "tip":
                        ret = 1;
                        break;
                    case "recall":
                        ret = 5;
                        break;
                    case "text":
                        ret = 0;
                        break;
                    case "image":
                        ret = 2;
                        break;
                    case "audio":
                        ret = 3;
                        break;
                    case "file":
                        ret = 4;
                        break;
                    case "video":
                        ret = 6;
                        break;
                    default:
                        ret = -1;
                }
                switch (ret) {
                    case -1:
                        return ChatMsgConstants.GET_RECALL;
                    case 0:
                        return ChatMsgConstants.SEND_TEXT;  //文本消息 SENDER
                    case 1:
                        return ChatMsgConstants.SEND_TIP;
                    case 2:
                        return ChatMsgConstants.SEND_IMAGE; //图片消息 SENDER
                    case 3:
                        return ChatMsgConstants.SEND_AUDIO; //语音消息 SENDER
                    case 4:
                        return ChatMsgConstants.SEND_FILE;  //文件消息 SENDER
                    case 5:
                        return ChatMsgConstants.SEND_RECALL; //撤回消息 SENDER
                    case 6:
                        return ChatMsgConstants.SEND_VIDEO; //视频消息 SENDER

                }
                // The switch above covers every number that can be set here, so this break is
                // never taken either.
                break;

        }
        // Since both branches return on every path, this line is not reached; the method still
        // needs a final return.
        return ChatMsgConstants.GET_RECALL;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows and therefore no bind calls.
        return msgList.size();
    }

    /**
     * 计算出哪个位置循序显示时间
     */
    public boolean setTvTime(List<DbMsgUser> list, int position) {
        // Row 0 always shows its time. Otherwise the row's time is compared with the row just
        // before it in the list.
        if (position == 0) {
            return true;
        } else {
            long last = list.get(position - 1).getTime();
            long now = list.get(position).getTime();
            // The threshold is 120000 and the gap must be strictly greater. Example: times 1000000
            // then 1120000 give false, while 1000000 then 1120001 give true. An equal or earlier
            // time than the row before never shows the time.
            long min = 1000 * 60 * 2;
            if (now - last > min) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each helper inflates with attachToRoot false, so the parent only provides layout params and
     * RecyclerView attaches the view itself.
     */
    public View getTextView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_get_text, parent, false);
    }
    public View getFileView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_get_file, parent, false);
    }
    public View getImageView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_get_img, parent, false);
    }
    public View getAudioView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_get_audio, parent, false);
    }
    public View getVideoView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_get_video, parent, false);
    }
    public View sendTextView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_text, parent, false);
    }
    public View sendImageView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_image, parent, false);
    }
    public View sendVoiceView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_voice, parent, false);
    }
    public View sendVideoView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_video, parent, false);
    }
    public View sendFileView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_file, parent, false);
    }
    /**
     * In this adapter it backs only the recall, tip and fallback rows; call rows use the text
     * layouts instead.
     */
    public View rxTxView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_recall, parent, false);
    }
}
