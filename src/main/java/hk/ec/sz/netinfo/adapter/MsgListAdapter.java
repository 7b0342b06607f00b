/*
 * Drives the conversation list: each RxMsg row shows a name and head, a preview of the last
 * message or draft, the time, an unread badge, mention and do-not-disturb marks, and a pinned
 * look. One-to-one rows (chat type 1) take their name and head from the local user store. Other
 * rows use the local room store and fall back to loadRoom when the room is not found there. The
 * preview is written by setTag before the unread block, which may prefix the count to it. Clicks
 * open the chat, and long clicks are forwarded to XStyle3Receiver.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.chat.room.RoomQueryTool;
import hk.ec.bean.TipMsg;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.module.xstyle3.XStyle3Receiver;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.Jutils;
import hk.ec.utils.UtilsTime;
import hk.ec.utils.WordUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import sj.keyboard.utils.ExpressionUtil;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {

    private List<RxMsg> msgList;
    /**
     * Taken from the first parent seen in onCreateViewHolder and kept for every later bind, image
     * load and click, so it is null until a holder has been created.
     */
    private Context context;

    //创建适配器对象
    public MsgListAdapter(List<RxMsg> msgList) {
        this.msgList = msgList;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        //每个item的 子控件
        TextView tvName, tvTime, aMe, tvMsg, tvCount;
        ViewGroup jumpItem;
        ImageView disturb, imgHead;
        View view1, view2;

        //绑定子控件
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            aMe = itemView.findViewById(R.id.aMe);
            tvMsg = itemView.findViewById(R.id.tvMsg);
            tvCount = itemView.findViewById(R.id.tvCount);
            jumpItem = itemView.findViewById(R.id.jumpItem);
            disturb = itemView.findViewById(R.id.disturb);
            imgHead = itemView.findViewById(R.id.imgHead);
            view1 = itemView.findViewById(R.id.view1);
            view2 = itemView.findViewById(R.id.view2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.msg_list_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Fetches room details when no local InfoRoomUser is found. Views are only touched in a
     * runnable posted to the main looper. A read error, a failed response or onFailure leaves the
     * name and icon unchanged. The views are the holder's views at request time; a holder
     * rebound to another row before the reply arrives no longer carries this room's tag, and is
     * left alone.
     */
    private void loadRoom(String roomJid, TextView tv, ImageView img) {

        new RoomQueryTool().querySingleRoom(roomJid, new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                String data = null;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The data field is turned back into text and parsed again as an InfoRoomUser.
                HttpBean httpBean = JSONObject.parseObject(data, HttpBean.class);
                if (httpBean.isSuccess()) {
                    Object result = httpBean.getData();
                    InfoRoomUser infoRoomUsers = JSONObject.parseObject(result.toString(), InfoRoomUser.class);
                    // Network callbacks may run off the UI thread, which is why the view update is
                    // posted instead of applied here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!roomJid.equals(tv.getTag())) {
                                return;
                            }
                            tv.setText(infoRoomUsers.getName());
                            MyGlide.displayImage(context, img, infoRoomUsers.getRoomIcon());
                        }
                    });

                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

        });

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        RxMsg msg = msgList.get(position);  // 根据位置获取会话消息对象
        // The row's name marks the holder, so a room reply for an earlier row is not shown here.
        viewHolder.tvName.setTag(msg.getName());
        // A user not found locally shows an empty name and the default head. No remote lookup is
        // made for one-to-one rows.
        if (msg.getChatType() == 1) {
            USer uUser = USer.getQueryUser(msg.getName());
            if (uUser != null) {
                viewHolder.tvName.setText(uUser.getUserName());
                MyGlide.displayImage(context, viewHolder.imgHead, uUser.getUserIcon());
            } else {
                viewHolder.tvName.setText("");
                MyGlide.displayImage(context, viewHolder.imgHead, null);
            }
        } else {

            String roomJid = msgList.get(position).getName();
            InfoRoomUser uUser = InfoRoomUser.getInfoRoomUser(roomJid);
            if (uUser != null) {

                viewHolder.tvName.setText(uUser.getName());
                MyGlide.displayImage(context, viewHolder.imgHead, uUser.getRoomIcon());
            } else {

                loadRoom(roomJid, viewHolder.tvName, viewHolder.imgHead);
            }
        }
        // Visibility is set in both branches because a recycled holder may still show another
        // row's mark.
        if (msg.isHasMe()) {
            viewHolder.aMe.setVisibility(View.VISIBLE);
        } else {
            viewHolder.aMe.setVisibility(View.GONE);
        }

        // Must run before the unread block below, which reads tvMsg back to put the count in front
        // of it for muted rows.
        setTag(msg, viewHolder);

        if (msg.isNoDisturb()) {
            viewHolder.disturb.setVisibility(View.VISIBLE);
        } else
            viewHolder.disturb.setVisibility(View.GONE);

        viewHolder.tvTime.setText(UtilsTime.getTStringTime(msg.getTime()));//时间
        // Above 99 the badge reads 99+. For a muted row the badge stays visible but blank, and the
        // exact count goes in front of the preview instead. Example: 150 unread on a muted row
        // shows an empty badge and the preview becomes [150条] followed by the last message;
        // unmuted, the badge shows 99+.
        if (msg.getMsgUnRead() > 99) {
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            if (msg.isNoDisturb()) {
                viewHolder.tvCount.setText("");
                CharSequence nv = viewHolder.tvMsg.getText();
                viewHolder.tvMsg.setText(TextUtils.concat(String.format("[%d条]", msg.getMsgUnRead()), nv));
            } else {
                viewHolder.tvCount.setText("99+");
            }
        } else if (msg.getMsgUnRead() > 0) {
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            if (msg.isNoDisturb()) {
                viewHolder.tvCount.setText("");
                CharSequence nv = viewHolder.tvMsg.getText();
                viewHolder.tvMsg.setText(TextUtils.concat(String.format("[%d条]", msg.getMsgUnRead()), nv));
            } else {
                viewHolder.tvCount.setText(String.valueOf(msg.getMsgUnRead()));
            }
        } else {
            viewHolder.tvCount.setVisibility(View.GONE);
        }

        // The listeners capture the position given to this bind and look the row up in msgList
        // when tapped.
        viewHolder.jumpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mention flag is cleared before the repeated-click check, so even a tap
                // turned away by repetionClick(2000) clears it.
                msgList.get(position).setHasMe(false);
                if (!Jutils.repetionClick(2000)) {
                    return;
                }
                // One-to-one chats go through ActJump, passing the draft when there is one. Room
                // chats start RoomChatAct from BaseStack's current activity, with the room name
                // under the class's simple name and any draft under draft.
                if (msgList.get(position).getChatType() == 1) {
                    if (!TextUtils.isEmpty(msgList.get(position).getDraft())) {
                        ActJump.jumpXchatDraft(context, new USer(msgList.get(position).getName()), msgList.get(position).getDraft());
                    } else
                        ActJump.jumpXchat(context, new USer(msgList.get(position).getName()));
                } else {
                    Intent intent = new Intent(context, RoomChatAct.class);
                    intent.putExtra(RoomChatAct.class.getSimpleName(), msgList.get(position).getName());
                    if (!TextUtils.isEmpty(msgList.get(position).getDraft())) {
                        intent.putExtra("draft", msgList.get(position).getDraft());
                    }
                    BaseStack.newIntance().currentActivity().startActivity(intent);
                }
            }
        });

        viewHolder.jumpItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener is not also run
                // for it.
                XStyle3Receiver.sendXchatReceiver(msgList.get(position), "XStyle3Receiver.longclick.styele");
                return true;
            }
        });
        // jumpItem is passed as the first view and gets the background; view1 is shown when the
        // row is pinned and view2 otherwise.
        isStick(msg.isStick(), viewHolder.jumpItem, viewHolder.view1, viewHolder.view2);
    }

    /**
     * Writes the preview line. A non-empty draft wins over the last message and is shown after a
     * coloured [草稿] label. For chat type 3, the sender's user name and a colon go before most
     * previews, unless the sender is the current user or is not found locally.
     */
    private void setTag(RxMsg msg, @NonNull ViewHolder viewHolder) {

        if (!TextUtils.isEmpty(msg.getDraft())) {
            viewHolder.tvMsg.setText(WordUtils.getColorString("[草稿]" + msg.getDraft(), "[草稿]", R.color.c1792FF));
            return;
        }
        String tx = "";
        if (msg.getChatType() == 3) {
            USer uUser = USer.getQueryUser(msg.getChatRoomName());
            if (uUser != null)
                if (!uUser.getName().equals(USerUtils.getUserNameDomain())) {
                    tx += uUser.getUserName() + ": ";
                }
        }
        // With no type, the raw message is shown without the sender prefix.
        if (TextUtils.isEmpty(msg.getType())) {
            if (!TextUtils.isEmpty(msg.getMsg())) {
                viewHolder.tvMsg.setText(msg.getMsg());
            }

        } else if (msg.getType().equals("text")) {
            if (!TextUtils.isEmpty(msg.getMsg())) {
                // Expression codes in the trimmed text are turned into images by ExpressionUtil,
                // called with 14, and the result is joined after the sender prefix.
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, msg.getMsg().trim(), 14);
                viewHolder.tvMsg.setText(TextUtils.concat(tx, spannableString));
            } else {
                viewHolder.tvMsg.setText("");
            }
        } else if (msg.getType().equals("audio")) {
            viewHolder.tvMsg.setText(tx + "[语音]");
        } else if (msg.getType().equals("video")) {
            viewHolder.tvMsg.setText(tx + "[视频]");
        } else if (msg.getType().equals("image")) {
            viewHolder.tvMsg.setText(tx + "[图片]");
        } else if (msg.getType().equals("file")) {
            viewHolder.tvMsg.setText(tx + "[文件]");
        } else if (msg.getType().equals("callAudio")) {
            // For chat type 3, call rows show the stored message text as it is; other chats show a
            // fixed label.
            if (msg.getChatType() == 3) {
                viewHolder.tvMsg.setText(msg.getMsg());
            } else {
                viewHolder.tvMsg.setText("[语音通话]");
            }
        } else if (msg.getType().equals("recall")) {

            // Recalled messages show the text from getMsgRecall, with no sender prefix.
            viewHolder.tvMsg.setText(msg.getMsgRecall());


        } else if (msg.getType().equals("callVideo")) {
            if (msg.getChatType() == 3) {
                viewHolder.tvMsg.setText(msg.getMsg());
            } else {
                viewHolder.tvMsg.setText("[视频通话]");
            }
        } else if (msg.getType().equals("tip")) {

            // A tip message holds JSON for a TipMsg; if parsing it or reading its text throws,
            // only the sender prefix is shown.
            try {
                TipMsg tipMsg = JSON.parseObject(msg.getMsg(), TipMsg.class);
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, tipMsg.getText().trim(), 14);
                viewHolder.tvMsg.setText(TextUtils.concat(tx, spannableString));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tvMsg.setText(tx);
            }

        }
    }

    /**
     * Pinned rows give the first view the topbar colour, show the second view and hide the third;
     * unpinned rows get white and the opposite visibility.
     */
    public void isStick(boolean is, View view1, View view2, View view3) {
        if (is) {
            view1.setBackgroundResource(R.color.picker_view_bg_topbar);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
        } else {
            view1.setBackgroundResource(R.color.white);
            view3.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

}
