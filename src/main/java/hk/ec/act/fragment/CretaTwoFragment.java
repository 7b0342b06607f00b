/*
 * Browses the organisation tree to pick users, opening once at the company level when its view is
 * first built. A breadcrumb bar (nameView) records the path. Below it, a list of child
 * organisations sits above the users whose orgId matches the shown organisation. Tapping a child
 * organisation or a breadcrumb entry reloads both lists. Unlike CretaThreeFragment it does not
 * reset on resume, so the cached view keeps the place the user browsed to.
 */
package hk.ec.act.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterRoomVoice;
import hk.ec.act.adapter.OrgAdpater;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.CretaMulChatAct;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.fragment.BaseFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.ListUtils;
import hk.ec.sz.netinfo.widge.NHorizontalLayout;

import java.util.ArrayList;
import java.util.List;

public class CretaTwoFragment extends BaseFragment {
    AdapterRoomVoice userAdapter;
    NHorizontalLayout nameView;
    ListView listUser, listOrg;
    List<TableOrg> listOrgList = new ArrayList<>();
    OrgAdpater orgAdpater;
    TableOrg tableOrg;
    View view;

    CretaMulChatAct cretaMulChatAct;

    /**
     * Message what 0 sizes the organisation list and what 1 the user list, with arg1 as the row
     * count. Height is the row dimension times the count plus 0.5, truncated, so 4 rows of 50.25
     * px give 201.5, which becomes 201 px. An empty list is hidden instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int size = msg.arg1;
                if (size > 0) {
                    Nlog.show("loadOrg:正在处理" + size);
                    listOrg.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = listOrg.getLayoutParams();
                    float height = getResources().getDimension(R.dimen.dp45);
                    layoutParams.height = (int) (height * size + 0.5);
                    listOrg.setLayoutParams(layoutParams);
                    orgAdpater.notifyDataSetChanged();
                } else {
                    listOrg.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                int size = msg.arg1;
                if (size > 0) {
                    Nlog.show("打印size" + size);
                    userAdapter.notifyDataSetChanged();
                    listUser.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = listUser.getLayoutParams();
                    float height = getResources().getDimension(R.dimen.ten60);
                    layoutParams.height = (int) (height * size + 0.5);
                    listUser.setLayoutParams(layoutParams);
                } else {
                    listUser.setVisibility(View.GONE);
                }
            }

        }
    };


    List<USer> allUser;

    /**
     * allUser is kept by reference and filtered on each loadUSer call.
     */
    public CretaTwoFragment(CretaMulChatAct contains, List<USer> allUser) {
        this.cretaMulChatAct = contains;
        this.allUser = allUser;
    }

    List<USer> listuSers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.createtwo, container, false);
            nameView = view.findViewById(R.id.nameView);
            tableOrg = new TableOrg();
            nameView.setCallBack(new NHorizontalLayout.CallBack() {
                @Override
                public void callback(String msg) {
                    // Code "0" is the company entry that loadData puts first, so it returns to the
                    // organisations and users under getFatherOrgCode. Other codes are resolved
                    // through getTableOrg.
                    if (msg.equals("0")) {
//                        显示大层
                        loadOrg(tableOrg.getFatherOrgCode());
                        loadUSer(tableOrg.getFatherOrgCode());
                    } else {
                        TableOrg tableOrg1 = tableOrg.getTableOrg(msg);
                        loadOrg(tableOrg1.getOrgCode());
                        loadUSer(tableOrg1.getOrgCode());
                    }
                }
            });

            initUi(view);
            // Runs only on the first inflation, so the page opens at the company level once;
            // returning to the cached view shows whatever was last loaded.
            loadData("0");
        }

        return view;
    }


    /**
     * Refills the same list object that OrgAdpater holds and notifies it, then leaves the height
     * fix to the handler once the message is processed.
     */
    public void loadOrg(String orgId) {
        listOrgList.clear();
        listOrgList.addAll(new TableOrg().getOrgList(orgId));
        orgAdpater.notifyDataSetChanged();
        Nlog.show("loadOrg:" + listOrgList.size());
        Message message = new Message();
        message.arg1 = listOrgList.size();
        message.what = 0;
        handler.sendMessage(message);
    }

    public void loadUSer(String orgId) {
        listuSers.clear();
        // Users without an orgId are skipped; the rest are kept on an exact match, in allUser
        // order, and then passed through ListUtils.pstIndexList.
        for (int size = 0; size < allUser.size(); size++) {
            if (allUser.get(size).getOrgId() == null) {
            } else if (allUser.get(size).getOrgId().equals(orgId)) {
                listuSers.add(allUser.get(size));
            }
        }
        ListUtils.pstIndexList(listuSers);
        userAdapter.notifyDataSetChanged();
        Message message = new Message();
        message.arg1 = listuSers.size();
        message.what = 1;
        handler.sendMessage(message);
    }

    private void initUi(View view) {
        orgAdpater = new OrgAdpater(listOrgList, getContext());
        orgAdpater.setCallBack(new OrgAdpater.CallBack() {
            @Override
            public void callBack(TableOrg tableOrg) {
                dataCallBack(tableOrg);
            }
        });
        userAdapter = new AdapterRoomVoice(listuSers, getContext());
        userAdapter.setnCallBack(new AdapterRoomVoice.NCallBack() {
            @Override
            public void NcallBack(USer uSer) {
                cretaMulChatAct.userFresh();
            }
        });
        listOrg = view.findViewById(R.id.listOrg);
        listUser = view.findViewById(R.id.listUser);

        listOrg.setAdapter(orgAdpater);
        listUser.setAdapter(userAdapter);

    }


    public void loadData(String orgCode) {

        nameView.clear();
        Nlog.show("Two:" + orgCode);

        nameView.setText(tableOrg.getCompany(), "0");
        // "0" means the company level: the bar holds only the company entry, and the lists show
        // what sits under getFatherOrgCode.
        if (orgCode.equals("0")) {
            loadOrg(tableOrg.getFatherOrgCode());
            loadUSer(tableOrg.getFatherOrgCode());
        } else {
            List<TableOrg> orgLists = new ArrayList<>();
            // For any other code, the loop climbs by parent to "0", keeping each organisation
            // whose own parent is not "0", then replays from the top so the bar grows in order.
            // For D under C under "0", only D is kept and the bar reads company, D.
            while (!orgCode.equals("0")) {
                TableOrg tableOrg1 = tableOrg.getTableOrg(orgCode);
                Nlog.show("tableOrg1:" + tableOrg1.getParOrg());
                if (!tableOrg1.getParOrg().equals("0")) {
                    orgLists.add(tableOrg1);
                }
                orgCode = tableOrg1.getParOrg();
            }
            for (int size = orgLists.size() - 1; size >= 0; size--) {
                dataCallBack(orgLists.get(size));
            }

        }
    }


    /**
     * Used by organisation taps and by the replay in loadData: it appends one breadcrumb entry and
     * loads that organisation's children and users.
     */
    public void dataCallBack(TableOrg tableOrg) {
        String orgName = tableOrg.getOrgName();
        nameView.addItem(orgName, tableOrg.getOrgCode());
        loadOrg(tableOrg.getOrgCode());
        loadUSer(tableOrg.getOrgCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing queued messages keeps the handler from resizing lists after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
