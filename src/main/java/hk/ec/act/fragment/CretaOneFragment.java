/*
 * Shows a list of recent users to choose from, plus two entries that move the owning
 * CretaMulChatAct to other pages. setData fills the list with only the users that
 * UserMannger.getListExistUSer returns, then redraws it on the main thread. Picks made in the list
 * are reported back to the activity through userFresh, and onDestroyView empties the list.
 */
package hk.ec.act.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterRoomVoice;
import hk.ec.common.chatport.USerUtils;
import hk.ec.module.db.UserMannger;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.CretaMulChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.fragment.BaseFragment;
import hk.ec.sz.netinfo.rxbus.XBus;

import java.util.ArrayList;
import java.util.List;

public class CretaOneFragment extends BaseFragment {
    List<USer> recentUser=new ArrayList<>();
    AdapterRoomVoice  recentAdapter;
    ListView recentView;
    View  view;
    CretaMulChatAct cretaMulChatAct;
    public CretaOneFragment(CretaMulChatAct contains) {
        this.cretaMulChatAct = contains;
    }

    /**
     * Appends rather than replaces, so repeated calls add to what is already there until
     * onDestroyView clears it. The redraw is posted to the main looper, so this may be called off
     * the UI thread. The posted task uses recentAdapter, so onCreateView must have run before that
     * task executes.
     */
    public void setData(List<USer> alluser){
        recentUser.addAll(UserMannger.getListExistUSer(alluser));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                recentAdapter.notifyDataSetChanged();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its adapter are built once. After onDestroyView the same view comes back
        // with recentUser emptied, and stays empty until setData is called again.
        if (view==null){
            view=  inflater.inflate(R.layout.createone,container,false);
            XBus.getNRxbus().addnRxObject(new XBus.NRxObject(CretaMulChatAct.class.getSimpleName(), new XBus.JPCallData() {
                @Override
                public void calldata(Object s) {

                }
            }));
            recentView=view.findViewById(R.id.listview);
            view.findViewById(R.id.orgNext).setOnClickListener(this);
            TextView orgPart=view.findViewById(R.id.orgPart);
            // The label shows the organisation name from USerUtils and, like orgNext, is handled
            // in onClick.
            orgPart.setText(USerUtils.getOrgName());
            orgPart.setOnClickListener(this);
            recentAdapter=new AdapterRoomVoice(recentUser,getContext());
            recentView.setAdapter(recentAdapter);
            recentAdapter.setnCallBack(new AdapterRoomVoice.NCallBack() {
                @Override
                public void NcallBack(USer uSer) {
                    cretaMulChatAct.userFresh();
                }
            });


        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (recentUser!=null){
            recentUser.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // orgNext commits page 2 and orgPart commits page 3 through the activity; any other id
        // gets only the base handling.
        switch (view.getId()) {
            case R.id.orgNext:
                cretaMulChatAct.switchFragment(2).commit();
                return;
            case R.id.orgPart:
                cretaMulChatAct.switchFragment(3).commit();
                return;
        }

    }


}
