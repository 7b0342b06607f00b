/*
 * Handles the room-history reply: the body is parsed as HttpBean, its data as RoomGetoff entries
 * wrapped in RoomMsg2. Each entry becomes a DbMsgRoom that is written through SQLiteUtils keyed on
 * msgid and then broadcast under "msgfragment.conserver.room". An unreadable body, an unsuccessful
 * result or an unparseable room ends handling early. Failures and progress are ignored.
 */
package hk.jalvovia.history;

import com.alibaba.fastjson.JSONObject;

import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.RoomGetoff;
import hk.ec.sz.netinfo.bean.RoomMsg2;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class IHisMsg implements IResponseHandler {
       @Override
       public void onSuccess(Response response) {
              String data = null;
              try {
                     data = response.body().string();
              } catch (IOException e) {
                     e.printStackTrace();
                     return;
              }
              HttpBean httpBean = JSONObject.parseObject(data, HttpBean.class);
              if (!httpBean.isSuccess()) {
                     return;
              }
              Object dataObj = httpBean.getData();
              RoomMsg2 room = null;
              try {
                     // A parse failure leaves room null, which the next check turns into a quiet
                     // return.
                     room = JSONObject.parseObject(dataObj.toString(), RoomMsg2.class);
              } catch (Exception e) {
                     e.printStackTrace();
              }
              if (room == null) {
                     return;
              }
              if (room.getTotalCount() > 0) {
                     List<RoomGetoff> listData = JSONObject.parseArray(room.getData().toString(), RoomGetoff.class);
                     // Walks the list from its end, so for entries a, b, c the writes and
                     // broadcasts go c, b, a.
                     for (int i = listData.size() - 1; i >= 0; i--) {
                            DbMsgRoom dbMsgRoom = listData.get(i).toDbmsgroom();
                            // Entries that do not convert are skipped without stopping the loop.
                            if (dbMsgRoom == null) {
                                   continue;
                            }
                            SQLiteUtils.updateItem(dbMsgRoom, "msgid", dbMsgRoom.getMsgid());
                            MsgFragment.sendBroad("msgfragment.conserver.room",dbMsgRoom);
                     }
              }
              Nlog.show("RoomMsgGetOff" + room.toString());
       }

       @Override
       public void onFailure(int statusCode, String error_msg) {

       }

       @Override
       public void onProgress(long currentBytes, long totalBytes) {

       }
}
