/*
 * Searches the local contacts and groups for a keyword and shows the matches in two list sections,
 * filtered by a three-tab bar. onCreate loads every contact and group into the all* lists on a
 * background pool. Each non-empty keyword then runs searWork on a new thread, which filters those
 * lists, moves the matches into the adapter-backed lists on the handler and sends message 1.
 * baseHandleMessage answers that message by resizing and refreshing the lists, and switchLayout
 * then hides sections according to the current tab in IDEL. Taps on result rows come back through
 * serachCallBack, which opens the chosen contact, group or chat record.
 */
package hk.ec.act.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import hk.ec.act.AcOtherUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.module.db.UserMannger;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RecordMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ACache;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchActSub extends BaseActvity implements SeachCallBack {

    SerachFragment serachFrament;
    ListView friendView, groupView;
    TabLayout tablayout;
    SerachFriend friendAdapter;
    SearchRoomInfo groupAdapter;
    /**
     * Tab tags. IDEL holds one of them, and switchLayout compares it against the literals 1, 2 and
     * 3, so these values must stay in step with those branches.
     */
    private final int ALL = 1;
    private final int LINKMEN = 2;
    private final int GOUP = 3;
    LinearLayout friendlayout, grouplayout;
    /**
     * Current tab, starting on the all tab. Tab selection, choosePosition and switchLayout write
     * it, and the redraw for message 1 reads it.
     */
    private int IDEL = 1;

    /**
     * Current matches, bound to the adapters in initLinearlayout. These fields are never
     * reassigned, so refills clear and add in place instead of replacing the lists.
     */
    List<USer> friendList = new ArrayList<>();

    List<InfoRoomUser> groupList = new ArrayList<>();

    List<USer> allfriendList = new ArrayList<>();
    List<InfoRoomUser> allgroupList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        allgroupList.clear();
        allfriendList.clear();
        friendList.clear();
        groupList.clear();
        super.onDestroy();
    }

    public void initLinearlayout() {
        friendlayout = findViewById(R.id.friendlayout);
        grouplayout = findViewById(R.id.grouplayout);
        friendView = findViewById(R.id.friendlist);
        groupView = findViewById(R.id.grouplist);


        friendAdapter = new SerachFriend(friendList, this);
        groupAdapter = new SearchRoomInfo(groupList, this);
        friendView.setAdapter(friendAdapter);
        groupView.setAdapter(groupAdapter);
    }

    public void clearWord() {//清空搜索结果
        friendList.clear();
        groupList.clear();
        // With both lists empty, message 1 skips the resizing, and switchLayout then hides both
        // sections whatever tab is chosen.
        baseHandle.sendEmptyMessage(1);
    }

    @Override
    public void baseHandleMessage(Message msg) {
        // Both sections are shown first so that switchLayout only has to hide; without this, a
        // section hidden on an earlier pass would stay hidden after new matches arrive.
        friendlayout.setVisibility(View.VISIBLE);
        grouplayout.setVisibility(View.VISIBLE);

        // Status true is passed only on the all tab, and the same adapters' isMore() then decides
        // below whether a list is cut to four rows.
        if (IDEL == 1) {//全部显示三行
            friendAdapter.setStatus(true);
            groupAdapter.setStatus(true);
        } else {
            friendAdapter.setStatus(false);
            groupAdapter.setStatus(false);
        }
        if (msg.what == 1) {
            if (friendList.size() > 0) {
                setlayoutParam(friendView, friendList.size(), friendAdapter.isMore(), 50);
                friendAdapter.notifyDataSetChanged();
            }
            if (groupList.size() > 0) {
                setlayoutParam(groupView, groupList.size(), groupAdapter.isMore(), 50);
                groupAdapter.notifyDataSetChanged();
            }


            Nlog.show(friendList.size());

            Nlog.show(groupList.size());
            switchLayout(IDEL);
        }

    }

    /**
     * Sets the list height to a row height in dp times the row count, converted to pixels by
     * screen density. When isMore is set and there are more than 3 rows, the height covers only 4
     * rows. Example with 50 dp rows and density 2: 10 matches with isMore give 50*4*2 = 400 px,
     * and 2 matches give 50*2*2 = 200 px.
     */
    public void setlayoutParam(ViewGroup viewGroup, int len, boolean isMore, int measuredHeight) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        if (isMore == true && len > 3) {
            layoutParams.height = (int) (measuredHeight * 4 * getResources().getDisplayMetrics().density);
        } else {
            layoutParams.height = (int) (measuredHeight * len * getResources().getDisplayMetrics().density);
        }
        viewGroup.setLayoutParams(layoutParams);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchactsub);
        setHeadleftTitle("搜索");
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        serachFrament = findViewById(R.id.serachFrament);
        serachFrament.setTitle("搜索");
        serachFrament.requeFocu();
        serachFrament.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // Only the empty string clears. A word of spaces still searches, and once trimmed
                // to "" it matches every contact and group with a non-null name, since
                // contains("") is always true.
                if (word.length() > 0) {
                    // Each callback starts its own thread. Because searWork is synchronized,
                    // searches run one at a time, and the last one to run posts the results that
                    // stay shown.
                    new Thread() {
                        @Override
                        public void run() {
                            searWork(word.trim());
                        }
                    }.start();
                } else {
                    clearWord();
                }
            }
        });
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        initLinearlayout();
        tablayout.setTabTextColors(Color.parseColor("#666666"), Color.parseColor("#333333"));
        tablayout.setSelectedTabIndicatorColor(Color.parseColor("#1792FF"));
        tablayout.setMinimumWidth(20);
        tablayout.addTab(tablayout.newTab().setText("全部").setTag(ALL));
        tablayout.addTab(tablayout.newTab().setText("联系人").setTag(LINKMEN));
        tablayout.addTab(tablayout.newTab().setText("群").setTag(GOUP));
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                IDEL = (int) tab.getTag();
                Nlog.show("onTabSelected" + IDEL);
                baseHandle.sendEmptyMessage(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab also redraws it.
                IDEL = (int) tab.getTag();
                baseHandle.sendEmptyMessage(1);
            }
        });
        tablayout.setTabIndicatorFullWidth(false);
        // Loads run in the background after the views exist. A search made before they finish
        // waits for them.
        ThreadManager.getInstance().createSinglePool().execute(() -> {
            synchronized (this) {
                loadFriend();
                loadGroup();
            }
        });
        initCallBack();
    }

    private void initCallBack() {
        friendAdapter.setSeachCallBack(this);
        groupAdapter.setSeachCallBack(this);
    }

    /**
     * Filters the full lists for word and publishes the matches. A contact matches if its user
     * name contains the word, or, when it has a user name, if its pinyin name does; both checks
     * are case-sensitive. A group matches by its own name, or by having a matched contact's name
     * among its user JIDs.
     */
    public synchronized void searWork(String word) {
        // Matches are gathered in local lists and handed to the adapter lists on the main thread.
        List<USer> friendList = new ArrayList<>();
        List<InfoRoomUser> groupList = new ArrayList<>();
        friendAdapter.setWord(word);
        groupAdapter.setWord(word);
        for (int i = 0; i < allfriendList.size(); i++) {
            if (allfriendList.get(i).getUserName() != null && allfriendList.get(i).getUserName().contains(word)) {
                friendList.add(allfriendList.get(i));
            } else if (allfriendList.get(i).getUserName() != null && allfriendList.get(i).getNamePinyin() != null && allfriendList.get(i).getNamePinyin().contains(word)) {
                friendList.add(allfriendList.get(i));
            }
        }
        for (int i = 0; i < allgroupList.size(); i++) {
            if (allgroupList.get(i) != null && allgroupList.get(i).getName() != null) {
                StringBuffer stringBuffer = new StringBuffer();
                // creationDate is reused to carry the names of the matched members, so it is reset
                // on every group first; otherwise names from an earlier search would remain.
                allgroupList.get(i).setCreationDate("");
                if (allgroupList.get(i).getName().contains(word)) {
                    groupList.add(allgroupList.get(i));
                    for (int i2 = 0; i2 < friendList.size(); i2++) {
                        if (allgroupList.get(i).getUserJids().contains(friendList.get(i2).getName())) {
                            stringBuffer.append(friendList.get(i2).getUserName());
                            stringBuffer.append(",");
                        }
                    }

                } else {
                    for (int i2 = 0; i2 < friendList.size(); i2++) {
                        if (allgroupList.get(i).getUserJids().contains(friendList.get(i2).getName())) {
                            stringBuffer.append(friendList.get(i2).getUserName());
                            stringBuffer.append(",");
                            // Without this check, a group with several matching members would be
                            // added once for each of them.
                            if (!groupList.contains(allgroupList.get(i))) {
                                groupList.add(allgroupList.get(i));
                            }
                        }
                    }
                }
                // Names are only gathered when the current group has just been added, so it is the
                // last entry. Example: a contact with user name Ann and name a1 matches, and a
                // group named team lists a1 in its user JIDs, so team is added with creationDate
                // "Ann," (the trailing comma is kept).
                if (!TextUtils.isEmpty(stringBuffer.toString())) {
                    groupList.get(groupList.size() - 1).setCreationDate(stringBuffer.toString());
                }
            }
        }

        baseHandle.post(() -> {
            this.friendList.clear();
            this.friendList.addAll(friendList);
            this.groupList.clear();
            this.groupList.addAll(groupList);
            baseHandle.sendEmptyMessage(1);
        });
    }


    /**
     * Appends every contact from UserMannger to allfriendList; a null or empty result leaves the
     * list as it is.
     */
    public void loadFriend() {
        UserMannger bogerUtils = new UserMannger();
        List<USer> arrayList = bogerUtils.getListUsers();
        if (arrayList == null) {
            return;
        }
        if (arrayList.size() == 0) {
            return;
        }
        Nlog.show("loadFriend:" + arrayList.size());
        allfriendList.addAll(arrayList);
    }

    public void loadGroup() {

        List<InfoRoomUser> arrayList = SQLiteUtils.qureyData(InfoRoomUser.class);
        if (arrayList == null) {
            return;
        }
        if (arrayList.size() == 0) {
            return;
        }
        allgroupList.addAll(arrayList);

    }

    private void loadHistory() {
        friendlayout.setVisibility(View.GONE);
        grouplayout.setVisibility(View.GONE);
    }

    /**
     * The all tab hides only the empty sections. The contacts tab hides the groups and, if empty,
     * the contacts. The group tab does the reverse. Any other value hides nothing.
     */
    public void switchLayout(int position) {
        IDEL = position;
        if (IDEL == 1) {
            if (friendList.size() == 0) {
                friendlayout.setVisibility(View.GONE);
            }
            if (groupList.size() == 0) {
                grouplayout.setVisibility(View.GONE);
            }
        } else if (IDEL == 2) {
            grouplayout.setVisibility(View.GONE);
            if (friendList.size() == 0) {
                friendlayout.setVisibility(View.GONE);
            }
        } else if (IDEL == 3) {
            friendlayout.setVisibility(View.GONE);
            if (groupList.size() == 0) {
                grouplayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps bracketed entries in ACache under the USerUtils.getSeeHistory() key. Example: with no
     * history, "a" stores "[a][", then "b" gives "[a][b][", and saving "a" again changes nothing.
     * Any exception is only printed.
     */
    private void saveHistory(String position) {//保存查询历史
        try {
            String value = ACache.get(this).getAsString(USerUtils.getSeeHistory());
            StringBuffer msgBuffer = new StringBuffer();
            if (TextUtils.isEmpty(value)) {
                msgBuffer.append("[").append(position).append("]");
                msgBuffer.append("[");
                ACache.get(this).put(USerUtils.getSeeHistory(), msgBuffer.toString());
            } else if (!value.contains("[" + position + "]")) {
                msgBuffer.append(value);
                msgBuffer.append(position);
                msgBuffer.append("]");
                msgBuffer.append("[");
                ACache.get(this).put(USerUtils.getSeeHistory(), msgBuffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void serachCallBack(Object object) {
        if (object instanceof USer) {
            USer uSer = (USer) object;
            ActJump.nextAct(BaseStack.newIntance().currentActivity(), AcOtherUser.class, uSer.getName());
        } else if (object instanceof InfoRoomUser) {
            InfoRoomUser infoRoomUser = (InfoRoomUser) object;
            ActJump.nextAct(this, RoomChatAct.class, infoRoomUser.getJid());
        } else if (object instanceof RecordMsg) {
            RecordMsg recordMsg = (RecordMsg) object;
            if (recordMsg.getCount() > 1) {//多条记录
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), SearchHisAct.class, recordMsg);
            } else if (recordMsg.getType() == 1) {//单挑聊天记录
                ActJump.jumpHistoryUSer(recordMsg.getId(), recordMsg.getMsgid());
            } else if (recordMsg.getType() == 3) {//房间聊天记录
                ActJump.jumpHistoryRoom(recordMsg.getId(), recordMsg.getMsgid());
            }
        }
    }

    @Override
    public void choosePosition(int position) {
        tablayout.setScrollPosition(position - 1, 0, true);
        Nlog.show("");
        IDEL = position;
        Nlog.show("onTabSelected" + IDEL);
        baseHandle.sendEmptyMessage(1);
    }
}
