/*
 * Lists the file messages stored for one chat, found by a database query on a worker thread. The
 * RUser from the intent chooses the source: comeFrom 1 reads one-to-one messages and labels each
 * file with that user's name and icon, comeFrom 3 reads room messages and uses the room's name and
 * icon. Only messages whose type is "file" become FileBeans. The worker hands its results to the
 * UI thread through baseHandle message 0, where they are appended to the list the adapter shows.
 */
package hk.ec.act.ecfile;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.bean.RUser;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public class AllFileSearch extends BaseActvity {
    AdapterFile adapterFile;
    ListView listView;
    RUser rUser;
    /**
     * This is the same list object given to the adapter; it is changed only on the UI thread, in
     * baseHandleMessage and onDestroy.
     */
    List<FileBean> fileBeans = new ArrayList<>();

    @Override
    protected void onDestroy() {
        if (fileBeans != null) {
            fileBeans.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allfileserach);
        listView = findViewById(R.id.listview);
        setHeadleftTitle("文件");
        hideSure();
        // The extra is keyed by this class's simple name, and its comeFrom value decides which
        // table the worker queries.
        rUser = getIntent().getParcelableExtra(AllFileSearch.class.getSimpleName());
        adapterFile = new AdapterFile(fileBeans, this);
        listView.setAdapter(adapterFile);
        // The database query runs on a worker thread. The worker gathers results in its own list
        // and hands it over in message 0, which appends it to the adapter's list on the UI thread.
        new Thread() {
            @Override
            public void run() {
                List<FileBean> found = new ArrayList<>();
                // Any comeFrom value other than 1 or 3 runs no query and sends no message, so the
                // list stays empty.
                if (rUser.getComeFrom() == 1) {
                    USer uSer = USer.getQueryUser(rUser.getRoomid());
                    // Rows are matched where the msgFrom column equals the room id, so this
                    // returns the messages stored under that conversation.
                    List<DbMsgUser> dbMsgUsers = SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", rUser.getRoomid());
                    for (int i = 0; i < dbMsgUsers.size(); i++) {
                        // The null check comes first so rows with no type are skipped instead of
                        // throwing on equals.
                        if (dbMsgUsers.get(i).getMsgType() != null && dbMsgUsers.get(i).getMsgType().equals("file")) {
                            FileBean fileBean = FileType.dbMsgToFileBean(dbMsgUsers.get(i));
                            fileBean.setName(uSer.getUserName());
                            fileBean.setIcon(uSer.getUserIcon());
                            found.add(fileBean);
                        }
                    }

                    // When no file is found, no message is sent and the screen shows an empty
                    // list.
                    if (found.size() > 0) {
                        baseHandle.obtainMessage(0, found).sendToTarget();
                    }
                } else if (rUser.getComeFrom() == 3) {
                    InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(rUser.getRoomid());
                    List<DbMsgRoom> dbMsgUsers = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", rUser.getRoomid());
                    for (int i = 0; i < dbMsgUsers.size(); i++) {
                        if (dbMsgUsers.get(i).getMsgType() != null && dbMsgUsers.get(i).getMsgType().equals("file")) {
                            FileBean fileBean = FileType.dbMsgRoomToFileBean(dbMsgUsers.get(i));
                            fileBean.setIcon(infoRoomUser.getRoomIcon());
                            fileBean.setName(infoRoomUser.getName());
                            found.add(fileBean);
                        }
                    }
                    Nlog.show("获取文件数量:"+found.size());
                    if (found.size() > 0) {
                        baseHandle.obtainMessage(0, found).sendToTarget();
                    }
                }
            }
        }.start();
    }

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == 0) {
            // The cast relies on the worker always putting a List of FileBean in obj for message
            // 0; any other message code is ignored.
            fileBeans.addAll((List<FileBean>) message.obj);
            adapterFile.notifyDataSetChanged();
        }
    }
}
