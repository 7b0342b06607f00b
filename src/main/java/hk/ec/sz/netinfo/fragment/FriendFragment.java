/*
 * Shows the contacts screen. It inflates its view once and reuses it, showing company and
 * organisation names, links to search, organisation and group pages, and a user list from
 * UserMannger. A bus subscription reloads that list on a "change" event. The Handler then
 * refreshes the adapters: message 0 switches between the search-result list and the normal layout,
 * and message 3 redraws the contacts list. A tap in either list opens that user's page through
 * NcallBack.
 */
package hk.ec.sz.netinfo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.act.AcOtherUser;
import hk.ec.act.OrgAct;
import hk.ec.act.search.SearchActSub;
import hk.ec.common.chatport.USerUtils;
import hk.ec.module.db.UserMannger;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.GroupUserList;
import hk.ec.sz.netinfo.adapter.AdapterFriend;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class FriendFragment extends BaseFragment implements AdapterFriend.NCallBack{
    View nview;
    ListView listview;
    /**
     * Backing list of adapterFriend; the adapter keeps this reference, so the list is cleared and
     * refilled rather than replaced.
     */
    List<USer> uSers=new ArrayList<>();
    LinearLayout liner;
    AdapterFriend adapterFriend;
    ListView listview2;
    AdapterFriend adapterFriend2;
    List<USer> allUser=new ArrayList<>();
    /**
     * Backing list of adapterFriend2; message 0 shows listview2 only while this list is non-empty.
     */
    List<USer> serchUSer=new ArrayList<>();
    volatile boolean startSearch=false;
    public static FriendFragment newInstance() {
        FriendFragment exampleFragment = new FriendFragment();
        return exampleFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is cached in nview, so a later onCreateView on the same instance reuses
        // the tree, adapters and bus subscription instead of building them again.
        if (nview==null){
            View view = inflater.inflate(R.layout.friend_fragment, container, false);
            nview=view;
            TextView view1 = view.findViewById(R.id.showSearch);
            view1.setOnClickListener(v -> {
                ActJump.nextAct(getContext(), SearchActSub.class);
            });
            TextView tvCompany = view.findViewById(R.id.tvCompany);
            TableOrg tableOrg = new TableOrg();
            tvCompany.setText(tableOrg.getCompany());
            liner = nview.findViewById(R.id.liner);
            listview2 = nview.findViewById(R.id.listview2);
            adapterFriend2=new AdapterFriend(serchUSer,getContext());
            listview2.setAdapter(adapterFriend2);

            allUser.addAll(SQLiteUtils.qureyData(USer.class));
            listview = view.findViewById(R.id.listview);
            nview.findViewById(R.id.orgNext).setOnClickListener(v -> {
                ActJump.nextAct(getContext(), OrgAct.class,"0");
            });
            TextView orgPart = nview.findViewById(R.id.orgPart);
            orgPart.setText(USerUtils.getOrgName());
            orgPart.setOnClickListener(v -> {
                ActJump.nextAct(getContext(), OrgAct.class,USerUtils.getOrgCode());
            });
            // Subscribes under the UserMannger simple class name; because of the nview check, this
            // runs once per fragment instance.
            XBus.getNRxbus().addnRxObject(new XBus.NRxObject(UserMannger.class.getSimpleName(), new XBus.JPCallData() {
                @Override
                public void calldata(Object s) {
                    // Only the exact payload "change" reloads. The adapter is refreshed through
                    // message 3, so notifyDataSetChanged runs on the handler's thread and not in
                    // this callback.
                    if (s.toString().equals("change")){
                        uSers.clear();
                        uSers.addAll(new UserMannger().formgetListUsers());
                        handler.sendEmptyMessage(3);
                    }
                }
            }));
            getGroup(nview);
            // Clearing first keeps a single copy of each user even if the bus callback above has
            // already filled the list.
            uSers.clear();
            uSers.addAll(new UserMannger().formgetListUsers());
            adapterFriend=new AdapterFriend(uSers,getContext());
            // Both adapters report taps back to this fragment through NcallBack.
            adapterFriend2.setnCallBack(this);
            adapterFriend.setnCallBack(this);
            listview.setAdapter(adapterFriend);

        }
        return nview;
    }
    /**
     * Bound to the looper of the thread that creates the fragment. Every message first refreshes
     * the search adapter. Message 0 then shows listview2 and hides liner when there are results;
     * for example, two results make listview2 visible and liner gone, and zero results do the
     * reverse. Message 3 also refreshes the contacts adapter, and any other code refreshes only
     * the search adapter.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            adapterFriend2.notifyDataSetChanged();
            if (msg.what==0){

                if (serchUSer.size()>0){
                    listview2.setVisibility(View.VISIBLE);
                    liner.setVisibility(View.GONE);
                }else {
                    listview2.setVisibility(View.GONE);
                    liner.setVisibility(View.VISIBLE);
                }
            }else if (msg.what==3){
                adapterFriend.notifyDataSetChanged();
           }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        Nlog.show("onHiddenChanged:"+hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Expects a root view that contains getRoup; onCreateView passes nview.
     */
    public void getGroup(View view){
        view.findViewById(R.id.getRoup).setOnClickListener(view1 -> {
            ActJump.nextAct(getContext(), GroupUserList.class);
        });

    }

    @Override
    public void NcallBack(USer uSer) {
        // Starts from the stack's current activity rather than this fragment's context and passes
        // the user's name to AcOtherUser.
        ActJump.nextAct(BaseStack.newIntance().currentActivity(), AcOtherUser.class,uSer.getName());
    }
}
