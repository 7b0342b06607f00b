/*
 * Lets the user pick a member of a room to mention. onCreate wires up the list and the search,
 * then a single-thread pool looks up the room and resolves each comma-separated member JID to a
 * USer, leaving out the signed-in user. The results are added to both uSers and alluser on the UI
 * thread. Room masters also get message 1, which reveals an entry that returns the muc_all extra.
 * uSers is the adapter's list, and every search rebuilds it from alluser.
 */
package hk.ec.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterTipInfo;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个群里面的成员
 */
public class ChooseTipMen extends BaseActvity {

    String roomId;
    SerachFragment serachFragment;
    ListView listview;
    AdapterTipInfo adapterTipInfo;
    /**
     * Rows currently shown. The adapter holds this list, so searches clear and refill it in place.
     */
    List<USer> uSers = new ArrayList<>();
    /**
     * Unfiltered copy that every search reads from.
     */
    List<USer> alluser = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Empties both the shown list and the full copy before the base teardown.
        if (uSers != null) {
            uSers.clear();
        }
        if (alluser != null) {
            alluser.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosetipmen);
        roomId = getIntent().getStringExtra(ChooseTipMen.class.getSimpleName());
        setHeadleftTitle("选择提醒的人");
        listview = findViewById(R.id.listview);
        adapterTipInfo = new AdapterTipInfo(uSers, this);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        listview.setAdapter(adapterTipInfo);
        initSearFragment();


        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                InfoRoomUser infoRoomUser = Qapp.qapp.queryRoom(roomId);
                if (infoRoomUser.isRoomMaster()) {
                    //群主 才有权 限 艾特所有人
                    baseHandle.sendEmptyMessage(1);
                }
                // Entries of length 0 or 1, such as the empty piece between two adjacent commas,
                // are skipped. So are JIDs that resolve to no user and the signed-in user.
                String[] xalluser = infoRoomUser.getUserJids().split(",");
                // Results collect in a local list and reach the shared lists only on the UI
                // thread.
                final List<USer> loaded = new ArrayList<>();
                for (int i = 0; i < xalluser.length; i++) {
                    if (xalluser[i].length() > 1) {
                        USer uSer = USer.getQueryUser(xalluser[i]);
                        if (uSer == null) {
                            continue;
                        }
                        if (USerUtils.getUserNameDomain().equals(uSer.getName())) {
                            continue;
                        }
                        loaded.add(uSer);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uSers.addAll(loaded);
                        alluser.addAll(loaded);
                        baseHandle.sendEmptyMessage(0);
                    }
                });

            }
        });
    }

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == 0) {
            adapterTipInfo.notifyDataSetChanged();
        } else if (message.what == 1) {
            showAllUser();
        }
    }

    /**
     * 增加 艾特所有人
     */
    private void showAllUser() {
        findViewById(R.id.allUSer).setVisibility(View.VISIBLE);
        findViewById(R.id.allUSer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("muc_all", "muc_all");
                // The result is set on whichever activity BaseStack reports as current, and then
                // that activity is popped.
                BaseStack.newIntance().currentActivity().setResult(RESULT_OK, intent);
                BaseStack.newIntance().popActivity();
            }
        });
    }

    public void initSearFragment() {
        serachFragment = (SerachFragment) findViewById(R.id.serachFrament);
        serachFragment.setTitle("搜索");
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // A non-empty query filters; an empty one copies the full list back into uSers and
                // redraws it.
                if (word.length() > 0) {
                    searchWord(word);
                } else {
                    uSers.clear();
                    uSers.addAll(alluser);
                    baseHandle.sendEmptyMessage(0);
                }
            }
        });

    }


    public void searchWord(String word) {
        // Rebuilds uSers from alluser. Members with a null user name are skipped, a name match is
        // checked before pinyin, and the else-if keeps a member from being added twice.
        uSers.clear();
        for (int i = 0; i < alluser.size(); i++) {
            if (alluser.get(i).getUserName() == null) {
                continue;
            }
            if (alluser.get(i).getUserName().contains(word)) {
                uSers.add(alluser.get(i));
            } else if (alluser.get(i).getNamePinyin().contains(word)) {
                uSers.add(alluser.get(i));
            }

        }
        baseHandle.sendEmptyMessage(0);


    }
}
