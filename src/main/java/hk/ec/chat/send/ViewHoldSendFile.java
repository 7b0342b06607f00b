/*
 * Binds a sent file row in a chat RecyclerView: the constructor finds the time, avatar, progress,
 * warning, icon, title and size views, and a bind method fills them. sendStatus maps the record's
 * send state to the progress spinner or the warning icon. The warning icon gets a RetryMsg
 * handler. Room records go through loadimageData and one-to-one records through loadUser; the two
 * differ only in record type and in which getter supplies the file size.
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
import hk.ec.act.ecfile.FileType;
import hk.ec.chat.click.RetryMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.utils.UtilsTime;

public class ViewHoldSendFile extends RecyclerView.ViewHolder {
      TextView tvTime;
      ImageView imgIcon;
      ProgressBar proSend;
      ImageView imgWarn;
      ViewGroup textLayout;
      ImageView imgFile;
      TextView fileTitle;
      TextView fileSize;
      // 0: sending, 1: sent, anything else: failed
      public  void sendStatus(int status){
            if(status==0){
                  proSend. setVisibility(View.VISIBLE);
                  imgWarn. setVisibility(View.GONE);
            }else if(status==1){
                  proSend. setVisibility(View.GONE);
                  imgWarn. setVisibility(View.GONE);
            }else{
                  imgWarn. setVisibility(View.VISIBLE);
                  proSend. setVisibility(View.GONE);
            }
      }

      public ViewHoldSendFile(@NonNull View itemView) {
            super(itemView);
            tvTime=(TextView)itemView.findViewById(R.id.tvTime);
            imgIcon=(ImageView)itemView.findViewById(R.id.imgIcon);
            proSend=(ProgressBar)itemView.findViewById(R.id.proSend);
            imgWarn=(ImageView)itemView.findViewById(R.id.imgWarn);
            textLayout=(ViewGroup)itemView.findViewById(R.id.textLayout);
            imgFile=(ImageView)itemView.findViewById(R.id.imgFile);
            fileTitle=(TextView)itemView.findViewById(R.id.fileTitle);
            fileSize=(TextView)itemView.findViewById(R.id.fileSize);
      }
      /**
       * Despite the name, this binds a file message: the message text is the file name, and the
       * long press is set before the try so it exists even if the file fields fail.
       */
      public void loadimageData(DbMsgRoom dbMsgRoom, Context context, ChatRun chatRun,boolean isShow,String contextFrom) {

            if(isShow){
                  tvTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  tvTime. setVisibility(View.VISIBLE);
            }
            else{
                  tvTime. setVisibility(View.GONE);
            }
            // The retry handler is attached on every bind but can only be reached when sendStatus
            // shows the warning.
            imgWarn. setOnClickListener(new RetryMsg(dbMsgRoom));
            MyGlide. displayImage( context, imgIcon, contextFrom);
            sendStatus(dbMsgRoom. getSendStatus());
            // LookOtherUser gets no user id here, unlike in the received-message holders.
            imgIcon. setOnClickListener( new LookOtherUser(context));
            textLayout. setOnLongClickListener( new ChatLongItem<DbMsgRoom>(context, chatRun , dbMsgRoom));
            try {

                  // The file-type icon is chosen from the message text, which is also shown as the
                  // title.
                  FileUtils. setImageView(  imgFile, dbMsgRoom.getMsg() );
                  fileTitle.setText(dbMsgRoom.getMsg());
                  textLayout. setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                              // The path is read when tapped, not when bound, so a path stored
                              // after binding is still opened. Without a local path the tap does
                              // nothing.
                              if(dbMsgRoom.getLocalurl()!=null){
                                    FileType. openAndroidFile(context, dbMsgRoom.getLocalurl() );
                              }
                        }
                  });
                  // For room records the byte count is stored in getAudiotime() and formatted by
                  // the file picker's readable-size helper.
                  fileSize.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(dbMsgRoom.getAudiotime()));

            } catch (Exception e) {
                  e. printStackTrace();
            }

      }

      /**
       * Same steps as loadimageData for one-to-one records. The file size is read from
       * getVoicetime().
       */
      public void loadUser(DbMsgUser dbMsgRoom, Context context, ChatRun chatRun,boolean isShow,String contextFrom) {
            if(isShow){
                  tvTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  tvTime. setVisibility(View.VISIBLE);
            }
            else{
                  tvTime. setVisibility(View.GONE);
            }
            imgWarn. setOnClickListener(new RetryMsg(dbMsgRoom));
            MyGlide. displayImage( context, imgIcon, contextFrom);
            imgIcon. setOnClickListener(  new LookOtherUser(context));
            sendStatus(dbMsgRoom. getSendStatus());
            // A view keeps only one click listener, so this keeps the LookOtherUser listener
            // set above. Tapping the avatar runs LookOtherUser.
            imgIcon. setOnClickListener( new LookOtherUser(context));
            textLayout. setOnLongClickListener( new ChatLongItem<DbMsgUser>(context, chatRun , dbMsgRoom));


            try {

                  FileUtils. setImageView(  imgFile, dbMsgRoom.getMsg() );

                  fileTitle.setText(dbMsgRoom.getMsg());
                  textLayout. setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                              if(dbMsgRoom.getLocalurl()!=null){
                                    FileType. openAndroidFile(context, dbMsgRoom.getLocalurl() );
                              }
                        }
                  });
                  // A failure here leaves the size label as it was, since the catch only prints.
                  fileSize.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(dbMsgRoom.getVoicetime()));

            } catch (Exception e) {
                  e. printStackTrace();
            }
      }
}
