/*
 * Browses an organisation tree to pick users, starting from the signed-in user's own organisation
 * each time the fragment resumes. A breadcrumb bar (nameView) holds the path. Below it, a list of
 * child organisations sits above a list of the users whose orgId matches the shown organisation.
 * Tapping a child organisation or a breadcrumb entry reloads both lists. The load methods change
 * the backing lists and then post a message so the handler can size each ListView to fit all its
 * rows, or hide it when empty.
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
import hk.ec.common.chatport.USerUtils;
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

public class CretaThreeFragment extends BaseFragment {

    boolean isFirst = true;
    NHorizontalLayout nameView;
    ListView listUser, listOrg;
    List<TableOrg> listOrgList = new ArrayList<>();
    List<USer> listuSers = new ArrayList<>();
    OrgAdpater orgAdpater;
    TableOrg tableOrg;
    View view;
    AdapterRoomVoice userAdapter;
    CretaMulChatAct cretaMulChatAct;

    /**
     * Message what 0 is for the organisation list and what 1 for the user list, with arg1 as the
     * row count. Height is the row dimension times the count plus 0.5, truncated, which rounds it:
     * a 67.5 px row and 3 rows give 202.5 + 0.5 = 203 px. A count of 0 hides the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int size = msg.arg1;
                if (size > 0) {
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
     * allUser is the pool that loadUSer filters; it is read on every load and is not copied here.
     */
    public CretaThreeFragment(CretaMulChatAct contains, List<USer> allUser) {
        this.cretaMulChatAct = contains;
        this.allUser = allUser;
    }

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
                    // The code "0" is the company entry that loadData adds first, and it loads the
                    // organisations and users under getFatherOrgCode. Any other code is looked up
                    // with getTableOrg, and that organisation's children and users are shown.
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

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the breadcrumb and the lists from the user's own organisation, so
        // any browsing done before leaving is not kept.
        reset();
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void reset() {
        loadData(USerUtils.getOrgCode());
    }


    @Override
    public void onStop() {
        Nlog.show(CretaThreeFragment.class.getSimpleName() + "onStop");
        super.onStop();
    }


    /**
     * Refills the same list object that OrgAdpater was built with, so the adapter shows the new
     * rows without being rebuilt.
     */
    public void loadOrg(String orgId) {
        listOrgList.clear();
        listOrgList.addAll(new TableOrg().getOrgList(orgId));
        orgAdpater.notifyDataSetChanged();
        Message message = new Message();
        message.arg1 = listOrgList.size();
        message.what = 0;
        // Layout is only changed in the handler, after the list has already been changed and notified.
        handler.sendMessage(message);
    }

    public void loadUSer(String orgId) {
        listuSers.clear();
        // Scans allUser in order: users with no orgId are skipped, and only exact string matches
        // with orgId are kept before ListUtils.pstIndexList is applied.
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


    /**
     * Walks up from orgCode by parent until it reaches "0", keeping each organisation whose parent
     * is not "0", then replays them top-down through dataCallBack. Example: C under B under A
     * under "0" keeps C and B, skips A, and replays B then C. The bar then reads company, B, C,
     * and the lists end on C's contents. Starting from "0" adds only the company entry and loads
     * nothing.
     */
    public void loadData(String orgCode) {

        nameView.clear();
        Nlog.show("Two:" + orgCode);

        nameView.setText(tableOrg.getCompany(), "0");
        List<TableOrg> orgLists = new ArrayList<>();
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
        isFirst = false;
    }


    /**
     * Shared by organisation taps and by the replay in loadData: it appends one breadcrumb entry,
     * then shows that organisation's children and users.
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
        // Pending layout messages are dropped so that none runs against a view that has been torn
        // down.
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }

    }
}
