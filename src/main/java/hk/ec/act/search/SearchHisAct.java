/*
 * Lists the individual messages behind a search record that matched several messages in one chat.
 * The record arrives in the intent, a background task loads the matching one-to-one or room
 * messages into list, and the adapter is then attached on the UI thread.
 */
package hk.ec.act.search;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RecordMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class SearchHisAct extends BaseActvity {

        ListView listview;
    List<RecordMsg> list = new ArrayList<>();
    RecordMsg recordMsg;
    AdapterXSearch xSearch;

    @Override
    protected void onDestroy() {
        if (list != null) list.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchhisact);
        recordMsg = getIntent().getParcelableExtra(SearchHisAct.class.getSimpleName());
        listview = findViewById(R.id.listview);
        setHeadleftTitle("聊天记录");
        hideSure();
        xSearch=new AdapterXSearch(list,this);
        // Queries run on a background pool and fill list there. The list view gets the adapter only
        // afterwards, on the UI thread, so it never lays out rows that change under it. A type
        // other than 1 or 3 leaves the list empty.
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {//耗时操作
            @Override
            public void run() {
                // Type 1 is a one-to-one chat record and type 3 a room record, the same codes
                // serachCallBack in SearchActSub uses.
                if (recordMsg.getType()==1){
                    loadDbMsgUser();
                }else  if (recordMsg.getType()==3){
                    loadDbMsgRoom();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setAdapter(xSearch);
                    }
                });
            }
        });

    }

    /**
     * The room's icon and name go to the adapter. Every DbMsgRoom row whose msgFrom equals the
     * record id is then kept if its msgid is one of the record's ids. Rows follow the query's
     * order, not the order of the id list, and rows that fail to convert are skipped.
     */
    private void loadDbMsgRoom() {
        InfoRoomUser infoRoomUser=InfoRoomUser.getInfoRoomUser(recordMsg.getId());
        xSearch.setIcon(infoRoomUser.getRoomIcon());
        xSearch.setUserName(infoRoomUser.getName());

        List<DbMsgRoom> source =SQLiteUtils.qureyData(DbMsgRoom.class,"msgFrom",recordMsg.getId());

        // Ids are comma separated, and pieces of length 0 or 1 are dropped, so "ab,,c,de" gives ab
        // and de.
        String value[]=recordMsg.getMsgid().split(",");
        List<String> msgIds=new ArrayList<>();
        for (int i=0;i<value.length;i++){
            if (value[i]!=null&&value[i].length()>1){
                msgIds.add(value[i]);
            }
        }

        for (int i=0;i<source.size();i++){
            if (msgIds.contains(source.get(i).getMsgid())){
                RecordMsg recordMsg=RecordMsg.toReordMsg(source.get(i));
                if (recordMsg!=null) list.add(recordMsg);
            }
        }
    }

    /**
     * Works like loadDbMsgRoom for one-to-one chats, except that the query matches msgFrom against
     * the looked-up user's name instead of the record id.
     */
    private void loadDbMsgUser() {
        USer user=USer.getQueryUser(recordMsg.getId());
        xSearch.setIcon(user.getUserIcon());
        xSearch.setUserName(user.getUserName());
        String value[]=recordMsg.getMsgid().split(",");

        List<DbMsgUser> source =SQLiteUtils.qureyData(DbMsgUser.class,"msgFrom",user.getName());
        List<String> msgIds=new ArrayList<>();
        for (int i=0;i<value.length;i++){
            if (value[i]!=null&&value[i].length()>1){
                msgIds.add(value[i]);
            }
        }

        for (int i=0;i<source.size();i++){
            if (msgIds.contains(source.get(i).getMsgid())){
                RecordMsg recordMsg=RecordMsg.toRecordMsg(source.get(i));
                if (recordMsg!=null) list.add(recordMsg);
            }
        }
    }


}
