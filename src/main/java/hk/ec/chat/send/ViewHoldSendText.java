/*
 * Binds a chat row for an outgoing text-style message, from either a DbMsgRoom through
 * loadTextData or a DbMsgUser through loadUser. Both binders show or hide the timestamp by the
 * systime flag, load the avatar with MyGlide and call sendStatus to set the spinner and warning
 * icon. They also attach the click and long-click listeners. Message text is run through
 * ExpressionUtil at size 14 before it is shown. The views are looked up once in the constructor
 * and reused on every bind of this holder.
 */
package hk.ec.chat.send;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.bean.TipMsg;
import hk.ec.chat.click.RetryMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.video.CallUtils;
import hk.ec.media.video.VideoHelp;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import sj.keyboard.utils.ExpressionUtil;

public class ViewHoldSendText extends RecyclerView.ViewHolder {
    /**
     * Message body; it receives the expression-converted text, the long-click listener and, for
     * call rows, a tap listener.
     */
    TextView tvMsg;
    TextView tvTime;
    ImageView imgWarn;
    ProgressBar proSend;
    ImageView imgIcon;

    public ViewHoldSendText(@NonNull View itemView) {
        super(itemView);
        tvMsg = itemView.findViewById(R.id.sendMsg);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        imgWarn = (ImageView) itemView.findViewById(R.id.imgWarn);
        proSend = (ProgressBar) itemView.findViewById(R.id.proSend);
        imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);

    }

    /**
     * Maps a send status to the two indicators: 0 shows only the spinner, 1 hides both, and any
     * other value, such as 2 or -1, shows only the warning icon.
     */
    public void sendStatus(int stat) {
        if (stat == 0) {
            proSend.setVisibility(View.VISIBLE);
            imgWarn.setVisibility(View.GONE);
        } else if (stat == 1) {
            proSend.setVisibility(View.GONE);
            imgWarn.setVisibility(View.GONE);

        } else {
            imgWarn.setVisibility(View.VISIBLE);
            proSend.setVisibility(View.GONE);
        }
    }

    //loadText  data
    public void loadTextData(DbMsgRoom bean, Context act, ChatRun chatlong, boolean systime, String icon) {
        // Rows without systime set the time view GONE explicitly, so a reused holder does not keep
        // showing an earlier timestamp.
        if (systime) {
            tvTime.setText(UtilsTime.getStringTime(bean.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }

        MyGlide.displayImage(act, imgIcon, icon);
        sendStatus(bean.getSendStatus());
        imgWarn.setOnClickListener(new RetryMsg(bean));
        // A msgType of exactly "text" shows the raw message; any other type is parsed as JSON into
        // a TipMsg and its text is shown instead, and msgType must not be null for the equals
        // call.
        if (bean.getMsgType().equals("text")) {
            SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, bean.getMsg(), 14);
            tvMsg.setText(spannableString);
            tvMsg.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));

        } else {
            TipMsg tipMsg = JSON.parseObject(bean.getMsg(), TipMsg.class);
            SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, tipMsg.getText(), 14);
            tvMsg.setText(spannableString);
            // In the TipMsg branch the long-click listener is attached only when chatlong is
            // non-null; the text branch attaches it regardless.
            if (chatlong != null)
                tvMsg.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));
        }
        imgIcon.setOnClickListener(new LookOtherUser(act));
    }

    public void loadUser(DbMsgUser bean, Context act, ChatRun chatlong, boolean systime, String icon) {
        if (systime) {
            tvTime.setText(UtilsTime.getStringTime(bean.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        imgWarn.setOnClickListener(new RetryMsg(bean));
        MyGlide.displayImage(act, imgIcon, icon);

        imgIcon.setOnClickListener(new LookOtherUser(act));

        // Text rows use the stored send status, while both call types force status 1, which hides
        // the spinner and the warning icon.
        if (bean.getMsgType().equals("text")) {
            sendStatus(bean.getSendStatus());
            SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, bean.getMsg(), 14);
            tvMsg.setText(spannableString);
            tvMsg.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));
        } else if (bean.getMsgType().equals("callVideo")) {
            sendStatus(1);
            // When the helper returns null, tvMsg gets neither new text nor a tap listener here;
            // otherwise a name "X" is shown as "X [视频R]".
            String name = VideoHelp.sendCallString(bean.getMsg(), bean.getLocalVideo());
            if (name != null) {
                name = name + " [视频R]";
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, name, 14);
                tvMsg.setText(spannableString);
                tvMsg.setOnClickListener(v -> {
                    try {
                        // The tap casts the current activity from BaseStack to XChatAct; a failed
                        // cast or any other exception is caught and only printed, so the tap then
                        // does nothing. The user's check status is set to 1 before
                        // CallUtils.callVideo.
                        XChatAct chatAct = (XChatAct) BaseStack.newIntance().currentActivity();
                        USer user = chatAct.toUser();
                        user.setCheckStatus(1);
                        CallUtils.callVideo(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        } else if (bean.getMsgType().equals("callAudio")) {
            sendStatus(1);
            // The audio label comes straight from getLocalVideo(); a null value leaves tvMsg and
            // its listener untouched.
            if (bean.getLocalVideo() != null) {
                String name = bean.getLocalVideo();
                name = name + " [电话R]";
                SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, name, 14);
                tvMsg.setText(spannableString);
                // Same activity lookup and exception handling as the video tap, but it ends in
                // CallUtils.callVoice.
                tvMsg.setOnClickListener(v -> {
                    try {
                        XChatAct chatAct = (XChatAct) BaseStack.newIntance().currentActivity();
                        USer user = chatAct.toUser();
                        user.setCheckStatus(1);
                        CallUtils.callVoice(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }
    }
}
