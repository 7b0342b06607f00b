/*
 * Lists the rooms created by the current user. On first view creation it reads every InfoRoomUser
 * row, drops the rows whose creator differs from USerUtils.getUserNameDomain(), and binds the rest
 * to an AdapterRoomFriend. The view is cached, so the filter runs once per fragment instance, and
 * later changes to the table are not shown.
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

import java.util.List;
import java.util.Objects;

public class ItemRoomMeFragement extends BaseFragment {
    View view;
    AdapterRoomFriend adapterRoomFriend;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view==null){
             view = inflater.inflate(R.layout.item_list, container, false);
            ListView listView = view.findViewById(R.id.listview);

            List<InfoRoomUser> infoRoomUsers = SQLiteUtils.qureyData(InfoRoomUser.class);
            // Example: for rows [A(me), B(other), C(other)], B is removed at i=1 and C shifts to
            // index 1. The decrement makes i=1 be checked again, so C is removed too, leaving [A].
            for (int i = 0; i < infoRoomUsers.size(); i++) {
                InfoRoomUser infoRoomUser = infoRoomUsers.get(i);
                // A row without a creator is treated as not created by the current user.
                if (!Objects.equals(infoRoomUser.getCreator(), USerUtils.getUserNameDomain())){
                    infoRoomUsers.remove(infoRoomUser);
                    // the next element has moved to index i
                    i--;
                }
            }
            // Logs how many rows are left after filtering.
            Nlog.show("AdapterRoomFriend"+infoRoomUsers.size());
            adapterRoomFriend=new AdapterRoomFriend(infoRoomUsers,getContext());
            listView.setAdapter(adapterRoomFriend);

        }

        return view;
    }
}
