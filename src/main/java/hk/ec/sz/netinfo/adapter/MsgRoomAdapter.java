/*
 * Binds a list of chat room messages to a RecyclerView, choosing a received or a sent row layout
 * from each message's type code and then revealing the section that fits the message kind.
 * onBindViewHolder maps the position to a list index, sets the time divider through setTvTime, and
 * hands off to rxMsgTypeHold or txMsgTypeHold. Those two first reset every section through
 * hideGetView or hideSendView, then fill in text, tip, image, audio, video, file, recall and call
 * rows. Long-press actions go through the optional ChatRun, and taps open images, videos, files
 * and user pages, or resend a failed message. A multi-select mode shared by both row kinds keeps
 * the chosen messages in chooseCheck, which setOpenCheckBox empties on every switch.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.act.ecfile.FileOnclick;
import hk.ec.bean.TipMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.chatport.USerUtils;
import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.VideoInterface;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.widge.LoadingCircleView;
import hk.ec.utils.UtilsTime;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.ExpressionUtil;

public class MsgRoomAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private int initValue = 9999999;
    /**
     * Offset added to the adapter position in onBindViewHolder before indexing msgList; it starts
     * at 0 and this class never changes it, so positions map one to one to list entries.
     */
    private int value = 0;

    private Context context;
    private List<DbMsgRoom> msgList;
    /**
     * One voice player shared by every audio row, sent or received; it is created on the first tap
     * of any voice bubble and reused after that.
     */
    AdPlayVoice adPlayVoice;



    public ChatRun getChatRun() {
        return chatRun;
    }

    public void setChatRun(ChatRun chatRun) {
        this.chatRun = chatRun;
    }

    /**
     * Long-press handler passed into ChatLongItem; when it is null, received text, tip and image
     * rows and sent text and tip rows get no long-press listener, while the other kinds still pass
     * it along.
     */
    ChatRun chatRun;


    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes to it appear
     * once the RecyclerView is notified.
     */
    public MsgRoomAdapter(List<DbMsgRoom> roomList, Context context){

        this.msgList = roomList;
        this.context = context;
    }


    /**
     * 设置显示的类型。
     * 0:收到，其他:发送的。
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 由于收和发，用的布局文件都不一样。
        if (viewType == 0) {
            // Inflating with attachToRoot false lets the RecyclerView attach the row itself; each
            // holder then looks up its own view ids in the matching layout.
            return new GetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_rx_item, parent, false));
        }else
         return new SendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false));

    }

    /**
     * 设置时间显示。
     * @param tvTime
     * @param list 消息列表。
     * @param i 要显示的位置。
     * @return
     */
    public boolean  setTvTime(TextView tvTime, List<DbMsgRoom> list, int i){
        // 第一个显示时间。
        if (i ==0) {
            // The first row has no earlier message to compare with, so it always shows its time;
            // the return value tells whether the divider is visible, though onBindViewHolder does
            // not use it.
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(UtilsTime.getStringTime(list.get(0).getTime()));
            return true;
        }

        // Times are compared in milliseconds against the previous entry in the same list. Example:
        // previous 1,000,000 and current 1,130,000 give 130,000, which is above 120,000, so the
        // time shows; a gap of exactly 120,000 hides it.
        long a = list.get(i-1).getTime() ;
        long b = list.get(i).getTime() ;
        // 计算时间差120S以上，显示
        if (b - a > 120000) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(UtilsTime.getStringTime(list.get(i).getTime()));
            return true;
        }else {
            // GONE removes the divider's space, and setting it on every bind matters because the
            // holder may have shown a time for an earlier message.
            tvTime.setVisibility(View.GONE);
            return false;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // getItemViewType reads the bare position, so the layout chosen and the message bound here
        // refer to the same entry while value is 0.
        int i = position + value;

        DbMsgRoom msg = msgList.get(i);
        // 获取到与之相匹配的 ViewHolder
        if (holder instanceof GetViewHolder) {
            // rxMsgTypeHold receives the list index and later passes it to notifyItemChanged when
            // a voice message is marked read.
            GetViewHolder uHolder = (GetViewHolder) holder;
            setTvTime(uHolder.tvSendTime,msgList,i);
            rxMsgTypeHold(msg,uHolder,i);
        }else {

            SendViewHolder holder1 = (SendViewHolder) holder;
            setTvTime(holder1.tvSendTime,msgList,i);
            txMsgTypeHold(msg,holder1);
        }


    }

    /**
     * Resets a recycled received row: head shown, status and all five content sections hidden, so
     * the bind that follows only has to reveal the part it needs.
     */
    public void  hideGetView(GetViewHolder holder1){
        holder1.ivHead.setVisibility(View.VISIBLE);
        holder1.tvMsgStatus.setVisibility(View.GONE);
        holder1.llTxtRoot.setVisibility(View.GONE);
        holder1.llVoiceRoot.setVisibility(View.GONE);
        holder1.rlVideoRoot.setVisibility(View.GONE);
        holder1.llWebRoot.setVisibility(View.GONE);
        holder1.rlImageRoot.setVisibility(View.GONE);

    }
    public void rxMsgTypeHold(DbMsgRoom msg, GetViewHolder holder1,int position){

        if (isOpenCheckBox()){
            holder1.checkBox.setVisibility(View.VISIBLE);
            opencheck(msg,holder1);
        }else {
            holder1.checkBox.setVisibility(View.GONE);
        }
        // The reset runs after the checkbox step and before any content is revealed; moving it
        // later would hide what the switch below turns on.
        hideGetView(holder1);

        holder1.tvName.setVisibility(View.VISIBLE);

        String uid = msg.getFromUser();

        // Name and avatar come from USer.getQueryUser; when no user is found the name is blank and
        // the avatar is loaded with a null source.
        if (!TextUtils.isEmpty(uid)){
            USer user = USer.getQueryUser(uid);
             holder1.tvName.setText(user != null ? user.getUserName() : "");
            MyGlide.displayImage(context, holder1.ivHead, user != null ? user.getUserIcon() : null);

        }
        // Tapping the avatar opens the sender's page through LookOtherUser, keyed by the same
        // sender id.
        holder1.ivHead.setOnClickListener(new LookOtherUser(context, msg.getFromUser()));
        // A message with no type shows no head, name, time or content, which also overrides the
        // time divider set by setTvTime just before.
        if (msg.getMsgType() == null){
            holder1.ivHead.setVisibility(View.GONE);
            holder1.tvName.setVisibility(View.GONE);
            holder1.tvSendTime.setVisibility(View.GONE);
            return;
        }
        Nlog.show("getMsgType:"+msg.getMsgType());
        switch (msg.getMsgType()){
            case "text":
                holder1.llTxtRoot.setVisibility(View.VISIBLE);
                // ExpressionUtil turns the expression codes in the body into a SpannableString;
                // the tip case below makes the same call with the same size argument.
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application,msg.getMsg(), 14);
                holder1.txtContent.setText(spannableString);
                if (chatRun!=null)
                    holder1.llTxtRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                break;
            case "tip":
                holder1.llTxtRoot.setVisibility(View.VISIBLE);
                // A tip message stores JSON in its body and only TipMsg's text is shown; if
                // parsing or conversion throws, the bubble is cleared instead of keeping text from
                // an earlier bind.
                String json =  msg.getMsg();
                try {
                    TipMsg tipMsg  = JSON.parseObject(json,TipMsg.class);
                    SpannableString tg = ExpressionUtil.getExpressionString(Qapp.application,tipMsg.getText(), 14);
                    holder1.txtContent.setText(tg);
                }catch (Exception e){
                    e.printStackTrace();
                    holder1.txtContent.setText("");
                }
                if (chatRun!=null)
                    holder1.llTxtRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                break;

            case "image":
                //图片
                holder1.rlImageRoot.setVisibility(View.VISIBLE);
                Nlog.show("getUrl:"+msg.getUrl());
                // Received images load from the remote url only; a tap opens ImageClick for this
                // message.
                MyGlide.displayImageToChat(context,holder1.ivImage, msg.getUrl());
                holder1.rlImageRoot.setOnClickListener(new ImageClick(msg,context));
                if (chatRun!=null)
                    holder1.rlImageRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                break;
            case "audio":
                //语音
                holder1.llVoiceRoot.setVisibility(View.VISIBLE);
                // audiotime is shown as a whole number followed by a double quote mark, for
                // example 7 gives 7".
                holder1.tvVoiceTime.setText(String.format("%d\"", msg.getAudiotime())); //提取音频长短
                if (chatRun!=null)
                    holder1.llVoiceRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                // voiceread 0 marks a voice message not yet played and shows the unread marker;
                // any other value hides it.
                if (msg.getVoiceread() == 0) {
                    holder1.ivVoiceRead.setVisibility(View.VISIBLE);
                } else {
                    holder1.ivVoiceRead.setVisibility(View.GONE);
                }
                MsgRoomAdapter adapter = this;
                // On the first tap the message is marked read in memory, the row is redrawn
                // without the marker, and the change is written to SQLite matched by msgid so it
                // survives reloading the list; later taps skip this and only reach the player.
                holder1.llVoiceRoot.setOnClickListener(v -> {
                    if (msg.getVoiceread() == 0) {
                        msg.setVoiceread(1);
                        adapter.notifyItemChanged(position);
                        SQLiteUtils.updateItem(msg,"msgid", msg.getMsgid());
                    }
                    if (adapter.adPlayVoice == null){
                        adapter.adPlayVoice = new AdPlayVoice();
                    }
                    adapter.adPlayVoice.isRun();
                });
                break;
            case "video":
                //视频
                holder1.rlVideoRoot.setVisibility(View.VISIBLE);
                // For videos audiotime carries the duration; zero or below hides the duration
                // label, otherwise UtilsTime formats it.
                if (msg.getAudiotime() <= 0) {
                    holder1.tvVideoTime.setVisibility(View.GONE);
                }else{
                    holder1.tvVideoTime.setVisibility(View.VISIBLE);
                    holder1.tvVideoTime.setText(UtilsTime.getVideoTime(msg.getAudiotime()));
                }
                holder1.rlVideoRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                holder1.rlVideoRoot.setOnClickListener(new VideoInterface(context,msg));
                // The thumbnail is built from the video at msg.getUrl() during the bind and then
                // shown through MyGlide.
                Bitmap bitmap = VideoUtils.createVideoThumbnail(msg.getUrl(), 2);
                MyGlide.displayImageBanner(context,holder1.ivVideoImage,bitmap);
                break;
            case "file":
                //文件
                holder1.llWebRoot.setVisibility(View.VISIBLE);
                // For files the body is the file name, which picks the icon and serves as the
                // title, while audiotime carries the size for the readable-size label; an
                // exception from any step skips the steps after it for this row.
                try {
                    FileUtils.setImageView(holder1.ivWebImage, msg.getMsg());
                    holder1.tvWebTitle.setText(msg.getMsg());
                    holder1.llWebRoot.setOnClickListener(new FileOnclick(msg));
                    holder1.tvWebTag.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(msg.getAudiotime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // A recall hides head and name and shows the sender's name followed by a fixed notice;
            // when the sender cannot be found only the notice appears.
            case "recall" ://撤回消息
                holder1.tvName.setVisibility(View.GONE);
                holder1.ivHead.setVisibility(View.GONE);
                holder1.tvMsgStatus.setVisibility(View.VISIBLE);
                if (msg.getFromUser()!=null){
                    USer use =  USer.getQueryUser(msg.getFromUser());
                    holder1.tvMsgStatus.setText((use != null ? use.getUserName() : "") + "撤回一条消息");
                }
                break;
            // Video-call records show their body as a status line with no head or name; a null
            // body leaves the status hidden as hideGetView set it.
            case "callVideo"://发出视频通话
                //用于视频、语音通话
                holder1.ivHead.setVisibility(View.GONE);
                holder1.tvName.setVisibility(View.GONE);
                if (msg.getMsg() != null){
                    holder1.tvMsgStatus.setVisibility(View.VISIBLE);
                    holder1.tvMsgStatus.setText(msg.getMsg());
                }
                break;


            case "callAudio":
                if (msg.getMsg() != null){
                    holder1.tvMsgStatus.setVisibility(View.VISIBLE);
                    holder1.tvMsgStatus.setText(msg.getMsg());
                }
                // The try block only logs the body; hiding head and name comes after it, so both
                // call kinds end with the same look.
                try {
                    Nlog.show("XnetContants.call:"+msg.getMsg());

                }catch (Exception e){
                    e.printStackTrace();
                    Nlog.show("XnetContants.call:xxx");
                }
                holder1.ivHead.setVisibility(View.GONE);
                holder1.tvName.setVisibility(View.GONE);
                break;

        }


    }

    /**
     * 隐藏掉发送界面一些界面。
     * @param holder
     */
    public  void hideSendView(SendViewHolder holder){
        // Same reset as hideGetView for sent rows; it leaves ivWarning alone, so the failed-send
        // state set just before this call stays in place.
        holder.ivHead.setVisibility(View.VISIBLE);
        holder.tvMsgStatus.setVisibility(View.GONE);
        holder.llTxtRoot.setVisibility(View.GONE);
        holder.llVoiceRoot.setVisibility(View.GONE);
        holder.rlVideoRoot.setVisibility(View.GONE);
        holder.rlImageRoot.setVisibility(View.GONE);
        holder.llWebRoot.setVisibility(View.GONE);
    }

    /**
     * 发送方的界面。
     * @param msg 消息
     * @param holder 渲染组
     */
    public  void  txMsgTypeHold(DbMsgRoom msg, SendViewHolder holder){
        if (isOpenCheckBox()){
            holder.checkBox.setVisibility(View.VISIBLE);
            opencheck(msg,holder);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

         //显示发送状态
        if (msg.getSendStatus() == -1) {
            holder.ivWarning.setVisibility(View.VISIBLE);
            holder.ivWarning.setOnClickListener(v -> {
                XConnServer.getXConnServer().sendRoomMsg(msg);
            });
        } else {
            holder.ivWarning.setVisibility(View.GONE);
        }

        hideSendView(holder);
        //设置头像

        holder.ivHead.setOnClickListener(new LookOtherUser(context));
        // Sent rows always show the current user's avatar from USerUtils, and the head tap opens
        // LookOtherUser without a user id.
        MyGlide.displayImage(context, holder.ivHead, USerUtils.getUserIcon());
        // An own message of a type this client does not know is stored with no type; it shows
        // only the head.
        if (msg.getMsgType() == null){
            return;
        }
        // Types with no case here, such as callVideo, keep every content section hidden and show
        // only the head.
        switch (msg.getMsgType()){
            case "text":
                holder.llTxtRoot.setVisibility(View.VISIBLE);
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application,msg.getMsg(), 14);
                holder.txtContent.setText(spannableString);
                if (chatRun!=null)
                    holder.llTxtRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                break;
            case "tip":
                holder.llTxtRoot.setVisibility(View.VISIBLE);
                try {
                    String json =  msg.getMsg();
                    TipMsg tipMsg  = JSON.parseObject(json,TipMsg.class);
                    SpannableString tg = ExpressionUtil.getExpressionString(Qapp.application,tipMsg.getText(), 14);
                    holder.txtContent.setText(tg);
                }catch (Exception e){
                    e.printStackTrace();
                    holder.txtContent.setText("");
                }
                if (chatRun!=null)
                    holder.llTxtRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));

                break;
            case "image":
                //图片
                holder.rlImageRoot.setVisibility(View.VISIBLE);
                holder.rlImageRoot.setOnClickListener(new ImageClick(msg,context));
                holder.rlImageRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                // A local path, when set, is preferred over the remote url and loads through
                // displayImageToTxChat; otherwise the remote url loads as on received rows.
                if (msg.getLocalurl()!=null){
                    MyGlide.displayImageToTxChat(context,holder.ivImage, msg.getLocalurl());
                }else {
                    MyGlide.displayImageToChat(context,holder.ivImage, msg.getUrl());
                }

                break;

            case "audio":
                //语音
                holder.llVoiceRoot.setVisibility(View.VISIBLE);
                holder.tvVoiceTime.setText(String.format("%d\"", msg.getAudiotime())); //提取音频长短
                holder.llVoiceRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                MsgRoomAdapter adapter = this;
                // A tap creates the shared player on first use and then asks whether it is
                // running; no read state is kept for own voice messages.
                holder.llVoiceRoot.setOnClickListener(v -> {
                    if (adapter.adPlayVoice == null){
                        adapter.adPlayVoice = new AdPlayVoice();
                    }
                    if (!adapter.adPlayVoice.isRun()){
                        msg.getLocalurl();
                    }
                });
                break;
            case "video":
                //视频

                holder.rlVideoRoot.setVisibility(View.VISIBLE);
                // The preview loads as an image from the local path when set, else from the remote
                // url, instead of building a thumbnail as received rows do.
                if (msg.getLocalurl()!=null){
                    MyGlide.displayImage(context,holder.ivVideoImage,msg.getLocalurl());

                }else {
                    MyGlide.displayImage(context,holder.ivVideoImage,msg.getUrl());
                }

                if (msg.getAudiotime() <= 0) {
                    holder.tvVideoTime.setVisibility(View.GONE);
                }
                else{
                    holder.tvVideoTime.setVisibility(View.VISIBLE);
                    holder.tvVideoTime.setText(UtilsTime.getVideoTime(msg.getAudiotime()));
                }
                holder.rlVideoRoot.setOnClickListener(new VideoInterface(context,msg));
                holder.rlVideoRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                break;
            case "file":
                //文件
                holder.llWebRoot.setVisibility(View.VISIBLE);
                // Same file layout as received rows, with the long-press attached inside the try,
                // so an exception from setImageView also leaves it unset.
                try {
                    FileUtils.setImageView(holder.ivWebImage, msg.getMsg());
                    holder.llWebRoot.setOnLongClickListener(new ChatLongItem(context,chatRun,msg));
                    holder.tvWebTitle.setText(msg.getMsg());
                    holder.llWebRoot.setOnClickListener(new FileOnclick(msg));
                    holder.tvWebTag.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(msg.getAudiotime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "recall" ://撤回消息
                // Own recalls show a fixed notice with no name lookup.
                holder.ivHead.setVisibility(View.GONE);
                holder.tvMsgStatus.setVisibility(View.VISIBLE);
                holder.tvMsgStatus.setText("你撤回一条消息");

                break;

            case "callAudio":
                // Audio-call records put the body into the status line as given and hide the head.
                holder.tvMsgStatus.setVisibility(View.VISIBLE);
                holder.tvMsgStatus.setText(msg.getMsg());
                holder.ivHead.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type code decides the layout: 0 gives the received layout and any other value
        // the sent one, per onCreateViewHolder.
        return msgList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
    /**
     * Multi-select flag read on every bind; change it through setOpenCheckBox so the selection is
     * cleared with it.
     */
    boolean openCheckBox = false;


    /**
     * Holds one received row; every content section lives in the same layout and each bind reveals
     * the one it needs, so a holder can be reused for any message type.
     */
    class GetViewHolder extends RecyclerView.ViewHolder {
        TextView tvSendTime;
        TextView tvMsgStatus;



        //收到的文本消息
        TextView txtContent;
        LinearLayout llTxtRoot;
        //收到的视频消息
        RelativeLayout rlVideoRoot;
        ImageView ivVideoImage, ivVideoPlay;
        TextView tvVideoTime;
        LoadingCircleView videoLoading;
        //收到的图片消息
        RelativeLayout rlImageRoot;
        ImageView ivImage;
        //收到的语音消息
        LinearLayout llVoiceRoot;
        ImageView ivVoiceIcon;
        TextView tvVoiceTime;
        ImageView ivVoiceRead;        //是否读取
        //文件类型消息（网页及其他文件类型）
        TextView tvWebTitle, tvWebTag;
        LinearLayout llWebRoot;
        ImageView ivWebImage;
        ImageView ivHead;
        TextView tvName;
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
            tvWebTag = view.findViewById(R.id.chat_get_tvWebTag);
            llWebRoot = view.findViewById(R.id.chat_get_llWebRoot);
            ivWebImage = view.findViewById(R.id.chat_get_ivWebImage);
            ivHead = view.findViewById(R.id.chat_get_ivHead);
            tvName = view.findViewById(R.id.chat_get_tvName);
            // The checkbox id is the same in both layouts, so opencheck treats either holder the
            // same way.
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Holds one sent row; unlike received rows it has a warning button and a progress bar and no
     * name view, so own messages never show a name.
     */
    class SendViewHolder extends RecyclerView.ViewHolder {
        TextView tvSendTime;
        TextView tvMsgStatus;
        ImageButton ivWarning;
        ProgressBar sendProgress;
        //发送的文本消息
        TextView txtContent;
        LinearLayout llTxtRoot;
        //发送的视频消息
        RelativeLayout rlVideoRoot;
        ImageView ivVideoImage, ivVideoPlay;
        TextView tvVideoTime;
        //发送的图片消息
        RelativeLayout rlImageRoot;
        ImageView ivImage;
        //发送的语音消息
        LinearLayout llVoiceRoot;
        ImageView ivVoiceIcon;
        TextView tvVoiceTime;
        //文件类型消息（网页或者其他文件类型）
        TextView tvWebTitle, tvWebTag;
        LinearLayout llWebRoot;
        ImageView ivWebImage;
        ImageView ivHead;
        CheckBox checkBox;
        public SendViewHolder(View view) {
            super(view);
            tvSendTime = view.findViewById(R.id.chat_send_time);
            tvMsgStatus = view.findViewById(R.id.chat_send_status);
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
     * Every call empties the selection, both on entering and on leaving multi-select; rows are not
     * refreshed here, so checkboxes change only when rows are bound again.
     */
    public void setOpenCheckBox(boolean openCheckBox) {
        chooseCheck.clear();
        this.openCheckBox = openCheckBox;
    }

    /**
     * Messages ticked in multi-select mode, in tick order; contains and remove match entries by
     * DbMsgRoom equality.
     */
    List<DbMsgRoom> chooseCheck = new ArrayList<>();

    /**
     * Returns the list itself, so a caller that changes it also changes which boxes appear ticked
     * on the next bind.
     */
    public List<DbMsgRoom> getChooseCheck() {
        return chooseCheck;
    }

    public void opencheck(DbMsgRoom msg,SendViewHolder holder){
        // The listener is detached before restoring the checked state; otherwise setChecked on a
        // recycled box would fire the previous row's listener and add or remove the wrong message.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(chooseCheck.contains(msg));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Ticking adds the message and unticking removes one matching entry; because the box
            // is first restored from contains, a bound row that is already ticked does not add its
            // message again.
            if (isChecked){
                this.chooseCheck.add(msg);
            }else{
                this.chooseCheck.remove(msg);
            }

        });
    }

    /**
     * Same logic as the sent-row version; both write to the one shared chooseCheck list.
     */
    public void opencheck(DbMsgRoom msg,GetViewHolder holder){
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(chooseCheck.contains(msg));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked){
                this.chooseCheck.add(msg);
            }else{
                this.chooseCheck.remove(msg);
            }

        });
    }



}
