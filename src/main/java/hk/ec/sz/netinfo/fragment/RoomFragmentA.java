/*
 * Builds a list of chat rooms read from the local SQLite store, keeping only rooms whose creator
 * equals the signed-in user's name-with-domain string, and shows them through AdapterRoomFriend.
 * The query and filter run once per view creation, so table changes appear only after the view is
 * rebuilt.
 */
package hk.ec.sz.netinfo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdapterRoomFriend;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomFragmentA extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself; the context is taken from the container, not the inflater argument.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_list2, container, false);
        ListView listView = view.findViewById(R.id.listview);
        List<InfoRoomUser> infoRoomUsers= SQLiteUtils.qureyData(InfoRoomUser.class);
        // only the rooms created by the current user
        List<InfoRoomUser> myRoom= new ArrayList<>();
        for (int i = 0; i<infoRoomUsers.size();i++ ){
            InfoRoomUser infoRoomUser=infoRoomUsers.get(i);
            // Rows with a null creator are skipped before equals is called, and the match is an
            // exact, case-sensitive string comparison.
            if(infoRoomUser.getCreator()!=null&&infoRoomUser.getCreator().equals(USerUtils.getUserNameDomain())) {
                Nlog.show("myJidAndRoojid"+infoRoomUser.getCreator()+"my:"+USerUtils.getUserNameDomain());
                myRoom.add(infoRoomUser);
            }
        }
        AdapterRoomFriend adapterRoomFriend=new AdapterRoomFriend(myRoom,container.getContext());
        listView.setAdapter(adapterRoomFriend);
        return view;
    }



}
