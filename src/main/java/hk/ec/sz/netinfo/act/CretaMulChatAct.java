/*
 * Lets the user pick contacts, either to start a new group chat or to add people to an existing
 * chat. The starting mode comes from the room id in the launching intent. All contacts are loaded
 * from the database into allUsers, and each one gets a check status. The same list is shared with
 * four fragments and with the search adapter. The fragments and the adapter callback report
 * selection changes back through userFresh, which recounts the selection and refreshes the bottom
 * bar through baseHandle. Confirming shows a popup, and the popup starts the room creation or the
 * invite on a worker thread.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hk.chat.room.RoomManager;
import hk.chat.room.RoomUserManager;
import hk.ec.act.adapter.AdapterRoomVoice;
import hk.ec.act.fragment.CretaFourFragment;
import hk.ec.act.fragment.CretaOneFragment;
import hk.ec.act.fragment.CretaThreeFragment;
import hk.ec.act.fragment.CretaTwoFragment;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class CretaMulChatAct extends BaseActvity {
    ListView listview;
    SerachFragment serachFragment;
    TextView lefttv;
    TextView tvBnMsg;
    FrameLayout bmlayout1;
    Button btnSure;
    Button btnCreta;
    CretaOneFragment oneFragmen;
    CretaTwoFragment twoFragmen;
    CretaThreeFragment threeFragment;
    CretaFourFragment cretaFourFragment;
    /**
     * Every contact from the database. checkStatus 0 marks people already in the chat and not
     * counted: the current user, plus the partner or the room members when roomid is set. -1 marks
     * everyone else. Entries at 1 are counted as chosen.
     */
    List<USer> allUsers = null;
    AdapterRoomVoice chooseAdapter;
    /**
     * Null when starting a new group. A value containing "muc" names an existing group room. Any
     * other value is compared with user names, as a one-to-one partner.
     */
    String roomid;
    private final int UPCHOOSEADAPTER = 4626;
    /**
     * The same list instance is handed to chooseAdapter, so it is cleared and refilled in place
     * and then followed by notifyDataSetChanged.
     */
    List<USer> adapterUSer = new ArrayList<>();
    /**
     * 0 means a new group, 2 means an existing muc room and 3 means a one-to-one chat. It selects
     * the size check in onClick and the create-or-invite branch in showPop.
     */
    int status = 0;
    /**
     * Count of allUsers entries with checkStatus 1. It is recomputed by userFresh and read by
     * onClick, showPop and the bottom bar text.
     */
    int size = 0;

    @Override
    public void goBack(View v) {
        // Back always returns to the first fragment instead of closing the screen. The caller must
        // commit the transaction that switchFragment returns.
        switchFragment(1).commit();
    }


    @Override
    protected void onDestroy() {
        if (adapterUSer != null) {
            adapterUSer.clear();
        }
        super.onDestroy();
    }

    /**
     * Index 1 shows the left text button, which closes the activity through onClick, and hides the
     * top image. Every other index does the reverse.
     */
    public void topShow(int p_index) {
        if (p_index == 1) {
            lefttv.setVisibility(View.VISIBLE);
            lefttv.setOnClickListener(this);
            findViewById(R.id.topimg).setVisibility(View.GONE);
        } else {
            lefttv.setVisibility(View.GONE);
            findViewById(R.id.topimg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects only the newly checked users. For example, if A and C have status 1 and B has 0,
     * the result is "A,C,". The trailing comma is kept.
     */
    public String getChooseUserString() {
        StringBuilder user = new StringBuilder();
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getCheckStatus() == 1) {
                user.append(allUsers.get(i).getName());
                user.append(",");
            }
        }
        return user.toString().replace(",,", ",");
    }

    /**
     * Includes status 0 as well as 1, so the current user and any existing partner go into the new
     * room's member string too.
     */
    public String creatRoomListString() {
        StringBuilder n = new StringBuilder();
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getCheckStatus() == 1||allUsers.get(i).getCheckStatus()==0) {
                n.append(allUsers.get(i).getName());
                n.append(",");
            }
        }
        return n.toString();
    }


    /**
     * A case-sensitive substring match on the user name or the pinyin name. It rebuilds
     * adapterUSer but does not notify the adapter.
     */
    public void wordSearch(String search) {
        adapterUSer.clear();
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getUserName().contains(search)||allUsers.get(i).getNamePinyin().contains(search)) {
                adapterUSer.add(allUsers.get(i));
            }
        }
    }

    private void initAllUser() {
        // Each call replaces allUsers with a fresh query result. This discards any earlier check
        // states.
        allUsers = SQLiteUtils.qureyData(USer.class);
        if (roomid == null) {
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).getName().equals(USerUtils.getUserNameDomain())){
                    allUsers.get(i).setCheckStatus(0);
                }else{
                    allUsers.get(i).setCheckStatus(-1);
                }
            }
            status = 0;
        } else if (!roomid.contains("muc")) {
            status = 3;
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).getName().equals(USerUtils.getUserNameDomain())||allUsers.get(i).getName().equals(roomid)) {
                    allUsers.get(i).setCheckStatus(0);
                } else {
                    allUsers.get(i).setCheckStatus(-1);
                }
            }

        } else {
            status = 2;
            for (int i = 0; i < allUsers.size(); i++) {
                allUsers.get(i).setCheckStatus(-1);
            }
            // The room's member jids are stored as one comma-separated string. Each jid that
            // matches a contact name marks that contact 0.
            InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(roomid);
            String[] infos = infoRoomUser.getUserJids().split(",");

            for (int j = 0; j < infos.length; j++) {

                for (int i = 0; i < allUsers.size(); i++) {
                    // Empty pieces from the split, such as the one after a trailing comma, match
                    // nobody and are skipped.
                    if (TextUtils.isEmpty(infos[j])) {

                    } else if (infos[j].equals(allUsers.get(i).getName())) {
                        allUsers.get(i).setCheckStatus(0);
                        break;
                    }
                }
            }

        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createmulchat);
        // The extra is keyed by this class's simple name. A missing extra leaves roomid null,
        // which means new-group mode.
        roomid = getIntent().getStringExtra(CretaMulChatAct.class.getSimpleName());
        listview = (ListView) findViewById(R.id.listview);
        btnCreta = (Button) findViewById(R.id.btnCreta);
        btnCreta.setText("创建群聊");
        chooseAdapter = new AdapterRoomVoice(adapterUSer, this);
        listview.setAdapter(chooseAdapter);
        // Any toggle in the search list triggers a recount.
        chooseAdapter.setnCallBack(new AdapterRoomVoice.NCallBack() {
            @Override
            public void NcallBack(USer adapter) {
                CretaMulChatAct.this.userFresh();

            }
        });
        serachFragment = (SerachFragment) findViewById(R.id.serachFrament);
        // This must run before initFragment, because the fragments are given the allUsers
        // reference that is assigned here.
        initAllUser();

        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(final String searchText) {
                // Empty text clears the matches. The container fragments then show again instead
                // of the list.
                if (searchText.length() > 0) {
                    wordSearch(searchText);
                } else {

                    adapterUSer.clear();

                }
                // With matches, the search list replaces the fragment container. With none, the
                // container comes back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterUSer.size() > 0) {
                            findViewById(R.id.fragment_container).setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            chooseAdapter.notifyDataSetChanged();
                        } else {
                            listview.setVisibility(View.GONE);
                            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
        lefttv = findViewById(R.id.leftTv);
        tvBnMsg = findViewById(R.id.tvBnMsg);
        tvBnMsg.setOnClickListener(this);
        btnSure = findViewById(R.id.btnSure);
        bmlayout1 = findViewById(R.id.bmlayout1);
        btnSure.setOnClickListener(this);
        btnCreta.setOnClickListener(this);
        tvBnMsg.setText(String.format("已选择: %d人>", 0));
        setHeadleftTitle("选择联系人");
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        initFragment();
    }


    /**
     * Counts only status 1, so fixed members never raise the count. The UI update is handed to
     * baseHandle as message 0.
     */
    public void userFresh() {

        size = 0;
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getCheckStatus() == 1) {
                size++;
            }
        }


        baseHandle.sendEmptyMessage(0);
    }

    /**
     * Starts as a bare Fragment so the first switchFragment has something non-null to hide.
     */
    Fragment currentFragment = new Fragment();

    private void initFragment() {
        oneFragmen = new CretaOneFragment(this);
        twoFragmen = new CretaTwoFragment(this, allUsers);
        threeFragment = new CretaThreeFragment(this, allUsers);
        cretaFourFragment = new CretaFourFragment(this, allUsers);
        // Fragment 1 is committed first, so it is what the screen shows initially.
        switchFragment(1).commit();
        // setData runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                oneFragmen.setData(allUsers);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSure:
                // In a new group the current user sits at 0 and is not counted. Two chosen people
                // plus self give the three-member minimum. The other modes need at least one new
                // person.
                if (status == 0) {
                    if (size < 2) {
                        T.show("创建群聊必须3人以上");
                        return;
                    }
                } else if (status == 2) {
                    if (size < 1) {
                        T.show("你没有选择人");
                        return;
                    }
                } else if (status == 3) {
                    if (size < 1) {
                        T.show("你没有选择人");
                        return;
                    }
                }
                showPop(v);
                break;
            case R.id.leftTv:
                BaseStack.newIntance().popActivity();
                break;
            case R.id.tvBnMsg:
                switchFragment(4).commit();
                break;
            case R.id.btnCreta:
                // The same checks as btnSure. For status 0, fewer than two picks is rejected
                // first, and then any mode with zero picks is rejected.
                if (status == 0 && size < 2) {
                    T.show("创建群聊必须3人以上");
                    return;
                }
                if (size < 1) {
                    T.show("你没有选择人");
                    return;
                }
                showPop(v); // 创建群聊
                break;
        }
    }

    @Override
    public void baseHandleMessage(Message msg) {
        // Message 0 refreshes the count label and the confirm button. Message 1 swaps between the
        // bottom bar and the create button.
        if (msg.what == 0) {
            tvBnMsg.setText(String.format("已选择: %d人>", size));
            if (size > 0) {
                btnSure.setText(String.format("确定(%d)", size));
                btnSure.setBackgroundResource(R.color.green1792FF);
            } else {
                btnSure.setText("确定");
                btnSure.setBackgroundResource(R.color.CCCCCC);
            }
        } else if (msg.what == 1) {

            // Only fragment 4 shows the standalone create button. All other fragments show the
            // bottom bar with the count and the confirm button.
            if (currentFragment == cretaFourFragment) {

                bmlayout1.setVisibility(View.GONE);
                btnCreta.setVisibility(View.VISIBLE);
            } else if (msg.what == UPCHOOSEADAPTER) {
                if (adapterUSer.size() > 0) {
                    chooseAdapter.notifyDataSetChanged();
                    listview.setVisibility(View.VISIBLE);
                    bmlayout1.setVisibility(View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    bmlayout1.setVisibility(View.VISIBLE);
                }
            } else {
                bmlayout1.setVisibility(View.VISIBLE);
                btnCreta.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns an uncommitted transaction, so every caller chains commit. Index 1, 2 or 3 picks
     * that fragment, and any other value picks fragment 4.
     */
    public FragmentTransaction switchFragment(int index) {
        baseHandle.sendEmptyMessage(1);
        topShow(index);
        Fragment fragment;
        if (index == 1) {
            fragment = oneFragmen;

        } else if (index == 2) {
            fragment = twoFragmen;
        } else if (index == 3) {
            // Fragment 3 is reset whenever its isFirst reports false, before it is shown again.
            if (!threeFragment.isFirst()) {
                threeFragment.reset();

            }
            fragment = threeFragment;
        } else {
            fragment = cretaFourFragment;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first visit adds the fragment with its class name as the tag. Later visits only hide
        // the current fragment and show the target.
        if (!fragment.isAdded()) {

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        // Updated before the transaction commits, so message 1 and the next switch both see the
        // new target.
        currentFragment = fragment;
        return transaction;
    }


    // 确认创建群聊或邀请用户的弹出框
    public void showPop(View view) {
        // The text shows the added count only when roomid is set. A new group gets a plain create
        // prompt.
        View contentView = getLayoutInflater().inflate(R.layout.bottom_deluser, null);
        final PopupWindow pWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvValue = contentView.findViewById(R.id.tvValue);
        if (roomid != null) {
            tvValue.setText(String.format("确定添加%d位用户", size));
        } else {
            tvValue.setText("确定创建群聊");
        }
        // Cancel only dismisses. The dismiss listener then restores the window alpha.
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> pWindow.dismiss());
        contentView.findViewById(R.id.delHistory).setOnClickListener(v -> {
            pWindow.dismiss();
            ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Only an existing muc room invites, and only the status 1 names. New groups
                    // and one-to-one mode both create a room from every status 0 and 1 name.
                    if (status == 2) {
                        Nlog.show("邀请群:" + getChooseUserString());
                        new RoomUserManager().invatorUser(roomid, getChooseUserString());
                    } else {
                        Nlog.show("创建群:" + creatRoomListString());
                        new RoomManager().createRoom(creatRoomListString());
                    }
                }
            });

        });
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // Dims the whole activity to 0.4 alpha while the popup is open. onDismiss sets it back to
        // 1.0.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // Anchored at the bottom and lifted by 20 times the device dpi factor from Qapp.
        pWindow.showAtLocation(view, Gravity.BOTTOM, 0, (int) (20 * Qapp.qapp.getDpi()));
    }
}
