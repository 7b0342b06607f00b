/*
 * Binds a received video row in a chat RecyclerView: the constructor finds the time, avatar, name,
 * thumbnail and duration views, and a bind method fills them. loadVideoData serves room records
 * and resolves the sender to a stored user for name and avatar. loadUser serves one-to-one
 * records, hides the name and takes the avatar from a passed string. Both bind methods set the
 * same long-press and tap handlers on the bubble and load the thumbnail from the record's URL.
 */
package hk.ec.chat.receiver;

import android.content.Context;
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
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.VideoInterface;
import hk.ec.utils.UtilsTime;

public class ViewHoldRxVideo extends RecyclerView.ViewHolder {
      TextView rxTime;
      ImageView rxIcon;
      TextView rxName;
      ViewGroup rxLayout;
      ImageView rxImgVideo;
      TextView rxVideoTime;
      public ViewHoldRxVideo(@NonNull View itemView) {
            super(itemView);
            rxTime= (TextView)itemView. findViewById(R.id.rxTime);
            rxIcon= (ImageView)itemView. findViewById(R.id.rxIcon);
            rxName= (TextView)itemView. findViewById(R.id.rxName);
            rxLayout= (ViewGroup)itemView. findViewById(R.id.rxLayout);
            rxImgVideo= (ImageView)itemView. findViewById(R.id.rxImgVideo);
            rxVideoTime= (TextView)itemView. findViewById(R.id.rxVideoTime);



      }
      /**
       * isShow controls the timestamp header. The duration is read from getAudiotime() for room
       * records.
       */
      public void loadVideoData(DbMsgRoom dbMsgRoom, Context context, ChatRun chatRun, boolean isShow) {
            if(isShow){
                  rxTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  rxTime. setVisibility(View.VISIBLE);
            }
            else{
                  rxTime. setVisibility(View.GONE);
            }
            // A sender with no stored user shows an empty name and the default avatar.
            USer  queryNet=USer.getQueryUser(dbMsgRoom. getFromUser())  ;
            rxName. setText(queryNet!=null ? queryNet. getUserName() : "")  ;
            MyGlide.displayImage(context, rxIcon,queryNet!=null ? queryNet. getUserIcon() : null);
            rxIcon. setOnClickListener(new LookOtherUser(context,  dbMsgRoom. getFromUser()  ));

            // A zero or negative duration hides the label. Otherwise UtilsTime.getVideoTime
            // formats it.
            if(dbMsgRoom. getAudiotime()<=0){
                  rxVideoTime. setVisibility(View.GONE);
            }
            else{
                  rxVideoTime. setVisibility(View.VISIBLE);
                  rxVideoTime. setText(UtilsTime. getVideoTime(dbMsgRoom. getAudiotime()));
            }
            rxLayout. setOnLongClickListener(   new ChatLongItem<DbMsgRoom>(context, chatRun , dbMsgRoom) );
            // The tap is handled by VideoInterface with this record. The long press is handled by
            // ChatLongItem.
            rxLayout. setOnClickListener(  new VideoInterface<DbMsgRoom>(context, dbMsgRoom) );
            // The thumbnail is requested from the remote URL at 400 by 400.
            MyGlide. loadVideoImage(  context, rxImgVideo, dbMsgRoom. getUrl(), 400, 400) ;
      }
      /**
       * The duration comes from getVoicetime() here, not getAudiotime(). The name view is hidden
       * because the avatar comes from contextFrom.
       */
      public void loadUser(DbMsgUser dbMsgRoom, Context context, ChatRun chatRun, boolean isShow, String contextFrom) {
            if(isShow){
                  rxTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  rxTime. setVisibility(View.VISIBLE);
            }
            else{
                  rxTime. setVisibility(View.GONE);
            }
            rxName. setVisibility(View.GONE)  ;
            MyGlide.displayImage(context, rxIcon,contextFrom);
            rxIcon. setOnClickListener(new LookOtherUser(context,  dbMsgRoom. getMsgFrom()  ));
            if(dbMsgRoom. getVoicetime()<=0){
                  rxVideoTime. setVisibility(View.GONE);
            }
            else{
                  rxVideoTime. setVisibility(View.VISIBLE);
                  rxVideoTime. setText(UtilsTime. getVideoTime(dbMsgRoom. getVoicetime()));
            }
            rxLayout. setOnLongClickListener(   new ChatLongItem<DbMsgUser>(context, chatRun , dbMsgRoom) );
            rxLayout. setOnClickListener(  new VideoInterface<DbMsgUser>(context, dbMsgRoom) );
            // Logs the URL before the thumbnail load.
            Nlog.show("-----------------------s:"+dbMsgRoom. getUrl())  ;
            MyGlide. loadVideoImage(  context, rxImgVideo, dbMsgRoom. getUrl(), 400, 400) ;

      }

}
