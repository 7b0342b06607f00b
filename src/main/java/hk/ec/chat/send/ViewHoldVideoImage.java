/*
 * Binds a chat row for an outgoing video message, from either a DbMsgRoom through loadVideoData or
 * a DbMsgUser through loadUser. Each binder sets the optional timestamp, the avatar with its click
 * listener, and a RetryMsg on the warning icon. It sets the indicators through sendStatus, a
 * duration label, click and long-click listeners on the video area and a 400 by 400 thumbnail.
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
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.VideoInterface;
import hk.ec.utils.UtilsTime;

import java.io.File;

public class ViewHoldVideoImage extends RecyclerView.ViewHolder {
    TextView tvTime;
    ImageView imgIcon;
    ProgressBar proSend;
    ImageView imgWarn;
    ViewGroup videoLayout;
    TextView tvTimeb;
    ImageView imgVideo;

    /**
     * 0 shows only the spinner, 1 hides spinner and warning, and every other value shows only the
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

    public ViewHoldVideoImage(@NonNull View itemView) {
        super(itemView);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        proSend = (ProgressBar) itemView.findViewById(R.id.proSend);
        imgWarn = (ImageView) itemView.findViewById(R.id.imgWarn);
        videoLayout = (ViewGroup) itemView.findViewById(R.id.videoLayout);
        tvTimeb = (TextView) itemView.findViewById(R.id.tvTimeb);
        imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
    }

    public void loadVideoData(DbMsgRoom bean, Context act, ChatRun chatlong, boolean systime, String icon) {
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
        //视频时长
        if (bean.getAudiotime() <= 0) {
            tvTimeb.setVisibility(View.GONE);
        } else {
            tvTimeb.setVisibility(View.VISIBLE);
            tvTimeb.setText(UtilsTime.getVideoTime(bean.getAudiotime()));
        }
        // Both listeners go on the whole video area, so a tap is handled by VideoInterface and a
        // long press by ChatLongItem.
        videoLayout.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));//长按事件
        videoLayout.setOnClickListener(new VideoInterface(act, bean));
        // A non-null local file path takes priority over the source URL, and both thumbnail loads
        // request 400 by 400.
        if (bean.getLocalurl() != null) {
            MyGlide.loadLocalImage(act, imgVideo, new File(bean.getLocalurl()), 400, 400);
        } else
            MyGlide.loadVideoImage(act, imgVideo, bean.getSourceUrl(), 400, 400);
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
        sendStatus(bean.getSendStatus());
        MyGlide.displayImage(act, imgIcon, icon);

        //视频时长
        if (bean.getVoicetime() <= 0) {
            tvTimeb.setVisibility(View.GONE);
        } else {
            tvTimeb.setVisibility(View.VISIBLE);
            tvTimeb.setText(UtilsTime.getVideoTime(bean.getVoicetime()));
        }
        //视频
        videoLayout.setOnLongClickListener(new ChatLongItem(act, chatlong, bean));//长按事件
        videoLayout.setOnClickListener(new VideoInterface(act, bean));
        // Same order as loadVideoData: the local file when its path is non-null, else the source
        // URL.
        if (bean.getLocalurl() != null) {
            MyGlide.loadLocalImage(act, imgVideo, new File(bean.getLocalurl()), 400, 400);
        } else
            MyGlide.loadVideoImage(act, imgVideo, bean.getSourceUrl(), 400, 400);


    }


}
