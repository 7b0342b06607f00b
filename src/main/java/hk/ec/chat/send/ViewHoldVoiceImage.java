/*
 * Binds a chat row for an outgoing voice message, from either a DbMsgRoom through loadimageData or
 * a DbMsgUser through loadUser. Both binders set the optional timestamp, the avatar, the RetryMsg
 * on the warning icon and the indicators through sendStatus. They then write the length as a
 * number followed by a double quote. Taps on the voice area go to the AdPlayVoice singleton, which
 * every row shares, so starting one message first pauses a different one that is running.
 */
package hk.ec.chat.send;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.chat.click.RetryMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdPlayVoice;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.utils.UtilsTime;

import java.util.Objects;

public class ViewHoldVoiceImage extends RecyclerView.ViewHolder {
    TextView tvTime;
    ImageView imgWarn;
    ProgressBar proSend;
    /**
     * Tappable voice bubble; it carries the long-click and the play or pause listener, and that
     * listener passes this view to the player.
     */
    ViewGroup imgVoice;
    ImageView imgIcon;
    TextView tvTimeb;

    /**
     * 0 shows only the spinner, 1 hides both indicators, and any other value shows only the
     * warning icon.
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

    public ViewHoldVoiceImage(@NonNull View itemView) {
        super(itemView);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        imgWarn = (ImageView) itemView.findViewById(R.id.imgWarn);
        proSend = (ProgressBar) itemView.findViewById(R.id.proSend);
        imgVoice = (ViewGroup) itemView.findViewById(R.id.imgVoice);
        imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        tvTimeb = (TextView) itemView.findViewById(R.id.tvTimeb);

    }

    //loadimage data
    public void loadimageData(DbMsgRoom bean, Context act, ChatRun chatlong, boolean systime, String icon) {
        if (systime) {
            tvTime.setText(UtilsTime.getStringTime(bean.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        imgIcon.setOnClickListener(new LookOtherUser(act));
        imgWarn.setOnClickListener(new RetryMsg(bean));
        MyGlide.displayImage(act, imgIcon, icon);

        sendStatus(bean.getSendStatus());

        //语音时间
        tvTimeb.setText(String.format("%d\"", bean.getAudiotime()));
        imgVoice.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));
        // Tapping toggles the shared AdPlayVoice player. If this message is playing, pause() is
        // called. Otherwise any other playback is paused and the local file plays when
        // present, else the source URL is streamed.
        imgVoice.setOnClickListener(v -> {
            // Objects.equals accepts null ids, so when both the player's id and the message id are
            // null, a running player counts as this message and the tap only pauses it.
            if (!AdPlayVoice.getInstance().isRun() || !Objects.equals(AdPlayVoice.getInstance().getAdMsgId(), bean.getMsgid())) {
                if (AdPlayVoice.getInstance().isRun())
                    AdPlayVoice.getInstance().pause();
                if (bean.getLocalurl() != null) {
                    AdPlayVoice.getInstance().playMusic(bean.getLocalurl(), v, 1, bean.getMsgid());
                } else {
                    //网络
                    AdPlayVoice.getInstance().playVoice(act, v, bean.getSourceUrl(), 1, bean.getMsgid());

                }
            } else
                AdPlayVoice.getInstance().pause();
        });
    }

    public void loadUser(DbMsgUser bean, Context act, ChatRun chatlong, boolean systime, String icon) {
        if (systime) {
            tvTime.setText(UtilsTime.getStringTime(bean.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        imgIcon.setOnClickListener(new LookOtherUser(act));
        imgWarn.setOnClickListener(new RetryMsg(bean));//重发
        MyGlide.displayImage(act, imgIcon, icon);

        sendStatus(bean.getSendStatus());

        //语音时间
        tvTimeb.setText(String.format("%d\"", bean.getVoicetime()));
        imgVoice.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));
        imgVoice.setOnClickListener(v -> {
            // Logs the whole bean on each tap, then applies the same toggle as loadimageData: it
            // pauses when this message id is playing, and otherwise it pauses other playback and
            // plays the local file or streams the source URL.
            Nlog.show("imgvoice:" + bean);
            if (!AdPlayVoice.getInstance().isRun() || !Objects.equals(AdPlayVoice.getInstance().getAdMsgId(), bean.getMsgid())) {
                if (AdPlayVoice.getInstance().isRun())
                    AdPlayVoice.getInstance().pause();
                if (bean.getLocalurl() != null) {
                    AdPlayVoice.getInstance().playMusic(bean.getLocalurl(), v, 1, bean.getMsgid());
                } else {
                    //网络
                    AdPlayVoice.getInstance().playVoice(act, v, bean.getSourceUrl(), 1, bean.getMsgid());

                }
            } else
                AdPlayVoice.getInstance().pause();
        });
    }
}
