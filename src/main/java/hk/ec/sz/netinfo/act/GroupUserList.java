/*
 * Lists chat groups in a ViewPager with tabs and offers a name search over the same groups. All
 * stored InfoRoomUser rows are loaded once into allRoomUser. A non-empty search fills roomUsers
 * with matches and shows them in listUser. An empty search hides the list and shows the pager
 * again. Switching between the two views always goes through baseHandle, using message 0 for the
 * pager and 1 for the search results.
 */
package hk.ec.sz.netinfo.act;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdapterRoomFriend;
import hk.ec.sz.netinfo.adapter.ExamplePagerAdapter;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupUserList extends AbsActivity {
    TabLayout tablayout;
    ViewPager viewPager;
    ListView listUser;
    AdapterRoomFriend adapterRoomFriend;
    /**
     * Full cache of groups; never changed by searching, only read.
     */
    List<InfoRoomUser> allRoomUser = new ArrayList<>();
    /**
     * Shared by reference with adapterRoomFriend, so it must be refilled in place (clear/add)
     * rather than reassigned.
     */
    List<InfoRoomUser> roomUsers = new ArrayList<>();

    SerachFragment serachFragment;

    @Override
    public int getRes() {
        return R.layout.groupuserlist;
    }

    @Override
    protected void onDestroy() {
        if (allRoomUser != null) {
            allRoomUser.clear();
            roomUsers.clear();
        }
        super.onDestroy();
    }

    private void initTabLayout() {
        TextView tx = findViewById(R.id.head_tvBeizhu);
        tx.setText("创建群聊");
        // Opens group creation without passing any name, unlike the contact settings screen.
        tx.setOnClickListener(v -> {
            ActJump.nextAct(GroupUserList.this, CretaMulChatAct.class);
        });
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        tablayout.setTabTextColors(getResources().getColor(R.color.c666),
                getResources().getColor(R.color.c333));
        tablayout.setSelectedTabIndicatorColor(Color.parseColor("#1792FF"));
        tablayout.setMinimumWidth(20);
        tablayout.setTabRippleColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        tablayout.setTabIndicatorFullWidth(false);
    }

    @Override
    public void initView() {
        setHeadleftTitle("群组");

        initTabLayout();

        listUser = (ListView) findViewById(R.id.listUser);
        adapterRoomFriend = new AdapterRoomFriend(roomUsers, GroupUserList.this);
        listUser.setAdapter(adapterRoomFriend);

        serachFragment = (SerachFragment) findViewById(R.id.serachFrament);
        serachFragment.setBackLayout(R.color.e5e5e5);
        serachFragment.setTitle("搜索群");
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // Routes an empty word to clearWord, so serachWord never filters on an empty
                // string from this callback.
                if (word.length() > 0) {
                    Nlog.show("GroupUserList:" + word);
                    serachWord(word);
                } else {
                    //显示tablayout

                    clearWord();
                }
            }
        });

        // Queried synchronously on the UI thread; a null result leaves the cache empty and every
        // search then shows no matches.
        List<InfoRoomUser> infoRoomUsers = SQLiteUtils.qureyData(InfoRoomUser.class);
        if (infoRoomUsers != null) {
            allRoomUser.addAll(infoRoomUsers);
        }

        ExamplePagerAdapter mExamplePagerAdapter = new ExamplePagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(mExamplePagerAdapter);

        // Tab titles come from the pager adapter's page titles, so tabs follow whatever pages
        // ExamplePagerAdapter supplies.
        tablayout.setupWithViewPager(viewPager);
    }


    /**
     * Leaves roomUsers untouched; only the visible view changes back to the pager.
     */
    public void clearWord() {
        baseHandle.sendEmptyMessage(0);
    }

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == 0) {
            listUser.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else if (message.what == 1) {
            // The adapter is refreshed before the list becomes visible so it never shows the
            // previous search's rows.
            adapterRoomFriend.notifyDataSetChanged();
            listUser.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }


    /**
     * Case-sensitive substring match over cached names, skipping rows without a name. With names
     * "Team A" and "team b", the word "Team" keeps only "Team A".
     */
    public void serachWord(String value) {
        if (value == null)
            return;
        roomUsers.clear();
        Nlog.show("GroupUserList:"+allRoomUser.size());
        for (int i = 0; i < allRoomUser.size(); i++) {
            if (allRoomUser.get(i).getName() != null) {
                if (allRoomUser.get(i).getName().contains(value))
                    roomUsers.add(allRoomUser.get(i));
            }
        }
        baseHandle.sendEmptyMessage(1);
    }
}
