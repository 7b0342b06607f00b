/*
 * Binds an incoming voice message row in a RecyclerView: loadAudioData handles group records and
 * loadUser handles one-to-one records. Each binder shows the time, avatar and duration, and shows
 * an unread dot from the record's flag. Each also sets a click listener that clears the flag,
 * stores the record by msgid through SQLiteUtils, and then starts or pauses the shared AdPlayVoice
 * player. Group rows look up the sender by fromUser and show a name; one-to-one rows hide the name
 * and use the icon passed in.
 */
package hk.ec.chat.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdPlayVoice;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.UtilsTime;

import java.util.Objects;

public class ViewHoldRxAudio extends RecyclerView.ViewHolder {
    TextView rxTime, rxName, rxVoiceTime;
    ImageView rxIsRead ;
    ViewGroup rxLayout;
    ImageView rxIcon;

    public ViewHoldRxAudio(@NonNull View itemView) {
        super(itemView);
        rxTime = itemView.findViewById(R.id.rxTime);
        rxIcon = itemView.findViewById(R.id.rxIcon);
        rxName = itemView.findViewById(R.id.rxName);
        rxLayout = itemView.findViewById(R.id.rxLayout);
        rxVoiceTime = itemView.findViewById(R.id.rxVoiceTime);
        rxIsRead = itemView.findViewById(R.id.rxIsRead);
    }

    /**
     * isShowTime only decides whether the time label is visible. When it is false the label keeps
     * its old text but is hidden.
     */
    public void loadAudioData(DbMsgRoom dbMsgUser, Context context, ChatRun chatRun, boolean isShowTime) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(dbMsgUser.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        USer queryUser = USer.getQueryUser(dbMsgUser.getFromUser());
        // A sender not found by USer gives an empty name and a null icon path for the avatar load.
        rxName.setText(queryUser != null ? queryUser.getUserName() : "");
        // 加载头像
        MyGlide.displayImage(context, rxIcon, queryUser != null ? queryUser.getUserIcon() : null);
        rxIcon.setOnClickListener(new LookOtherUser(context,dbMsgUser.getFromUser()));

        // The duration is printed as a whole number followed by a double quote, so 12 shows as
        // 12".
        rxVoiceTime.setText(String.format("%d\"",dbMsgUser.getAudiotime()));

        // 语音扩展功能
        if(chatRun != null)
            rxLayout.setOnLongClickListener(new ChatLongItem<>(context,chatRun,dbMsgUser));

        // Group records carry the unread state in voiceread: 0 shows the dot and any other value
        // hides it.
        if(dbMsgUser.getVoiceread() == 0){
            rxIsRead.setVisibility(View.VISIBLE);
        }else rxIsRead.setVisibility(View.GONE);
        rxLayout.setOnClickListener(v -> {
            // The flag is checked again at click time, so only the first click on an unread record
            // writes to the database; later clicks go straight to playback.
            if (dbMsgUser.getVoiceread() == 0) {
                // The field is set before updateItem so that the row saved under this msgid holds
                // 1.
                dbMsgUser.setVoiceread(1);
                // Hiding the dot is posted to the main looper, so it runs after this click handler
                // returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        rxIsRead.setVisibility(View.GONE);
                    }
                });
                SQLiteUtils.updateItem(dbMsgUser, "msgid", dbMsgUser.getMsgid());
            }
            // The click toggles playback. If the player is idle or plays another message it starts
            // this message; otherwise it pauses this message.
            if (!AdPlayVoice.getInstance().isRun() || !Objects.equals(AdPlayVoice.getInstance().getAdMsgId(), dbMsgUser.getMsgid())) {
                // A local file path takes precedence; without one, the voice is played from the
                // remote source url.
                if (dbMsgUser.getLocalurl() != null) {
                    AdPlayVoice.getInstance().playMusic(dbMsgUser.getLocalurl(),v,1, dbMsgUser.getMsgid());
                } else {
                    AdPlayVoice.getInstance().playVoice(context, v, dbMsgUser.getSourceUrl(), 1,dbMsgUser.getMsgid());
                }
            } else {
                AdPlayVoice.getInstance().pause();
            }
        });
    }

    public void loadUser(DbMsgUser dbMsgUser, Context context, ChatRun chatRun, boolean isShowTime,String icon) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(dbMsgUser.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        // One-to-one rows never show a sender name.
        rxName.setVisibility(View.GONE);
        // 加载头像
        MyGlide.displayImage(context, rxIcon, icon);
        rxIcon.setOnClickListener(new LookOtherUser(context,dbMsgUser.getMsgFrom()));

        rxVoiceTime.setText(String.format("%d\"",dbMsgUser.getVoicetime()));

        // Unlike the group binder, this one attaches the long-click listener whatever chatRun is.
        rxLayout.setOnLongClickListener(new ChatLongItem<>(context,chatRun,dbMsgUser));
        // One-to-one records keep the unread state in voicestatus rather than voiceread; 0 means
        // unread.
        if (dbMsgUser.getVoicestatus() == 0) {
            rxIsRead.setVisibility(View.VISIBLE);
        }else rxIsRead.setVisibility(View.GONE);
        rxLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (dbMsgUser.getVoicestatus() == 0) {
                    dbMsgUser.setVoicestatus(1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            rxIsRead.setVisibility(View.GONE);
                        }
                    });
                    SQLiteUtils.updateItem(dbMsgUser, "msgid", dbMsgUser.getMsgid());
                }
                // This is the same toggle as the group binder: it starts this message when the
                // player is idle or playing another id, and pauses otherwise.
                if (!AdPlayVoice.getInstance().isRun() || !Objects.equals(AdPlayVoice.getInstance().getAdMsgId(), dbMsgUser.getMsgid())) {
                    if (dbMsgUser.getLocalurl() != null) {
                        AdPlayVoice.getInstance().playMusic(dbMsgUser.getLocalurl(),v,1, dbMsgUser.getMsgid());
                    } else {
                        AdPlayVoice.getInstance().playVoice(context, v, dbMsgUser.getSourceUrl(),1, dbMsgUser.getMsgid());
                    }
                } else {
                    AdPlayVoice.getInstance().pause();
                }
            }
        });
    }
}
