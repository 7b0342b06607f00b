/*
 * Binds a list of chat message records to a RecyclerView, drawing received messages with the
 * msg_rx_item layout and sent ones with msg_item. getItemViewType reads each record's type,
 * onCreateViewHolder picks a holder class from it, and onBindViewHolder routes each row to
 * rxMsgTypeHold or txMsgTypeHold after setTvTime decides whether to show a timestamp. Each bind
 * first hides every content block and then shows only the block for the message type, because
 * holders are recycled between rows. A multi-select mode, switched with setOpenCheckBox, shows a
 * checkbox on each row and collects the ticked records in chooseCheck, which callers read back
 * through getChooseCheck.
 */
package hk.ec.sz.netinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.act.ecfile.FileOnclick;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.chatport.USerUtils;
import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.video.CallUtils;
import hk.ec.media.video.VideoHelp;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.VideoInterface;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.sz.netinfo.widge.LoadingCircleView;
import hk.ec.utils.UtilsTime;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.ExpressionUtil;

public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored as given, so changes the caller makes to it appear here once the
     * adapter is notified.
     */
    private List<DbMsgUser> msgList;
    /**
     * Offset added to the adapter position in onBindViewHolder to get the list index; it starts at
     * 0 and this class does not change it.
     */
    private int value = 0;
    private Context context;
    /**
     * One voice player shared by all rows, created on the first voice-row click.
     */
    AdPlayVoice adPlayVoice;
    private String fromName; //发信息者的昵称
    private String fromIcon; //发信息者的头像
    /**
     * Passed to each ChatLongItem long-press listener; set it through setChatRun before rows are
     * bound, or those listeners receive null.
     */
    ChatRun chatRun;
    /**
     * Multi-select mode flag, read on every bind to show or hide the row checkboxes.
     */
    boolean openCheckBox = false;
    /**
     * Records ticked in multi-select mode, matched by the records' equals in contains and remove.
     */
    List<DbMsgUser> chooseCheck = new ArrayList<>();

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public MsgAdapter(List<DbMsgUser> list, Context context) {
        this.msgList = list;
        this.context = context;
    }

    public ChatRun getChatRun() {
        return chatRun;
    }

    public void setChatRun(ChatRun chatRun) {
        this.chatRun = chatRun;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new GetViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msg_rx_item, parent, false));
        } else {
            return new SendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int defPo) {
        // With value at 0 the list index equals the adapter position.
        int position = defPo + value;
        DbMsgUser msg = msgList.get(position);
        // The holder class, chosen in onCreateViewHolder from the type, decides which bind path
        // runs.
        if (viewHolder instanceof GetViewHolder) {
            final GetViewHolder getViewHolder = (GetViewHolder) viewHolder;
            setTvTime(getViewHolder.tvSendTime, msgList, position);
            rxMsgTypeHold(msg, getViewHolder, position);
        } else {
            final SendViewHolder sendViewHolder = (SendViewHolder) viewHolder;
            setTvTime(sendViewHolder.tvSendTime, msgList, position);
            txMsgTypeHold(msg, sendViewHolder);
        }
    }


    /**
     * Shows the time on the first row and on any row more than two minutes after the row above it,
     * so short bursts of messages share one timestamp.
     */
    public void setTvTime(TextView tvSendTime, List<DbMsgUser> msgList, int position) {
        // The first row has no earlier message to compare with, so its time is always shown.
        if (position == 0) { //第一条
            tvSendTime.setVisibility(View.VISIBLE);
            tvSendTime.setText(UtilsTime.getStringTime(msgList.get(0).getTime()));
        } else {
            DbMsgUser item = msgList.get(position - 1);
            long lastiem = item.getTime();
            long nowitem = msgList.get(position).getTime();
            // Example: previous at 100000 and this one at 220000 gives 120000, which is not
            // greater than 2 * 60 * 1000, so the label is hidden; at 220001 it is shown.
            long x = nowitem - lastiem;
            if (x > 2 * 60 * 1000) { //超过2分钟才显示
                tvSendTime.setVisibility(View.VISIBLE);
                tvSendTime.setText(UtilsTime.getStringTime(msgList.get(position).getTime()));
            } else {
                // GONE rather than INVISIBLE, so a hidden label takes no space in the row.
                tvSendTime.setVisibility(View.GONE);
            }
        }
    }

    //隐藏左边的View
    public void hideGetView(GetViewHolder getViewHolder) {
        // Also restores the avatar, which the recall case and a null message type hide on a
        // recycled holder.
        getViewHolder.ivHead.setVisibility(View.VISIBLE);
        getViewHolder.tvMsgStatus.setVisibility(View.GONE); //普通消息的status隐藏
        getViewHolder.llTxtRoot.setVisibility(View.GONE);
        getViewHolder.llVoiceRoot.setVisibility(View.GONE);
        getViewHolder.rlVideoRoot.setVisibility(View.GONE);
        getViewHolder.llWebRoot.setVisibility(View.GONE);
        getViewHolder.rlImageRoot.setVisibility(View.GONE);
    }

    /**
     * Binds a received message: checkbox first, then all content blocks are reset, then the
     * avatar, then the single block for the message type.
     */
    public void rxMsgTypeHold(DbMsgUser msg, GetViewHolder getViewHolder, int position) {
        //多选按钮
        if (isOpenCheckBox()) {
            getViewHolder.checkBox.setVisibility(View.VISIBLE);
            opencheck(msg, getViewHolder);
        } else {
            getViewHolder.checkBox.setVisibility(View.GONE);
        }

        // Must run before the switch; without it a recycled holder would still show the block left
        // by the message it showed before.
        hideGetView(getViewHolder);
        getViewHolder.ivHead.setOnClickListener(new LookOtherUser(context, msg.getMsgFrom())); //查看头像事件
        MyGlide.displayImage(context, getViewHolder.ivHead, fromIcon); // 设置头像
        // A record without a type shows no avatar, name or content block, so its row is empty
        // apart from the time label and checkbox.
        if (msg.getMsgType() == null) {
            getViewHolder.tvName.setVisibility(View.GONE);
            getViewHolder.ivHead.setVisibility(View.GONE);
            return;
        }
        switch (msg.getMsgType()) {
            case "text": {
                // ExpressionUtil turns the message text into a SpannableString, with 14 as its
                // size argument, so emoticon codes are drawn in the text.
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, msg.getMsg(), 14);
                getViewHolder.txtContent.setText(spannableString);
                getViewHolder.llTxtRoot.setVisibility(View.VISIBLE);
                getViewHolder.llTxtRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, msg)); //长按监听
                // Clears any call-redial click listener a recycled holder may still have on this
                // block from a call row.
                getViewHolder.llTxtRoot.setOnClickListener(null);
            }
            break;
            case "callVideo":
                // With no message text the block stays hidden from hideGetView and the row shows
                // only the avatar.
                if (msg.getMsg() != null) {
                    getViewHolder.llTxtRoot.setVisibility(View.VISIBLE);
                    String callText;
                    // A stored local video value takes precedence over the message text; both are
                    // shown after the "[视频L] " marker.
                    if (msg.getLocalVideo() != null) {
                        callText = "[视频L] " + msg.getLocalVideo();
                    } else {
                        callText = "[视频L] " + msg.getMsg();
                    }
                    SpannableString callSpannable = ExpressionUtil.getExpressionString(Qapp.application, callText, 14);
                    getViewHolder.txtContent.setText(callSpannable);
                    getViewHolder.llTxtRoot.setOnClickListener(v -> {
                        try {
                            // The current top activity from BaseStack is cast to XChatAct to get
                            // the chat partner, so the click only places a call from that screen.
                            XChatAct name = (XChatAct) BaseStack.newIntance().currentActivity();
                            USer mo = name.toUser();
                            // The partner record gets check status 1 before it is handed to
                            // CallUtils.
                            mo.setCheckStatus(1);
                            CallUtils.callVideo(mo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    });
                }
                break;
            case "callAudio":
                // Same as the video-call case but the text is always the message itself and the
                // call is a voice call.
                if (msg.getMsg() != null) {
                    getViewHolder.llTxtRoot.setVisibility(View.VISIBLE);
                    String callText;
                    callText = "[电话L] " + msg.getMsg();
                    SpannableString callSpannable = ExpressionUtil.getExpressionString(Qapp.application, callText, 14);
                    getViewHolder.txtContent.setText(callSpannable);
                    getViewHolder.llTxtRoot.setOnClickListener(v -> {
                        try {
                            XChatAct name = (XChatAct) BaseStack.newIntance().currentActivity();
                            USer mo = name.toUser();
                            mo.setCheckStatus(1);
                            CallUtils.callVoice(mo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                }
                break;
            case "image":
                getViewHolder.rlImageRoot.setVisibility(View.VISIBLE);
                // Received images load only from the remote url; there is no local path for them.
                MyGlide.displayImageToChat(context,getViewHolder.ivImage, msg.getUrl());
                getViewHolder.rlImageRoot.setOnClickListener(new ImageClick(msg, context));
                getViewHolder.rlImageRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, msg));
                break;
            case "audio": {
                getViewHolder.llVoiceRoot.setVisibility(View.VISIBLE);
                // Duration is shown as a number with a trailing double quote, e.g. 7 becomes 7".
                getViewHolder.tvVoiceTime.setText(String.format("%d\"", msg.getVoicetime()));
                getViewHolder.llVoiceRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, msg));
                // A voice status of 0 marks an unplayed message, shown with the unread icon.
                if (msg.getVoicestatus() == 0) {
                    getViewHolder.ivVoiceRead.setVisibility(View.VISIBLE);
                } else {
                    getViewHolder.ivVoiceRead.setVisibility(View.GONE);
                }
                getViewHolder.llVoiceRoot.setOnClickListener(v -> {
                    // The first click marks the message played in memory, rebinds the row so the
                    // unread icon goes away, then saves the record keyed by its msgid column.
                    if (msg.getVoicestatus() == 0) {
                        msg.setVoicestatus(1);
                        // position here is the list index, passed to notifyItemChanged as an
                        // adapter position; the two match while value is 0.
                        notifyItemChanged(position);
                        SQLiteUtils.updateItem(msg, "msgid", msg.getMsgid());
                    }
                    if (adPlayVoice == null) {
                        adPlayVoice = new AdPlayVoice();
                    }
                    if (adPlayVoice.isRun()) {

                    }
                });
            }
            break;
            case "video": {
                getViewHolder.rlVideoRoot.setVisibility(View.VISIBLE);
                getViewHolder.rlVideoRoot.setOnClickListener(new VideoInterface(context, msg));
                // A duration of zero or less hides the length label instead of showing 0.
                if (msg.getVoicetime() <= 0) {
                    getViewHolder.tvVideoTime.setVisibility(View.GONE);
                } else {
                    getViewHolder.tvVideoTime.setVisibility(View.VISIBLE);
                    getViewHolder.tvVideoTime.setText(UtilsTime.getVideoTime(msg.getVoicetime()));
                }
                getViewHolder.rlVideoRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, msg));
                // The thumbnail is built from the video url inside the bind call itself, so it is
                // produced again each time this row is bound.
                Bitmap bitmap = VideoUtils.createVideoThumbnail(msg.getUrl(), 2);

                MyGlide.displayImageBanner(context, getViewHolder.ivVideoImage, bitmap);

            }
            break;
            case "file":
                // The block is shown before the try, so if a call below throws, the row shows the
                // fields set before the failure.
                getViewHolder.llWebRoot.setVisibility(View.VISIBLE);
                try {
                    // The message text holds the file name, which picks the icon and is shown as
                    // the title.
                    FileUtils.setImageView(getViewHolder.ivWebImage, msg.getMsg());
                    getViewHolder.llWebRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, msg));
                    getViewHolder.tvWebTitle.setText(msg.getMsg());
                    getViewHolder.llWebRoot.setOnClickListener(new FileOnclick(msg));
                    // The voicetime field is read as the file size here and formatted into a
                    // readable size.
                    getViewHolder.tvWebTag.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(msg.getVoicetime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "recall":
                getViewHolder.tvMsgStatus.setVisibility(View.VISIBLE);
                getViewHolder.ivHead.setVisibility(View.GONE);
                // The notice names the sender by looking up their user record from the msgFrom
                // value.
                getViewHolder.tvMsgStatus.setText(USer.getQueryUser(msg.getMsgFrom()).getUserName() + "撤回一条消息");
                break;
        }
    }


    //隐藏发送View
    public void hideSendView(SendViewHolder sendViewHolder) {
        sendViewHolder.tvSendStatus.setVisibility(View.GONE);
        sendViewHolder.ivHead.setVisibility(View.VISIBLE);
        sendViewHolder.llTxtRoot.setVisibility(View.GONE);
        sendViewHolder.llVoiceRoot.setVisibility(View.GONE);
        sendViewHolder.rlVideoRoot.setVisibility(View.GONE);
        sendViewHolder.rlImageRoot.setVisibility(View.GONE);
        sendViewHolder.llWebRoot.setVisibility(View.GONE);
    }

    //设置发送的View
    public void txMsgTypeHold(DbMsgUser nChatMsg, SendViewHolder sendViewHolder) {
        //多选按钮
        if (isOpenCheckBox()) {
            sendViewHolder.checkBox.setVisibility(View.VISIBLE);
            opencheck(nChatMsg, sendViewHolder);
        } else {
            sendViewHolder.checkBox.setVisibility(View.GONE);
        }

        // A send status of -1 shows the failure icon; any other value hides it.
        if (nChatMsg.getSendStatus() == -1) {
            sendViewHolder.ivWarning.setVisibility(View.VISIBLE);
            sendViewHolder.ivWarning.setOnClickListener(v -> {
                Activity activity = BaseStack.newIntance().currentActivity();
                //判断页面是哪个界面,是否为普通聊天记录界面
                if (activity instanceof XChatAct) {

                }
            });
        } else {
            sendViewHolder.ivWarning.setVisibility(View.GONE);
        }
        hideSendView(sendViewHolder);
        // No user id is passed for a sent message's avatar, unlike received rows, which pass the
        // sender.
        sendViewHolder.ivHead.setOnClickListener(new LookOtherUser(context)); //查看头像事件
        // The avatar comes from USerUtils.getUserIcon, not from fromIcon, which only received rows
        // use.
        MyGlide.displayImage(context, sendViewHolder.ivHead, USerUtils.getUserIcon()); // 设置头像
        // Unlike rxMsgTypeHold there is no null check on the message type before this switch.
        switch (nChatMsg.getMsgType()) {
            case "text": {
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, nChatMsg.getMsg(), 14);
                sendViewHolder.txtContent.setText(spannableString);
                sendViewHolder.llTxtRoot.setVisibility(View.VISIBLE);

                sendViewHolder.llTxtRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, nChatMsg)); //长按监听
                // Clears a call-redial listener left on this block by a call row that used this
                // holder before.
                sendViewHolder.llTxtRoot.setOnClickListener(null);
            }
            break;
            case "callVideo":
                sendViewHolder.ivHead.setVisibility(View.VISIBLE);
                // VideoHelp builds the call text from the message and the local video value; a
                // null result leaves the block hidden.
                String result = VideoHelp.sendCallString(nChatMsg.getMsg(), nChatMsg.getLocalVideo());
                if (result != null) {
                    // Sent call rows put the marker after the text, received rows put it before.
                    String xdresult = result + " [视频R]";
                    SpannableString callSpannable = ExpressionUtil.getExpressionString(Qapp.application, xdresult, 14);
                    sendViewHolder.txtContent.setText(callSpannable);
                    sendViewHolder.llTxtRoot.setVisibility(View.VISIBLE);
                    sendViewHolder.llTxtRoot.setOnClickListener(v -> {
                        try {
                            XChatAct name = (XChatAct) BaseStack.newIntance().currentActivity();
                            USer mo = name.toUser();
                            mo.setCheckStatus(1);
                            CallUtils.callVideo(mo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                }
                break;
            case "callAudio":
                // Without message text the block stays hidden.
                if (nChatMsg.getMsg() != null) {
                    String xd = "[电话R]";
                    String xdresult = nChatMsg.getMsg() + " " + xd;
                    SpannableString callSpannable = ExpressionUtil.getExpressionString(Qapp.application, xdresult, 14);
                    sendViewHolder.txtContent.setText(callSpannable);
                    sendViewHolder.llTxtRoot.setVisibility(View.VISIBLE);
                    sendViewHolder.llTxtRoot.setOnClickListener(v -> {
                        try {
                            XChatAct name = (XChatAct) BaseStack.newIntance().currentActivity();
                            USer mo = name.toUser();
                            mo.setCheckStatus(1);
                            CallUtils.callVoice(mo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                }
                break;
            case "image":
                sendViewHolder.rlImageRoot.setVisibility(View.VISIBLE);
                sendViewHolder.rlImageRoot.setOnClickListener(new ImageClick(nChatMsg, context));
                sendViewHolder.rlImageRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, nChatMsg));
                // A local file path, present for images sent from this device, is preferred over
                // the remote url and uses a different loading call.
                if (nChatMsg.getLocalurl() != null) {
                    MyGlide.displayImageToTxChat(context,sendViewHolder.ivImage, nChatMsg.getLocalurl());
                } else {
                    MyGlide.displayImageToChat(context,sendViewHolder.ivImage, nChatMsg.getUrl());
                }
                break;
            case "audio": {
                sendViewHolder.llVoiceRoot.setVisibility(View.VISIBLE);
                sendViewHolder.tvVoiceTime.setText(String.format("%d\"", nChatMsg.getVoicetime()));
                sendViewHolder.llVoiceRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, nChatMsg));

                sendViewHolder.llVoiceRoot.setOnClickListener(v -> {
                    // Shares the same lazily created player as the received voice rows.
                    if (adPlayVoice == null) {
                        adPlayVoice = new AdPlayVoice();
                    }
                    if (adPlayVoice.isRun()) {
                        //正在播放
                    } else {
                        if (nChatMsg.getLocalurl() != null) {
                            Nlog.show("知识点");
                        }
                    }
                });

            }
            break;
            case "video": {
                sendViewHolder.rlVideoRoot.setVisibility(View.VISIBLE);

                // The cover is loaded through MyGlide from the local path when present, otherwise
                // from the url, instead of building a bitmap as received rows do.
                if (nChatMsg.getLocalurl() != null) {
                    MyGlide.displayImage(context, sendViewHolder.ivVideoImage, nChatMsg.getLocalurl());
                } else {
                    MyGlide.displayImage(context, sendViewHolder.ivVideoImage, nChatMsg.getUrl());
                }
                // A duration of zero or less hides the length label.
                if (nChatMsg.getVoicetime() <= 0) {
                    sendViewHolder.tvVideoTime.setVisibility(View.GONE);
                } else {
                    sendViewHolder.tvVideoTime.setVisibility(View.VISIBLE);
                    sendViewHolder.tvVideoTime.setText(UtilsTime.getVideoTime(nChatMsg.getVoicetime()));
                }

                sendViewHolder.rlVideoRoot.setOnClickListener(new VideoInterface(context, nChatMsg));
                sendViewHolder.rlVideoRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, nChatMsg));
            }
            break;
            case "recall":
                sendViewHolder.ivHead.setVisibility(View.GONE);
                sendViewHolder.tvSendStatus.setVisibility(View.VISIBLE);
                // Fixed notice for recalls by this user; the avatar is hidden so only the notice
                // shows.
                sendViewHolder.tvSendStatus.setText("你撤回一条消息");
                break;
            case "file":
                sendViewHolder.llWebRoot.setVisibility(View.VISIBLE);
                try {
                    // As in received rows, the message text is the file name and voicetime is read
                    // as the size; any exception stops the remaining setup.
                    FileUtils.setImageView(sendViewHolder.ivWebImage, nChatMsg.getMsg());
                    sendViewHolder.llWebRoot.setOnLongClickListener(new ChatLongItem(context, chatRun, nChatMsg));
                    sendViewHolder.tvWebTitle.setText(nChatMsg.getMsg());
                    sendViewHolder.tvWebTag.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(nChatMsg.getVoicetime()));
                    sendViewHolder.llWebRoot.setOnClickListener(new FileOnclick(nChatMsg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        DbMsgUser user = msgList.get(position);
        return user.getType();
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }


    /**
     * Caches the view lookups of the msg_item layout once per holder, so binding does no
     * findViewById calls.
     */
    class SendViewHolder extends RecyclerView.ViewHolder {
        TextView tvSendTime;
        TextView tvSendStatus; //消息状态
        ImageButton ivWarning; //发送失败图标
        ProgressBar sendProgress;
        TextView txtContent;//文本文字内容
        LinearLayout llTxtRoot;
        RelativeLayout rlVideoRoot; //视频
        ImageView ivVideoImage; //视频封面
        ImageView ivVideoPlay; //视频播放
        TextView tvVideoTime;
        RelativeLayout rlImageRoot;
        ImageView ivImage;
        LinearLayout llVoiceRoot; //语音
        ImageView ivVoiceIcon; // 声音图标
        TextView tvVoiceTime; //声音时间
        TextView tvWebTitle; //文件名
        TextView tvWebTag; //文件大小
        LinearLayout llWebRoot;
        ImageView ivWebImage;
        ImageView ivHead;
        CheckBox checkBox;

        public SendViewHolder(View view) {
            super(view);
            tvSendTime = view.findViewById(R.id.chat_send_time);
            tvSendStatus = view.findViewById(R.id.chat_send_status);
            ivWarning = view.findViewById(R.id.chat_send_ibWarning);
            sendProgress = view.findViewById(R.id.chat_send_progress);
            txtContent = view.findViewById(R.id.chat_send_txtAndEmoji);
            llTxtRoot = view.findViewById(R.id.chat_send_llTxtRoot);
            rlVideoRoot = view.findViewById(R.id.chat_send_rlVideoRoot);
            ivVideoImage = view.findViewById(R.id.chat_send_ivVideoImage);
            ivVideoPlay = view.findViewById(R.id.chat_send_ivVideoPlay);
            tvVideoTime = view.findViewById(R.id.chat_send_tvVideoTime);
            rlImageRoot = view.findViewById(R.id.chat_send_rlImageRoot);
            ivImage = view.findViewById(R.id.chat_send_ivImage);
            llVoiceRoot = view.findViewById(R.id.chat_send_llVoiceRoot);
            ivVoiceIcon = view.findViewById(R.id.chat_ivVoiceIcon);
            tvVoiceTime = view.findViewById(R.id.chat_send_tvVoiceTime);
            tvWebTitle = view.findViewById(R.id.chat_send_tvWebTitle);
            tvWebTag = view.findViewById(R.id.chat_send_tvWebTag);
            llWebRoot = view.findViewById(R.id.chat_send_llWebRoot);
            ivWebImage = view.findViewById(R.id.chat_send_ivWebImage);
            ivHead = view.findViewById(R.id.chat_send_ivHead);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    public boolean isOpenCheckBox() {
        return openCheckBox;
    }

    /**
     * Clears the selection whenever the mode is set, on or off; this method does not refresh rows,
     * so checkboxes change only when rows are bound again.
     */
    public void setOpenCheckBox(boolean openCheckBox) {
        chooseCheck.clear();
        this.openCheckBox = openCheckBox;
    }

    /**
     * Returns the live selection list itself, so a caller sees later ticks and the clear done by
     * setOpenCheckBox.
     */
    public List<DbMsgUser> getChooseCheck() {
        return chooseCheck;
    }

    public void opencheck(DbMsgUser msg, GetViewHolder holder) {
        // Removing the listener before setChecked stops the listener a recycled holder kept from
        // its previous row from firing and adding or removing the wrong record.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The box is ticked only when this record is already selected, which keeps a ticked record
        // from being added twice.
        holder.checkBox.setChecked(chooseCheck.contains(msg));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chooseCheck.add(msg);
                } else {
                    chooseCheck.remove(msg);
                }
            }
        });
    }

    /**
     * Same logic as the received-row version, for sent-row holders.
     */
    public void opencheck(DbMsgUser msg, SendViewHolder holder) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(chooseCheck.contains(msg));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chooseCheck.add(msg);
                } else {
                    chooseCheck.remove(msg);
                }
            }
        });
    }

    /**
     * Caches the view lookups of the msg_rx_item layout; the checkbox uses the same id as in the
     * sent layout.
     */
    class GetViewHolder extends RecyclerView.ViewHolder {
        TextView tvSendTime;
        TextView tvMsgStatus; //普通消息隐藏
        TextView txtContent;//文本文字内容
        LinearLayout llTxtRoot;
        RelativeLayout rlVideoRoot; //左边视频
        ImageView ivVideoImage; //视频封面
        ImageView ivVideoPlay; //视频播放按钮
        TextView tvVideoTime;
        LoadingCircleView videoLoading;
        RelativeLayout rlImageRoot;
        ImageView ivImage;
        LinearLayout llVoiceRoot; //语音
        ImageView ivVoiceIcon; // 声音图标
        TextView tvVoiceTime; //声音时间
        ImageView ivVoiceRead; //语音未读
        TextView tvWebTitle; //文件名
        LinearLayout llWebRoot;
        ImageView ivWebImage;
        TextView tvWebTag; //文件大小
        ImageView ivHead; //头像
        TextView tvName; //消息发送者名称
        CheckBox checkBox;

        public GetViewHolder(View view) {
            super(view);
            tvSendTime = view.findViewById(R.id.chat_get_tvGetTime);
            tvMsgStatus = view.findViewById(R.id.chat_get_status);
            txtContent = view.findViewById(R.id.chat_get_tvTxt);
            llTxtRoot = view.findViewById(R.id.chat_get_llTxtRoot);
            rlVideoRoot = view.findViewById(R.id.chat_get_rlVideoRoot);
            ivVideoImage = view.findViewById(R.id.chat_get_ivVideoImage);
            ivVideoPlay = view.findViewById(R.id.chat_get_ivVideoPlay);
            tvVideoTime = view.findViewById(R.id.chat_get_tvVideoTime);
            videoLoading = view.findViewById(R.id.chat_get_VideoLoading);
            rlImageRoot = view.findViewById(R.id.chat_get_rlImageRoot);
            ivImage = view.findViewById(R.id.chat_get_ivImage);
            llVoiceRoot = view.findViewById(R.id.chat_get_llVoiceRoot);
            ivVoiceIcon = view.findViewById(R.id.chat_ivVoiceIcon);
            tvVoiceTime = view.findViewById(R.id.chat_get_tvVoiceTime);
            ivVoiceRead = view.findViewById(R.id.chat_get_ivVoiceReadIcon);
            tvWebTitle = view.findViewById(R.id.chat_get_tvWebTitle);
            llWebRoot = view.findViewById(R.id.chat_get_llWebRoot);
            ivWebImage = view.findViewById(R.id.chat_get_ivWebImage);
            tvWebTag = view.findViewById(R.id.chat_get_tvWebTag);
            ivHead = view.findViewById(R.id.chat_get_ivHead);
            tvName = view.findViewById(R.id.chat_get_tvName);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }


}
