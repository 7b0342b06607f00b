/*
 * Searches the text messages of one group room. The room id arrives as a string extra and is
 * resolved to an InfoRoomUser. A single-thread pool loads the messages whose msgFrom equals the
 * room's jid and keeps only those of type "text". Search text filters that list into the adapter's
 * list, and baseHandle switches between the result list and the chooser panel. The file and media
 * buttons open search screens scoped to the room jid.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.bean.RUser;
import hk.ec.act.ecfile.AllFileSearch;
import hk.ec.act.media.SMediaChoose;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdapterDbRoomSearch;
import hk.ec.sz.netinfo.bean.Efrom;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class FindRoomChatContent extends BaseActvity {
    List<DbMsgRoom> getMsg = new ArrayList<>();
    List<DbMsgRoom> allMsg = new ArrayList<>();
    SerachFragment serachFragment;
    AdapterDbRoomSearch adapterSearch;
    private ListView listview;
    FrameLayout phonechoose;
    InfoRoomUser infoRoomUser;
    volatile boolean isFinish = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by the simple class name. The id is resolved to room info by getInfoRoomUser.
        String id = getIntent().getStringExtra(FindRoomChatContent.class.getSimpleName());
        setContentView(R.layout.findchat);
        findViewById(R.id.linkChoose).setOnClickListener(this);
        findViewById(R.id.fileChoose).setOnClickListener(this);
        findViewById(R.id.mediaChoose).setOnClickListener(this);
        initSearFragment();
        setHeadleftTitle("搜索聊天记录");
        listview = findViewById(R.id.listview);
        phonechoose = findViewById(R.id.phonechoose);
        adapterSearch = new AdapterDbRoomSearch(getMsg, this);
        Nlog.show("房间id:"+id);
        infoRoomUser = InfoRoomUser.getInfoRoomUser(id);
        // The adapter is given the room's display name, while queries and jumps use getJid.
        adapterSearch.setUserName(infoRoomUser.getName());
        listview.setAdapter(adapterSearch);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                // Messages are matched on msgFrom equal to the room jid.
                List<DbMsgRoom> dbMsgRooms = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", infoRoomUser.getJid());
                for (int i = 0; i < dbMsgRooms.size(); i++) {
                    // Rows with a null type are skipped rather than compared.
                    if (dbMsgRooms.get(i).getMsgType()!=null&&dbMsgRooms.get(i).getMsgType().equals("text")) {
                        allMsg.add(dbMsgRooms.get(i));
                    }
                }
                isFinish = true;
            }
        });
    }

    @Override
    public void baseHandleMessage(Message msg) {
        if (msg.what == 2) {
            listview.setVisibility(View.GONE);
            phonechoose.setVisibility(View.VISIBLE);
        } else if (msg.what == 1) {
            adapterSearch.notifyDataSetChanged();
            listview.setVisibility(View.VISIBLE);
            phonechoose.setVisibility(View.GONE);
        }

    }

    public void initSearFragment() {
        serachFragment = findViewById(R.id.serachFrament);
        serachFragment.setTitle("搜索");
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String searchText) {

                if (searchText.length() > 0) {
                    findData(searchText);
                } else {
                    baseHandle.sendEmptyMessage(2);
                }

            }
        });
    }

    private void findData(String word) {
        // Until the background load sets isFinish, queries are ignored and the previous results
        // stay.
        if (!isFinish) return;
        getMsg.clear();
        for (int i = 0; i < allMsg.size(); i++) {

            String msg = allMsg.get(i).getMsg();
            // A message with a null body never matches any query.
            if (msg!=null&&msg.contains(word)) {
                getMsg.add(allMsg.get(i));

            }
        }
        baseHandle.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.linkChoose:
                T.show("功能开发中");
                break;
            case R.id.fileChoose:
                RUser rUser = new RUser();
                rUser.setRoomid(infoRoomUser.getJid());
                // comeFrom 3 and Efrom type 3 mark a group room to the opened screens, in contrast
                // to 1 for a single contact.
                rUser.setComeFrom(3);
                ActJump.nextAct(this, AllFileSearch.class, rUser);
                break;
            case R.id.mediaChoose:
                Efrom e = new Efrom();
                e.setType(3);
                e.setId(infoRoomUser.getJid());
                ActJump.nextAct(this, SMediaChoose.class, e);
                break;
        }
    }
}
