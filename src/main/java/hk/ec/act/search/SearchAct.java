/*
 * An Android search screen that looks up contacts, group rooms and text chat records held on the
 * device. At creation it loads each kind once into a master list on a single worker thread. Each
 * typed word is then filtered against those lists on its own thread, and the matches are handed to
 * three adapter-backed display lists on the main thread. Rendering goes through baseHandle message
 * 1, which shows or hides the three sections by the current tab mode held in IDEL. Tapping a
 * result saves the typed word into a bracketed history string in ACache and opens the matching
 * screen. When no section has results, that history is shown.
 */
package hk.ec.act.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ACache;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.KeyboardUtils;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SeachCallBack so each of the three adapters can report a tapped item through
 * serachCallBack, or a chosen section through choosePosition.
 */
public class SearchAct extends BaseActvity implements SeachCallBack {
    FlowLayout flowLayout;
    SerachFragment serachFrament;
    LinearLayout friendlayout, grouplayout, msglayout, history;
    ListView msgList, groupView, friendView;
    TabLayout tablayout;

    SerachFriend friendAdapter;
    SearchRoomInfo groupAdapter;
    SearchRecordMsg recordMsgAdapter;

    /**
     * Mode values 1 to 4 serve as the tab tags and as the position passed to choosePosition. IDEL
     * holds the current mode and starts at ALL.
     */
    private final int ALL = 1;
    private final int LINKMEN = 2;
    private final int GOUP = 3;
    private final int HISTORY = 4;
    private int IDEL = ALL;


    /**
     * Display lists. The adapters are built on these exact list objects, so the lists are only
     * cleared and refilled, never replaced.
     */
    List<USer> friendList = new ArrayList<>();
    List<InfoRoomUser> groupList = new ArrayList<>();
    List<RecordMsg> recordMsgs = new ArrayList<>();

    /**
     * Master lists filled by the three loaders on the worker thread. searWork only reads them,
     * apart from resetting fields on group and record entries.
     */
    List<USer> allfriendList = new ArrayList<>();
    List<InfoRoomUser> allgroupList = new ArrayList<>();
    List<RecordMsg> allrecordMsgs = new ArrayList<>();

    @Override
    protected void onDestroy() {
        allgroupList.clear();
        allrecordMsgs.clear();
        allfriendList.clear();
        friendList.clear();
        groupList.clear();
        recordMsgs.clear();
        super.onDestroy();
    }

    /**
     * Must run after setContentView and before any render, because baseHandleMessage, loadHistory
     * and initCallBack all use the views and adapters created here.
     */
    public void initLinearlayout() {
        msglayout = (LinearLayout) findViewById(R.id.msglayout);
        friendlayout = (LinearLayout) findViewById(R.id.friendlayout);
        grouplayout = (LinearLayout) findViewById(R.id.grouplayout);
        friendView = (ListView) findViewById(R.id.friendlist);
        history = (LinearLayout) findViewById(R.id.history);
        findViewById(R.id.clearHistory).setOnClickListener(v -> {
            // Writing an empty string counts as having no history, since loadHistory tests the
            // stored value with TextUtils.isEmpty.
            ACache.get(this).put(USerUtils.getSeeHistory(), "");
            history.setVisibility(View.GONE);
        });
        groupView = (ListView) findViewById(R.id.grouplist);
        msgList = (ListView) findViewById(R.id.msgList);
        friendAdapter = new SerachFriend(friendList, this);
        groupAdapter = new SearchRoomInfo(groupList, this);
        recordMsgAdapter = new SearchRecordMsg(recordMsgs, this);

        friendView.setAdapter(friendAdapter);
        groupView.setAdapter(groupAdapter);
        msgList.setAdapter(recordMsgAdapter);
    }

    /**
     * An empty query empties all three display lists. The render that follows then finds nothing
     * to show and falls through to loadHistory.
     */
    public void clearWord() {
        friendList.clear();
        groupList.clear();
        recordMsgs.clear();
        baseHandle.sendEmptyMessage(1);
    }

    @Override
    public void baseHandleMessage(@androidx.annotation.NonNull Message msg) {
        boolean isn = false;
        friendlayout.setVisibility(View.VISIBLE);
        grouplayout.setVisibility(View.VISIBLE);
        msglayout.setVisibility(View.VISIBLE);
        if (IDEL == ALL) {
            friendAdapter.setStatus(true);
            groupAdapter.setStatus(true);
            recordMsgAdapter.setStatus(true);
        } else {
            friendAdapter.setStatus(false);
            groupAdapter.setStatus(false);
            recordMsgAdapter.setStatus(false);
        }
        if (msg.what == 1) {
            if (friendList.size() > 0) {
                isn = true;
                // Sizes the list to its rows so it fits inside the page; each row counts as 50 dp.
                setlayoutParam(friendView, friendList.size(), friendAdapter.isMore(), 50);
                friendAdapter.notifyDataSetChanged();

            }
            if (groupList.size() > 0) {
                isn = true;
                setlayoutParam(groupView, groupList.size(), groupAdapter.isMore(), 50);
                groupAdapter.notifyDataSetChanged();

            }
            if (recordMsgs.size() > 0) {
                isn = true;
                setlayoutParam(msgList, recordMsgs.size(), recordMsgAdapter.isMore(), 50);
                recordMsgAdapter.notifyDataSetChanged();
            }
            if (!isn) {
                loadHistory();
            } else {
                history.setVisibility(View.GONE);
            }

            switchLayout(IDEL);
        }
    }

    /**
     * Converts a row count into a pixel height. With status true and more than three rows, the
     * height stays at four rows. For example, at density 2 with hei 50, 7 rows give 50*4*2 = 400
     * px when status is true, but 7*50*2 = 700 px when status is false.
     */
    public void setlayoutParam(ViewGroup viewGroup, int size, boolean status, int hei) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        if (status && size > 3) {
            layoutParams.height = (int) (hei * 4 * getResources().getDisplayMetrics().density);
        } else {
            layoutParams.height = (int) (size * hei * getResources().getDisplayMetrics().density);
        }
        viewGroup.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(@Nullable Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.searchact);
        setHeadleftTitle("搜索");
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        flowLayout = findViewById(R.id.flowLayout);
        // Draws the history chips from the stored history before any search runs.
        flowLayout.flushUi();
        serachFrament = (SerachFragment) findViewById(R.id.serachFrament);
        serachFrament.setTitle("搜索");
        serachFrament.requeFocu();
        serachFrament.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(final String word) {
                // The length check runs before trim, so a word made only of spaces is searched as
                // the empty string, which every non-null name contains.
                if (word.length() > 0) {// 开启一个线程去做搜索操作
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

        // Builds the adapters that initCallBack wires up further down, so it has to come before
        // that call.
        initLinearlayout();
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        tablayout.setTabTextColors(Color.parseColor("#666666"), Color.parseColor("#333333"));
        tablayout.setSelectedTabIndicatorColor(Color.parseColor("#1792FF"));

        tablayout.setMinimumWidth(20);
        // Each tab carries its mode constant as a tag. Tab index is therefore mode minus one,
        // which choosePosition relies on.
        tablayout.addTab(tablayout.newTab().setText("全部").setTag(ALL));
        tablayout.addTab(tablayout.newTab().setText("联系人").setTag(LINKMEN));
        tablayout.addTab(tablayout.newTab().setText("群").setTag(GOUP));
        tablayout.addTab(tablayout.newTab().setText("聊天记录").setTag(HISTORY));
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs only re-renders the lists that are already filtered. No new
                // search runs.
                IDEL = (int) tab.getTag();
                Nlog.show("onTabSelected" + IDEL);

                //键盘收缩
                KeyboardUtils.closeSoftKeyboard(serachFrament);
                baseHandle.sendEmptyMessage(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab repeats the same re-render.
                int state = ((int) tab.getTag());
                IDEL = state;

                baseHandle.sendEmptyMessage(1);
            }

        });
        tablayout.setTabIndicatorFullWidth(false);

        // The three loads run in this order on one worker. A search started before they finish
        // waits for them.
        ThreadManager.getInstance().createSinglePool().execute(() -> {
            synchronized (this) {
                loadFriend();
                loadGroup();
                loadChatMsg();
            }
        });
        initCallBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so words saved when an item was opened appear. If
        // the stored history is non-empty, the three result sections are hidden whatever results
        // they hold.
        loadHistory();
    }

    private void initCallBack() {
        friendAdapter.setSeachCallBack(this);
        groupAdapter.setSeachCallBack(this);
        recordMsgAdapter.setSeachCallBack(this);
    }

    /**
     * Synchronized on the activity, the same lock the loader block in onCreate holds. A search
     * therefore waits for loading to finish, and concurrent searches run one at a time.
     */
    public synchronized void searWork(String word) {
        // Matches are gathered in local lists and handed to the adapter lists on the main thread.
        List<USer> friendList = new ArrayList<>();
        List<InfoRoomUser> groupList = new ArrayList<>();
        List<RecordMsg> recordMsgs = new ArrayList<>();

        friendAdapter.setWord(word);
        groupAdapter.setWord(word);
        recordMsgAdapter.setWord(word);

        // The else-if chain adds each user at most once. It tests user name, then org name, then
        // mobile, then pinyin. Users with a null user name are skipped.
        for (int i = 0; i < allfriendList.size(); i++) {
            if (allfriendList.get(i).getUserName() == null) {
            } else if (allfriendList.get(i).getUserName().contains(word)) {
                friendList.add(allfriendList.get(i));
            } else if (allfriendList.get(i).getOrgName().contains(word)) {
                friendList.add(allfriendList.get(i));
            } else if (allfriendList.get(i).getMobile().contains(word)) {
                friendList.add(allfriendList.get(i));
            } else {
                String namePinyin = allfriendList.get(i).getNamePinyin();
                if (namePinyin != null) {
                    if (namePinyin.contains(word)) {
                        friendList.add(allfriendList.get(i));
                    }

                }

            }
        }
        // A group matches by its name, or when its userJids string contains the getName value of a
        // friend matched above. CreationDate is reused to carry the comma-joined user names of
        // those matched friends and is cleared first on every search. For example, if matched
        // friend Ann's name appears in the group's userJids, the group shows "Ann,".
        for (int i = 0; i < allgroupList.size(); i++) {
            if (allgroupList.get(i) == null || allgroupList.get(i).getName() == null) {
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                allgroupList.get(i).setCreationDate("");
                if (allgroupList.get(i).getName().contains(word)) {
                    groupList.add(allgroupList.get(i));
                    for (int j = 0; j < friendList.size(); j++) {
                        if (allgroupList.get(i).getUserJids().contains(friendList.get(j).getName())) {
                            stringBuffer.append(friendList.get(j).getUserName());
                            stringBuffer.append(",");
                        }
                    }
                } else {
                    for (int j = 0; j < friendList.size(); j++) {
                        if (allgroupList.get(i).getUserJids().contains(friendList.get(j).getName())) {
                            stringBuffer.append(friendList.get(j).getUserName());
                            stringBuffer.append(",");
                            if (!groupList.contains(allgroupList.get(i))) {
                                groupList.add(allgroupList.get(i));
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(stringBuffer.toString())) {
                    // The current group is always the last entry here. It was either just added by
                    // name, or added inside the loop, where the contains check keeps it from being
                    // added twice.
                    groupList.get(groupList.size() - 1).setCreationDate(stringBuffer.toString());
                }
            }
        }

        // Matching text records are merged by getId. The first match for an id stays in the list,
        // and each further match with that id increments its count and has its msgid appended. For
        // example, three matches in one chat yield one entry with count 3.
        for (int i = 0; i < allrecordMsgs.size(); i++) {
            if (allrecordMsgs.get(i).getMsg() == null) {

            } else if (allrecordMsgs.get(i).getMsg().contains(word)) {
                boolean isn = false;
                // The count and the merged msgid list are reset because entries are reused across
                // searches, and the merge below would otherwise keep adding to old totals.
                allrecordMsgs.get(i).setCount(1);
                if (allrecordMsgs.get(i).getMsgid() != null)
                    allrecordMsgs.get(i).setMsgid(allrecordMsgs.get(i).getMsgid().split(",")[0]);
                for (int j = 0; j < recordMsgs.size(); j++) {
                    if (recordMsgs.get(j).getId().equals(allrecordMsgs.get(i).getId())) {
                        recordMsgs.get(j).setCountAdd();
                        recordMsgs.get(j).appendMsg(allrecordMsgs.get(i).getMsgid());
                        isn = true;
                        break;
                    }
                }
                if (!isn) {
                    recordMsgs.add(allrecordMsgs.get(i));
                }
            }
        }
        // The locals shadow the fields, so this is used to reach the display lists. The swap runs
        // on the main thread so the adapters never see the lists change mid-render.
        baseHandle.post(() -> {
            this.friendList.clear();
            this.friendList.addAll(friendList);
            this.groupList.clear();
            this.groupList.addAll(groupList);
            this.recordMsgs.clear();
            this.recordMsgs.addAll(recordMsgs);
            baseHandle.sendEmptyMessage(1);
        });
    }

    /**
     * Appends to the master list rather than replacing it. A null or empty query result leaves the
     * list unchanged.
     */
    public void loadFriend() {
        List<USer> listUsers = new UserMannger().getListUsers();
        if (listUsers == null) {
            return;
        }

        if (listUsers.size() == 0) {
            return;
        }
        Nlog.show("loadFriend:" + listUsers.size());
        //刷新好友信息
        allfriendList.addAll(listUsers);
    }


    public void loadGroup() {
        // A null or empty table leaves allgroupList unchanged.
        List<InfoRoomUser> listGroup = SQLiteUtils.qureyData(InfoRoomUser.class);
        if (listGroup == null) {
            return;
        }
        if (listGroup.size() == 0) {
            return;
        }

        allgroupList.addAll(listGroup);
    }

    /**
     * Only records whose message type is exactly "text" are kept, from both the one-to-one and the
     * room message tables. Conversions that return null are dropped.
     */
    public void loadChatMsg() {
        List<DbMsgUser> records = SQLiteUtils.qureyData(DbMsgUser.class);
        List<DbMsgRoom> dbMsgRooms = SQLiteUtils.qureyData(DbMsgRoom.class);

        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                if (!(records.get(i).getMsgType() != null && records.get(i).getMsgType().equals("text"))) {
                    continue;
                }
                RecordMsg recordMsg = RecordMsg.toRecordMsg(records.get(i));
                if (recordMsg != null) {
                    allrecordMsgs.add(recordMsg);
                }
            }
        }
        if (dbMsgRooms != null) {
            for (int i = 0; i < dbMsgRooms.size(); i++) {
                if (!(dbMsgRooms.get(i) != null && dbMsgRooms.get(i).getMsgType() != null && dbMsgRooms.get(i).getMsgType().equals("text"))) {
                    continue;
                }
                RecordMsg recordMsg = RecordMsg.toReordMsg(dbMsgRooms.get(i));
                if (recordMsg != null) {
                    allrecordMsgs.add(recordMsg);
                }
            }
        }
    }

    /**
     * A non-empty history shows the history panel and hides all three result sections. An empty or
     * missing history hides only the panel and leaves the sections as they are.
     */
    private void loadHistory() {
        String shistory = ACache.get(this).getAsString(USerUtils.getSeeHistory());
        if (TextUtils.isEmpty(shistory)) {
            history.setVisibility(View.GONE);
        } else {
            history.setVisibility(View.VISIBLE);
            friendlayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            msglayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only ever hides sections and relies on baseHandleMessage having shown all three first. ALL
     * hides each empty section. The other modes hide the two other sections, plus their own
     * section when it is empty. A value outside 1 to 4 hides nothing.
     */
    public void switchLayout(int selectIdx) {
        IDEL = selectIdx;
        if (IDEL == ALL) {
            if (friendList.size() == 0) {
                friendlayout.setVisibility(View.GONE);
            }
            if (recordMsgs.size() == 0) {
                msglayout.setVisibility(View.GONE);
            }
            if (groupList.size() == 0) {
                grouplayout.setVisibility(View.GONE);
            }
        } else if (IDEL == LINKMEN) {
            grouplayout.setVisibility(View.GONE);
            msglayout.setVisibility(View.GONE);
            if (friendList.size() == 0) {
                friendlayout.setVisibility(View.GONE);
            }
        } else if (IDEL == HISTORY) {
            grouplayout.setVisibility(View.GONE);
            friendlayout.setVisibility(View.GONE);
            if (recordMsgs.size() == 0) {
                msglayout.setVisibility(View.GONE);
            }
        } else if (IDEL == GOUP) {
            friendlayout.setVisibility(View.GONE);
            msglayout.setVisibility(View.GONE);
            if (groupList.size() == 0) {
                grouplayout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * History is one string in which each word is followed by "][", with a leading "[" on the
     * first. Saving "abc" and then "de" gives "[abc][de][". A word already present as "[word]" is
     * not added again. Any exception is printed and otherwise ignored.
     */
    private void saveHistory(String word) {
        try {
            String shistory = ACache.get(this).getAsString(USerUtils.getSeeHistory());
            StringBuffer stringBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(shistory)) {
                if (!shistory.contains("[" + word + "]")) {
                    stringBuffer.append(shistory);
                    stringBuffer.append(word);
                    stringBuffer.append("][");
                    ACache.get(this).put(USerUtils.getSeeHistory(), stringBuffer.toString());
                }
            } else {
                stringBuffer.append("[");
                stringBuffer.append(word);
                stringBuffer.append("][");
                ACache.get(this).put(USerUtils.getSeeHistory(), stringBuffer.toString());
            }
            // The chip refresh is posted to the calling thread's looper, so it runs after the
            // current callback returns.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    flowLayout.flushUi();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current search text is saved before navigating. A user opens AcOtherUser by name and a
     * room opens RoomChatAct by jid. A record merged from several matches opens SearchHisAct,
     * while a single match jumps straight to that message in a one-to-one chat (type 1) or a room
     * (type 3). Other record types only save history.
     */
    @Override
    public void serachCallBack(Object beaninfo) {
        saveHistory(serachFrament.getEdtiText());
        if (beaninfo instanceof USer) {
            ActJump.nextAct(this, AcOtherUser.class, ((USer) beaninfo).getName());
        } else if (beaninfo instanceof InfoRoomUser) {
            ActJump.nextAct(this, RoomChatAct.class, ((InfoRoomUser) beaninfo).getJid());
        } else if (beaninfo instanceof RecordMsg) {
            RecordMsg recordMsg = (RecordMsg) beaninfo;
            if (recordMsg.getCount() > 1) {
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), SearchHisAct.class, recordMsg);
            } else {
                if (recordMsg.getType() == 1) {
                    ActJump.jumpHistoryUSer(recordMsg.getId(), recordMsg.getMsgid());
                } else if (recordMsg.getType() == 3) {
                    ActJump.jumpHistoryRoom(recordMsg.getId(), recordMsg.getMsgid());
                }
            }
        }

    }

    @Override
    public void choosePosition(int position) {
        // Position is a mode value, so the tab index is one less; for example, GOUP (3) maps to
        // tab index 2. The mode is set here directly and the render is requested afterwards.
        tablayout.setScrollPosition(position - 1, 0, true);
        Nlog.show("");
        IDEL = position;
        Nlog.show("onTabSelected" + IDEL);
        baseHandle.sendEmptyMessage(1);
    }

    public void setEditext(String word) {
        serachFrament.setEditText(word);
    }
}
