/*
 * Binds a sent image row in a chat RecyclerView: the constructor finds the time, image, warning,
 * progress and avatar views, and a bind method fills them. sendStatus shows the spinner while
 * sending and the warning, wired to RetryMsg, when the send fails. loadimageData serves room
 * records and loadUser serves one-to-one records. Both give the image the same tap and long-press
 * handlers and pick the same image source.
 */
package hk.ec.chat.send;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.chat.click.RetryMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.utils.UtilsTime;

public class ViewHoldSendImage extends RecyclerView.ViewHolder {
      TextView tvTime;
      ImageView sendImg;
      ImageView imgWarn;
      ProgressBar proSend;
      ImageView imgIcon;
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

      public ViewHoldSendImage(@NonNull View itemView) {
            super(itemView);
            tvTime= (TextView)itemView. findViewById(R.id.tvTime);
            sendImg= (ImageView)itemView. findViewById(R.id.sendImg);
            imgWarn= (ImageView)itemView. findViewById(R.id.imgWarn);
            proSend= (ProgressBar)itemView. findViewById(R.id.proSend);
            imgIcon=(ImageView)itemView.findViewById(R.id.imgIcon);
      }
      /**
       * The avatar comes from contextFrom, and the avatar tap uses LookOtherUser without a user
       * id.
       */
      public void loadimageData(DbMsgRoom dbMsgRoom, Context context, ChatRun chatRun,boolean isShow,String contextFrom) {
            if(isShow){
                  tvTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  tvTime. setVisibility(View.VISIBLE);
            }
            else{
                  tvTime. setVisibility(View.GONE);
            }
            imgWarn. setOnClickListener(new RetryMsg(dbMsgRoom));
            MyGlide. displayImage( context, imgIcon, contextFrom);

            sendStatus(dbMsgRoom. getSendStatus());
            // The tap hands the whole record to ImageClick, and the long press hands it to
            // ChatLongItem.
            sendImg. setOnClickListener(  new ImageClick(dbMsgRoom, context));
            sendImg. setOnLongClickListener( new ChatLongItem<DbMsgRoom>(context, chatRun , dbMsgRoom));
            // Whenever a local path is set, the local file is shown through displayImageToTxChat.
            // Only records without one fall back to the remote URL through displayImageToChat.
            if(dbMsgRoom.getLocalurl()!=null){
                  MyGlide. displayImageToTxChat(context, sendImg, dbMsgRoom. getLocalurl());
            }else {
                  MyGlide. displayImageToChat(context, sendImg, dbMsgRoom. getUrl());
            }
            imgIcon. setOnClickListener(  new LookOtherUser(context));

      }
      /**
       * Same steps as loadimageData for DbMsgUser records, in a different order. None of the steps
       * depends on another, so the order has no effect.
       */
      public void loadUser(DbMsgUser dbMsgRoom, Context context, ChatRun chatRun,boolean isShow,String contextFrom) {
            if(isShow){
                  tvTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  tvTime. setVisibility(View.VISIBLE);
            }
            else{
                  tvTime. setVisibility(View.GONE);
            }
            imgIcon. setOnClickListener(  new LookOtherUser(context));
            imgWarn. setOnClickListener(new RetryMsg(dbMsgRoom));
            sendStatus(dbMsgRoom. getSendStatus());
            MyGlide. displayImage( context, imgIcon, contextFrom);
            sendImg. setOnClickListener(  new ImageClick(dbMsgRoom, context));
            sendImg. setOnLongClickListener( new ChatLongItem<DbMsgUser>(context, chatRun , dbMsgRoom));
            if(dbMsgRoom.getLocalurl()!=null){
                  MyGlide. displayImageToTxChat(context, sendImg, dbMsgRoom. getLocalurl());
            }else {
                  MyGlide. displayImageToChat(context, sendImg, dbMsgRoom. getUrl());
            }
      }

}
