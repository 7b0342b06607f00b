/*
 * Shows the users passed in as chosen, in a list backed by AdaDelUser. When the adapter reports a
 * user through its callback, the fragment asks the owning CretaMulChatAct to refresh and then
 * redraws its own list.
 */
package hk.ec.act.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdaDelUser;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.CretaMulChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.fragment.BaseFragment;

import java.util.List;

public class CretaFourFragment extends BaseFragment {
    ListView listUser;
    List<USer> chooseUser;
    CretaMulChatAct cretaMulChatAct;
    /**
     * The activity is kept for callbacks, and the chosen-user list is handed unchanged to the
     * adapter built in onCreateView.
     */
    public CretaFourFragment(CretaMulChatAct contains, List<USer> choose) {
        this.cretaMulChatAct=contains;
        chooseUser=choose;
    }
    AdaDelUser  adaDelUser;
    View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns it with the adapter and
        // callback already in place instead of building them again.
        if (view==null){
            view=  inflater.inflate(R.layout.fourframent,container,false);
            listUser=view.findViewById(R.id.listUser);
            adaDelUser=new AdaDelUser(chooseUser,getContext());
            listUser.setAdapter(adaDelUser);
            adaDelUser.setnCallBack(new AdaDelUser.NCallBack() {
                @Override
                public void NcallBack(USer uSer) {
                    cretaMulChatAct.userFresh();
                    adaDelUser.notifyDataSetChanged();
                }
            });

        }
        return view;
    }
}
