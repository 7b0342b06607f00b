/*
 * Sends history-related HTTP requests through the shared MyOkHttp instance. Room catch-up reads
 * the newest locally stored message id for a JID and posts it, leaving the reply to IHisMsg. The
 * call-list and user-history requests pass their reply to a handler. The time request stores a
 * local-to-server clock offset in UtilsTime.OFFTIME. Each method only enqueues and returns, so
 * results arrive later in callbacks.
 */
package hk.jalvovia.history;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.GetBuilder;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.UtilsTime;

import java.util.List;

import okhttp3.Response;

/**
 * description : 最新的信息入口
 */
public class HistoryMsgImp implements HistoryItf {
       @Override
       public void getHistoryMsg(String jid) {

              // A null JID, or no stored message for it, sends nothing, since there is no message
              // id to resume from.
              if (jid == null){
                     return;
              }
              List<DbMsgRoom> userList = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", jid);
              if (userList == null || userList.size() == 0) {
                     return;
              }
              // The message id of the query result's last row is sent as the point to resume from;
              // only page 1 is requested.
              String msgId = userList.get(userList.size() -1).getMsgid();
              PostBuilder postBuilder = MyOkHttp.getInstance().post();
              postBuilder.url(MulChatManagerConstants.getRoomHis);
              postBuilder.addParam("msgId",msgId);
              postBuilder.addParam("roomJid",jid);
              postBuilder.addParam("page", "1");
              postBuilder.enqueue(new IHisMsg());
       }

       @Override
       public void getCallByUserJid(int page, IResponseHandler iResponseHandler) {
              GetBuilder postBuilder = MyOkHttp.getInstance().getBuilder();
              postBuilder.url(MulChatManagerConstants.getCallByUserJid);
              // Builds the full query, e.g. page 2 gives "...getCallByUserJid?page=2&userJid=<own
              // JID>&groupType=0".
              String urul = MulChatManagerConstants.getCallByUserJid+"?page="+page+"&userJid="+ USerUtils.getUserNameDomain()+"&groupType="+"0";
              postBuilder.url(urul);
              postBuilder.enqueue(iResponseHandler);
       }

       @Override
       public void getCurrentTime(long startTime) {
              GetBuilder postBuilder = MyOkHttp.getInstance().getBuilder();
              postBuilder.url(MulChatManagerConstants.getCurrentTime);
              postBuilder.enqueue(new IResponseHandler() {
                     @Override
                     public void onSuccess(Response response) {
                            try {
                                   String json = response.body().string();
                                   Nlog.show("getTime---:" + json);
                                   HttpBean parseObject2 = JSONObject.parseObject(json, HttpBean.class);
                                   if (parseObject2.isSuccess()) {
                                          // The data field must be a whole number as text;
                                          // otherwise the exception is caught below and OFFTIME
                                          // keeps its old value.
                                          long servierTime = Long.valueOf(parseObject2.getData().toString());
                                          /**
                                           * 这里含有网络时间，本地时间端减去去就是网络时间，时间差值需要交给最终处理
                                           */
                                          long entrueTime = Math.abs(startTime - System.currentTimeMillis()) / 2;
                                          // Half the round trip estimates when the server read its
                                          // clock. Example: startTime 1000, reply at 1400 and
                                          // server time 5000 give a half trip of 200 and an
                                          // OFFTIME of 1000 + 200 - 5000 = -3800, local minus
                                          // server at that moment.
                                          UtilsTime.OFFTIME =  startTime + entrueTime - servierTime;
                                   }
                            } catch (Exception e) {
                                   e.printStackTrace();
                                   T.show("网络异常");
                            }
                     }

                     @Override
                     public void onFailure(int statusCode, String error_msg) {
                            Nlog.show("----------onFailure:"+error_msg);
                     }

                     @Override
                     public void onProgress(long currentBytes, long totalBytes) {

                     }
              });
       }

       @Override
       public void getMsgHisUser(IResponseHandler iResponseHandler) {
              PostBuilder postBuilder = MyOkHttp.getInstance().post();
              postBuilder.url(MulChatManagerConstants.getMsgHisUser);
              // Sends the message id stored for the user history together with the user's own JID.
              postBuilder.addParam("msgId",USerUtils.getHistotyUserMsgid());
              postBuilder.addParam("userJid",USerUtils.getUserNameDomain());
              // A caller's handler gets the reply; without one, the reply is only parsed and logged.
              postBuilder.enqueue(iResponseHandler != null ? iResponseHandler : new IResponseHandler() {
                     @Override
                     public void onSuccess(Response response) {
                            try {
                                   String json = response.body().string();
                                   Nlog.show("getMsgHisUser:"+json);
                                   List<MsgUserBean> msgUserBeans = JSON.parseArray(json, MsgUserBean.class);
                            } catch (Exception e) {
                                   e.printStackTrace();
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




}
