/*
 * Declares the history requests: room catch-up by JID, a paged call list, server time sync and
 * user message history.
 */
package hk.jalvovia.history;

import hk.ec.net.okhttp.response.IResponseHandler;

public interface HistoryItf {
      public void getHistoryMsg(String jid);
      public void getCallByUserJid(int page,IResponseHandler iResponseHandler);
      public  void getCurrentTime(long time);
      public  void getMsgHisUser(IResponseHandler iResponseHandler);
}
