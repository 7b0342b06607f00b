/*
 * Supplies a ViewPager with two fixed pages of rooms and their titles. Page 0 lists every room
 * stored in SQLite, and page 1 only rooms whose creator equals the current user's name with
 * domain. Both pages are built once in the constructor, so rooms stored later appear only when a
 * new adapter is made. Page views are kept in views and re-added on each instantiateItem rather
 * than recreated.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamplePagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();

    /**
     * fm must be set before the page builders run, since they inflate with it. Page B is added
     * first, so position 0 pairs with the first title.
     */
    public ExamplePagerAdapter(Context fm) {
        this.fm=fm;
        views.add(getViewB());
        views.add(getViewA());
        list_Title = new ArrayList<>();
        list_Title.add("我加入的群组");
        list_Title.add("我创建的群组");
    }
    Context fm;

    public View getViewA() {
        View view = LayoutInflater.from(fm).inflate(R.layout.item_list2, null, false);
        ListView listView=view.findViewById(R.id.listview);
        // 查找我新建的群组
        List<InfoRoomUser> infoRoomUsers= SQLiteUtils.qureyData(InfoRoomUser.class);
        List<InfoRoomUser> myRoom = new ArrayList<>();
        if(infoRoomUsers!=null){
            for (int i = 0; i <infoRoomUsers.size(); i++) {
                InfoRoomUser infoRoomUser=infoRoomUsers.get(i);
                // Rooms with a null creator are skipped, not compared.
                if(infoRoomUser.getCreator()!=null&&infoRoomUser.getCreator().equals(USerUtils.getUserNameDomain())){
                    Nlog.show("myJidAndRoojid"+infoRoomUser.getCreator()+"my:"+USerUtils.getUserNameDomain());
                    myRoom.add(infoRoomUser);
                }
            }
        }
        AdapterRoomFriend adapterRoomFriend = new AdapterRoomFriend(myRoom, fm);
        // From 2 makes a tap in either page also switch the main screen to the message list.
        adapterRoomFriend.setFrom(2);
        listView.setAdapter(adapterRoomFriend);
        return view;
    }

    private List<String> list_Title;
    public View getViewB() {
        View view = LayoutInflater.from(fm).inflate(R.layout.item_list2, null, false);
        ListView listView=view.findViewById(R.id.listview);
        // 查找我加入的群组
        List<InfoRoomUser> infoRoomUsers= SQLiteUtils.qureyData(InfoRoomUser.class);

        // A null query result becomes an empty list so the row adapter's getCount does not fail.
        if(infoRoomUsers==null) {
            infoRoomUsers=new ArrayList<>();
        }
        AdapterRoomFriend adapterRoomFriend = new AdapterRoomFriend(infoRoomUsers, fm);
        adapterRoomFriend.setFrom(2);
        listView.setAdapter(adapterRoomFriend);
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 have titles, matching the two views.
        return list_Title.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Nlog.show("instantiateItem:"+position);
        // Adds the cached view; destroyItem removes it, and it remains in views for reuse.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it is not discarded.
        container.removeView(views.get(position));
    }
}
