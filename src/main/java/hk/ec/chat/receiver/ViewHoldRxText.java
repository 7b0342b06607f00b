/*
 * Binds a received text row in a chat RecyclerView: the constructor finds the time, avatar, name
 * and message views once, and one of two bind methods fills them from a stored message.
 * loadTextData takes a DbMsgRoom record, looks up the sender for name and avatar, and shows either
 * the raw message or the text field of a JSON TipMsg. loadUser takes a DbMsgUser record, hides the
 * name, and renders text, video-call or voice-call entries. Only the call entries get a tap
 * action, which places a call to the user of the current XChatAct screen.
 */
package hk.ec.chat.receiver;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import hk.ec.act.callback.LookOtherUser;
import hk.ec.bean.TipMsg;
import hk.ec.common.chatport.ChatLongItem;
import hk.ec.common.chatport.ChatRun;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.video.CallUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import sj.keyboard.utils.ExpressionUtil;

public class ViewHoldRxText extends RecyclerView.ViewHolder {
      TextView rxTime;
      ImageView rxIcon;
      ViewGroup rxLayout;
      TextView rxName;
      TextView rxMsg;
      /**
       * Views are found once per holder, so each later bind only sets content; the casts require
       * the row layout to hold these ids with these widget types.
       */
      public ViewHoldRxText(@NonNull View itemView) {
            super(itemView);
            rxTime= (TextView)itemView. findViewById(R.id.rxTime);
            rxIcon= (ImageView)itemView. findViewById(R.id.rxIcon);
            rxLayout= (ViewGroup)itemView. findViewById(R.id.rxLayout);
            rxName= (TextView)itemView. findViewById(R.id.rxName);
            rxMsg= (TextView)itemView. findViewById(R.id.rxMsg);
      }
      /**
       * isShow decides whether the timestamp header appears. The name, avatar, message text and
       * long-press action are set on every call, so a recycled row shows none of these from its
       * previous message.
       */
      public void loadTextData(DbMsgRoom dbMsgRoom, Context context, ChatRun chatRun, boolean isShow, String contextFrom) {
            if(isShow){
                  rxTime. setText( UtilsTime.getStringTime( dbMsgRoom. getTime())) ;
                  rxTime. setVisibility(View.VISIBLE);
            }
            else{
                  // GONE rather than INVISIBLE, so a hidden timestamp takes no space in the row.
                  rxTime. setVisibility(View.GONE);
            }
            // The sender is looked up by from-user. rxName is written only when both the user and
            // its name are non-null; otherwise it is left empty.
            USer  queryNet=USer.getQueryUser(dbMsgRoom. getFromUser())  ;
            rxName. setText("");
            if(queryNet!=null){
                  if(queryNet. getUserName()!=null){
                        rxName. setText(queryNet. getUserName())  ;
                  }

            }
            // When no user was found, null is passed as the icon.
            MyGlide.displayImage(context, rxIcon,queryNet!=null ? queryNet. getUserIcon() : null);
            // The avatar tap hands the sender id to LookOtherUser.
            rxIcon. setOnClickListener(new LookOtherUser(context,  dbMsgRoom. getFromUser()  ));
            // getMsgType() is called directly, so it must be non-null. Any type other than "text"
            // is parsed as a JSON TipMsg.
            if(dbMsgRoom. getMsgType(). equals("text")) {
                  // ExpressionUtil turns the raw message into a SpannableString, using the
                  // application context rather than the passed one.
                  SpannableString spannableString =  ExpressionUtil. getExpressionString(Qapp.application, dbMsgRoom. getMsg(), 14) ;
                  rxMsg. setText(spannableString);
            }else {
                  try {
                        // Malformed JSON, or a null TipMsg or text, ends in the catch below, which
                        // blanks the message so no stale text stays on a recycled row.
                        TipMsg tipMsg = JSON.parseObject(dbMsgRoom. getMsg(), TipMsg. class);
                        SpannableString spannableString1 = ExpressionUtil.getExpressionString(Qapp.application, tipMsg.getText(), 14);
                        rxMsg.setText(spannableString1);
                  } catch (Exception e) {
                        e.printStackTrace();
                        rxMsg.setText("");
                  }



            }
                // The long-press handler gets this record for every message type, including failed
                // tips.
                rxMsg. setOnLongClickListener(new ChatLongItem<DbMsgRoom>(context, chatRun , dbMsgRoom));
      }
      /**
       * Used for one-to-one records: the avatar comes from contextFrom instead of a user lookup,
       * and the tap target is getMsgFrom().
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
            rxMsg. setOnLongClickListener( new ChatLongItem<DbMsgUser>(context, chatRun , dbMsgRoom) );
            // The click listener and text are cleared first because only the call branches set
            // them again; other types therefore end with an empty, inert message.
            rxMsg. setOnClickListener(null);
            rxMsg. setText("");
            if(dbMsgRoom. getMsgType(). equals("text")) {
                  if(dbMsgRoom. getMsgType(). equals("text")) {
                        SpannableString spannableString =  ExpressionUtil. getExpressionString(Qapp.application, dbMsgRoom. getMsg(), 14) ;
                        rxMsg. setText(spannableString);
                  }
            }else if(dbMsgRoom. getMsgType(). equals("callVideo")){

                  // For "callVideo", rxMsg is updated only when msg is non-null. Otherwise it
                  // stays empty with no click action.
                  if(dbMsgRoom. getMsg()!=null){
                        String content="";
                        // A local value wins over msg. For example, with no local value and msg
                        // "busy", a fixed busy notice is shown instead of the raw word.
                        if(dbMsgRoom. getLocalVideo()!=null){
                              content="[视频L] "+dbMsgRoom. getLocalVideo();
                        }else{
                              if(dbMsgRoom. getMsg(). equals("busy")){
                                    content="[视频L] 忙线未接听";
                              }else{
                                    content="[视频L] "+dbMsgRoom. getMsg();
                              }
                        }
                        SpannableString spannableString =  ExpressionUtil. getExpressionString(Qapp.application, content, 14) ;
                        rxMsg. setText(spannableString);
                        // The tap assumes the foreground activity is an XChatAct. Any other
                        // activity, or a failure inside toUser or the call, is caught and only
                        // printed, so the tap does nothing. The peer is given check status 1
                        // before the video call starts.
                        rxMsg.setOnClickListener((View view)->{
                                    Nlog.show("点击了视频通话");
                                    try {
                                          XChatAct xChatAct= (XChatAct) BaseStack.newIntance(). currentActivity()  ;
                                          USer uSer=xChatAct. toUser()  ;
                                          uSer.setCheckStatus(1);
                                          CallUtils.callVideo(uSer);
                                    } catch (Exception e) {
                                          e. printStackTrace();
                                    }
                              }
                        );
                  }

            } else if(dbMsgRoom. getMsgType(). equals("callAudio")){
                  // For "callAudio", only getLocalVideo is shown and msg is ignored. With no local
                  // value, rxMsg stays empty. Other types leave rxMsg empty.
                  if(dbMsgRoom. getLocalVideo()!=null){

                        // Same pattern as the video branch, but it reads only the local value and
                        // starts a voice call on tap.
                        String content="[电话L] "+dbMsgRoom. getLocalVideo();
                        SpannableString spannableString =  ExpressionUtil. getExpressionString(Qapp.application, content, 14) ;
                        rxMsg. setText(spannableString);
                        rxMsg.setOnClickListener((View view)->{
                                    try {
                                          XChatAct xChatAct= (XChatAct) BaseStack.newIntance(). currentActivity()  ;
                                          USer uSer=xChatAct. toUser()  ;
                                          uSer.setCheckStatus(1);
                                          CallUtils.callVoice(uSer);
                                    } catch (Exception e) {
                                          e. printStackTrace();
                                    }
                              }
                        );
                  }

            }
      }

}
