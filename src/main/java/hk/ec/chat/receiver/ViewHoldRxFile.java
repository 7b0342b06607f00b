/*
 * Binds an incoming file message row: loadFileData handles group records and loadUSer handles
 * one-to-one records. Each shows the time, a download-state label from msgStatus, the avatar, a
 * type icon and a title from the message body, and a readable size. It then sets FileRoomDown or
 * FileUserDown as the row's click listener, handing over this row's progress bar and label. The
 * progress bar is hidden at the start of every bind.
 */
package hk.ec.chat.receiver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.chat.click.FileRoomDown;
import hk.ec.chat.click.FileUserDown;
import hk.ec.common.chatport.ChatRun;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.utils.UtilsTime;

public class ViewHoldRxFile extends RecyclerView.ViewHolder {


    TextView rxTime, rxName, rxFileTitle, rxFileSize, rxFileIsDown;
    ImageView rxImgFile;
    ImageView rxIcon;
    ViewGroup rxLayout;
    ProgressBar timePro ;


    /**
     * Status 0 gives the not-downloaded label; any other value, negatives included, gives the
     * downloaded label.
     */
    private void setRxFileStatus(int status) {
        String state;
        if (status == 0) state = "未下载";
        else state = "已下载";
        rxFileIsDown.setText(state);
    }


    public ViewHoldRxFile(@NonNull View itemView) {
        super(itemView);
        rxTime = itemView.findViewById(R.id.rxTime);
        rxIcon = itemView.findViewById(R.id.rxIcon);
        rxName = itemView.findViewById(R.id.rxName);
        rxFileIsDown = itemView.findViewById(R.id.rxFileIsDown);
        rxLayout = itemView.findViewById(R.id.rxLayout);
        rxFileTitle = itemView.findViewById(R.id.rxFileTitle);
        rxFileSize = itemView.findViewById(R.id.rxFileSize);
        rxImgFile = itemView.findViewById(R.id.rxImgFile);
        timePro = itemView.findViewById(R.id.timePro);
    }

    public void loadFileData(DbMsgRoom dbMsgUser, Context context, ChatRun chatRun, boolean isShowTime, String icon) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(dbMsgUser.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        // Hiding the bar on each bind keeps a recycled row from showing a bar left by another
        // message.
        timePro.setVisibility(View.GONE);
        USer queryUser = USer.getQueryUser(dbMsgUser.getFromUser());
        rxName.setText(queryUser != null ? queryUser.getUserName() : "");
        setRxFileStatus(dbMsgUser.getMsgStatus());
        // 加载头像
        MyGlide.displayImage(context, rxIcon, queryUser != null ? queryUser.getUserIcon() : null);
        rxIcon.setOnClickListener(new LookOtherUser(context,dbMsgUser.getFromUser()));

        try {
            // The message body serves as the file name for both the type icon and the title.
            FileUtils.setImageView(rxImgFile, dbMsgUser.getMsg());
            rxFileTitle.setText(dbMsgUser.getMsg());
            // The click handler receives this row's progress bar and state label along with the
            // record.
            rxLayout.setOnClickListener(new FileRoomDown(timePro,rxFileIsDown,dbMsgUser));
            // The size comes from audiotime, the field used for durations on other message types,
            // and is formatted by getReadableFileSize.
            rxFileSize.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(dbMsgUser.getAudiotime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUSer(DbMsgUser dbMsgUser, Context context, ChatRun chatRun, boolean isShowTime, String icon) {
        if(isShowTime){
            rxTime.setText(UtilsTime.getStringTime(dbMsgUser.getTime()));
            rxTime.setVisibility(View.VISIBLE);
        }else{
            rxTime.setVisibility(View.GONE);
        }
        timePro.setVisibility(View.GONE);
        rxName.setVisibility(View.GONE);
        setRxFileStatus(dbMsgUser.getMsgStatus());
        // 加载头像
        MyGlide.displayImage(context, rxIcon, icon);
        rxIcon.setOnClickListener(new LookOtherUser(context,dbMsgUser.getMsgFrom()));
        try {
            FileUtils.setImageView(rxImgFile, dbMsgUser.getMsg());
            rxFileTitle.setText(dbMsgUser.getMsg());
            rxLayout.setOnClickListener(new FileUserDown(timePro,rxFileIsDown,dbMsgUser));
            // One-to-one records take the size from voicetime instead.
            rxFileSize.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(dbMsgUser.getVoicetime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
