/*
 * Shows the members of a group room in a grid and lets the user filter them through a search box
 * that swaps the grid for a result list. onCreate reads the room id, attaches adapters to uSers
 * and searChuser, then starts loadUser on a pooled background thread. loadUser queries the members
 * and adds marker entries. It then appends the result to uSers on the UI thread and sends message
 * 1, so baseHandleMessage refreshes the grid. search rebuilds searChuser from uSers and toggles
 * which of the two views is visible.
 */
package hk.ec.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterTipInfo;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.adapter.GridSimpleAdapter;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class MoreRoomUser extends BaseActvity {
    /**
     * Backing list of gridSimpleAdapter; only loadUser writes to it, on the UI thread, and the
     * marker entries sit at its end.
     */
    List<USer> uSers = new ArrayList<>();
    /**
     * Backing list of adapterTipInfo; search clears and refills it on every non-empty word.
     */
    List<USer> searChuser = new ArrayList<>();
    GridView gridview;
    private GridSimpleAdapter gridSimpleAdapter;
    String roomid;
    AdapterTipInfo adapterTipInfo;
    SerachFragment serachFragment;
    ListView listview;
    @Override
    public void baseHandleMessage(Message message) {
       // Message 1 is sent by loadUser once uSers has been appended to.
       if(message.what==1){
           gridSimpleAdapter.notifyDataSetChanged();
       }
    }

    @Override
    protected void onDestroy() {
        uSers.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_moreuser);
        setHeadleftTitle("群聊成员");
        // The room id extra is keyed by this class's simple name, so the starting code must use
        // the same key.
        roomid=getIntent().getStringExtra(MoreRoomUser.class.getSimpleName());

        listview=findViewById(R.id.listview);
        serachFragment=findViewById(R.id.searchframent);
        serachFragment.setTitle("搜索用户");
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                search(word);
            }
        });
        adapterTipInfo = new AdapterTipInfo(searChuser,this);
        listview.setAdapter(adapterTipInfo);
        gridSimpleAdapter = new GridSimpleAdapter(uSers,this);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        gridview=findViewById(R.id.gridview);
        gridview.setAdapter(gridSimpleAdapter);
        gridSimpleAdapter.setRoomid(roomid);
       // The member query runs off the main thread; its result is handed back through
       // runOnUiThread in loadUser.
       ThreadManager.getInstance().createLongPool().execute(new Runnable() {
           @Override
           public void run() {
               loadUser();
           }
       });
    }
    public void loadUser(){
        List<USer> list=new InfoRoomUser().getListUser(roomid,999999);
        // Copying the query result lets the marker entries be appended without touching the list
        // the query returned.
        final List<USer> loaded=new ArrayList<>(list);
        USer uSer=new USer();
        // The "[add]" marker goes after the real members and reaches the grid adapter like any
        // other USer.
        uSer.setUserName("[add]");
        loaded.add(uSer);
        InfoRoomUser infoRoomUser=InfoRoomUser.getInfoRoomUser(roomid);
        // The "[del]" marker is added only when the room record exists and its creator equals the
        // current user's name with domain; a null record skips it.
        if(infoRoomUser!=null&&USerUtils.getUserNameDomain().equals(infoRoomUser.getCreator())){
            USer delroom=new USer();
            delroom.setUserName("[del]");
            loaded.add(delroom);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // uSers is not cleared first, so each loadUser call appends to whatever the list
                // already holds.
                uSers.addAll(loaded);
                baseHandle.sendEmptyMessage(1);
            }
        });
    }

    private void search(String word) {
        // An empty word only restores the grid; searChuser keeps its previous hits.
        if(TextUtils.isEmpty(word)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listview.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                }
            });
        }else{
            searChuser.clear();
            // A null user name skips the entry. A name match wins; otherwise the pinyin is checked
            // if present. For example, "zh" matches an entry whose pinyin is "zhangsan" even if
            // its name lacks "zh".
            for(int i=0;i<uSers.size();i++){
                if(uSers.get(i).getUserName()!=null){
                    if(uSers.get(i).getUserName().contains(word)){
                        searChuser.add(uSers.get(i));
                    }else{
                        if(uSers.get(i).getNamePinyin()!=null){
                            if(uSers.get(i).getNamePinyin().contains(word)){
                                searChuser.add(uSers.get(i));

                            }
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterTipInfo.notifyDataSetChanged();
                    listview.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.GONE);
                }
            });

        }


    }
}
