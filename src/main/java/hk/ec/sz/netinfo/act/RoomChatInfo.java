/*
 * Shows a chat room's settings screen: a member grid, two switches, and actions to leave, rename,
 * search and clear the room's messages. onCreate wires the views and, on a worker thread, restores
 * the switches from the stored RxMsg row for the room id passed in the intent. Each onResume
 * rebuilds the member list off the main thread through loadUser, which hands the result to the UI
 * thread and sends baseHandle messages. baseHandleMessage then shows the "more users" link or
 * redraws the grid. Switch changes are not stored here; each one is broadcast as a MsgFragmentHold
 * keyed by the room id.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.chat.room.RoomManager;
import hk.ec.act.MoreRoomUser;
import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.GridSimpleAdapter;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class RoomChatInfo  extends BaseActvity {
    GridView gridview;
    Switch msgTop;
    Switch distrub;
    String roomid;
    String roomName;
    TextView chatGroup;
    private GridSimpleAdapter gridSimpleAdapter;

    /**
     * Backs the grid adapter. loadUser builds a new list on a worker thread and swaps it in on the
     * UI thread, and the grid is refreshed through handler message 2.
     */
    private List<USer>ids =new ArrayList<>();

    @Override
    protected void onDestroy() {
        if (ids !=null){ ids.clear();}
        super.onDestroy();
    }

    @Override
    public void baseHandleMessage(Message msg) {
        // roomName is filled by loadUser on a worker thread, so each message reapplies the title.
        // Until the first load finishes it is null and the title is left as it is.
        if (roomName !=null){
            chatGroup.setText(roomName);
        }

        // Code 1 reveals the link to the full member list; code 2 redraws the grid after loadUser
        // has swapped in the new users.
        if (msg.what==1){
            findViewById(R.id.tvMoreUser).setVisibility(View.VISIBLE);
        }else if (msg.what==2){
            gridSimpleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.roomchatinfo);
        setHeadleftTitle("群设置");
        gridview = findViewById(R.id.gridview);
        findViewById(R.id.getoffroom).setOnClickListener(this);
        findViewById(R.id.modifyName).setOnClickListener(this);
        findViewById(R.id.findRecord).setOnClickListener(this);
        findViewById(R.id.clearRecord).setOnClickListener(this);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);

        findViewById(R.id.tvMoreUser).setOnClickListener(this);


        // The adapter shares the ids list, so loadUser fills that list in place instead of
        // replacing it. roomid is read on the next line and handed to the adapter.
        gridSimpleAdapter =new GridSimpleAdapter(ids,this);
        roomid=getIntent().getStringExtra(RoomChatInfo.class.getSimpleName());
        gridSimpleAdapter.setRoomid(roomid);
        gridview.setAdapter(gridSimpleAdapter);
        chatGroup = findViewById(R.id.chatGroup);

        distrub =findViewById(R.id.msgdisturb);
        // Each change broadcasts a MsgFragmentHold with the room id and a code: 22 for on and 23
        // for off. msgTop below uses 18 and 19. Nothing is saved locally.
        distrub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MsgFragmentHold msgFragmentHold=new MsgFragmentHold(roomid, 22);
                    MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
                }
                else{
                    MsgFragmentHold msgFragmentHold=new MsgFragmentHold(roomid, 23);
                    MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
                }

            }
        });
        msgTop =findViewById(R.id.msgTop);
        msgTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MsgFragmentHold msgFragmentHold=new MsgFragmentHold(roomid,18);
                    MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
                }
                else{
                    MsgFragmentHold msgFragmentHold=new MsgFragmentHold(roomid,19);
                    MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
                }

            }
        });

        // Restores both switches from the first stored RxMsg whose name is the room id; with no
        // such row they keep their layout defaults.
        ThreadManager.getInstance().createSinglePool().execute(() -> {
            List<RxMsg>rxMsgs= SQLiteUtils.qureyData(RxMsg.class,"name",roomid);
            if (rxMsgs!=null&& rxMsgs.size()>0){
                RxMsg rxMsg=rxMsgs.get(0);
                 // The listeners are already attached, so setChecked fires them whenever it
                 // changes a switch. Restoring a stored true value therefore also sends the
                 // matching hold broadcast.
                 runOnUiThread(()->{
                    distrub.setChecked(rxMsg.isNoDisturb());
                    msgTop.setChecked(rxMsg.isStick());
                });

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvMoreUser:
                ActJump.nextAct(this,MoreRoomUser.class,roomid);
                break;

            case R.id.getoffroom:
                showPop(v);

                break;

            case R.id.modifyName:
                modifyname();

                break;

            case R.id.findRecord:
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), FindRoomChatContent.class,roomid);

                break;
            case R.id.clearRecord:
                // Deletes every stored room message whose msgFrom is this room id, then broadcasts
                // room.clear.msg with a null payload.
                SQLiteUtils.deleteItem(DbMsgRoom.class,"msgFrom",roomid);
                RoomReceiVer.sendXchatReceiver(null,"room.clear.msg");

                break;
        }


    }
    private void modifyname() {
        RUser rUser = new RUser();
           rUser.setRoomid(roomid);
           rUser.setComeFrom(0);
        ActJump.nextAct(this, ModifyRoomName.class,rUser);
    }

    //bottom popup for leaving the room; dims the window while shown
    public void showPop(View vx){
        View menu = getLayoutInflater().inflate(R.layout.bottom_outroom, null);

        PopupWindow pWindow =new PopupWindow(menu,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup first, then asks RoomManager to remove the current user, given as name
        // with domain, from this room.
        menu.findViewById(R.id.delHistory).setOnClickListener(v1 ->{
            pWindow.dismiss();
            RoomManager roomManager=new RoomManager();
            roomManager.delUSer(roomid,USerUtils.getUserNameDomain(),0);

        });



        menu.findViewById(R.id.cancel).setOnClickListener(v -> {
            pWindow.dismiss();
        });



        // Being focusable and touchable outside, the popup closes on an outside tap or back. Every
        // dismissal runs the listener that restores full window alpha.
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha=0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp =getWindow().getAttributes();
                lp.alpha=1f;
                getWindow().setAttributes(lp);
            }
        });
        pWindow.showAtLocation(vx, Gravity.BOTTOM,0,Qapp.qapp.getDpi()*20);
    }

    /**
     * Builds the grid data off the main thread: the creator first, then a capped number of other
     * members, then an [add] entry and, for the room master only, a [del] entry. It fills a local
     * list and copies it into ids on the UI thread, so the adapter never sees a half-built list.
     */
    public  void  loadUser(){
        List<USer> loaded = new ArrayList<>();

        InfoRoomUser infoRoomUser= InfoRoomUser.getInfoRoomUser(roomid);
        roomName =infoRoomUser.getName();

        // Empty pieces, such as one after a trailing comma, fail the length check below and are
        // skipped.
        String userJids[]=infoRoomUser.getUserJids().split(",");

        // Counts the trailing action entries: 2 for the master ([add] and [del]), 1 otherwise.
        int xsize= infoRoomUser.isRoomMaster()?2:1;
        int showInRowsOne =18;

        // Example: 19 ids in a room this user owns gives 19 + 2 = 21 > 20, so the more-users link
        // is shown.
        if (userJids.length +xsize>20){
            baseHandle.sendEmptyMessage(1);
        }
        int size=0;
        USer roomMaster =null;
        // The creator goes first only if its id occurs in the raw member string, which is a
        // substring match.
        if (infoRoomUser.getCreator() != null && infoRoomUser.getUserJids().contains(infoRoomUser.getCreator())) {
              roomMaster = USer.getQueryUser(infoRoomUser.getCreator());
            loaded.add(roomMaster);
        }



         for (int i = 0; i < userJids.length; i++) {
            if (userJids[i].length() > 1) {
                USer user = USer.getQueryUser(userJids[i]);


                // Skips ids with no stored user, and skips the creator already placed first; the
                // creator check relies on USer.equals.
                if (user==null || (roomMaster !=null&& user.equals(roomMaster))){
                    continue;
                }
                if (user.getUserName() ==null){
                    user.setUserName("");}
                loaded.add(user);
                size++;
            }

            // For a master, result is 18 - 2 = 16, so the loop breaks right after the 17th other
            // member is added. Entries skipped by continue never reach this check.
            int result = showInRowsOne - xsize;

            Nlog.show("result:" + result + "---------" + size);
            if (size > result) {
                break;

            }
        }
        USer uSer =new USer();
        uSer.setUserName("[add]");
        loaded.add(uSer);
        if (infoRoomUser.isRoomMaster()) {
            USer delroom =new USer();
            delroom.setUserName("[del]");
            loaded.add(delroom);
        }
        runOnUiThread(() -> {
            ids.clear();
            ids.addAll(loaded);
            baseHandle.sendEmptyMessage(2);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the grid and title follow the current InfoRoomUser record
        // each time the screen returns.
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                loadUser();

            }
        });


    }
}
