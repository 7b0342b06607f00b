/*
 * Shows every room row from the local SQLite store in a ListView through AdapterRoomFriend, with
 * no filtering by creator.
 */
package hk.ec.sz.netinfo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.AdapterRoomFriend;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.List;

public class RoomFragmentB extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_list2, container, false);
        ListView listView = view.findViewById(R.id.listview);
        List<InfoRoomUser> infoRoomUsers= SQLiteUtils.qureyData(InfoRoomUser.class);
        // The query result goes to the adapter as is; rows are read once per view creation, so new
        // rooms show only after the view is rebuilt.
        AdapterRoomFriend adapterRoomFriend=new AdapterRoomFriend(infoRoomUsers,container.getContext());
        listView.setAdapter(adapterRoomFriend);
        return view;
    }



}
