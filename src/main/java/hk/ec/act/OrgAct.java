/*
 * Browses the organization tree: a breadcrumb bar, a list of sub-orgs, a list of users in the
 * current org, and a search list over all users. The start org comes from the intent. With "0" the
 * root is loaded. Otherwise the parent chain is walked upward and replayed top-down through
 * dataCallBack, which adds a breadcrumb and reloads both lists. loadOrg and loadUSer query on the
 * calling thread, swap adapter data on the UI thread, then send message 0 or 1 with the row count.
 * baseHandleMessage sizes each list from that count. Tapping a breadcrumb reloads that org, and
 * tapping a user opens AcOtherUser.
 */
package hk.ec.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.adapter.OrgAdpater;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.adapter.AdapterFriend;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ListUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.sz.netinfo.widge.NHorizontalLayout;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class OrgAct extends BaseActvity implements AdapterFriend.NCallBack {
    /**
     * listOrg and listUser sit inside mainView; searchView holds search hits and replaces mainView
     * only when there are any.
     */
    ListView listOrg, listUser, searchView;
    OrgAdpater orgAdpater;
    List<TableOrg> listOrgList = new ArrayList<>();
    List<USer> listuSers = new ArrayList<>();
    /**
     * Used as a query helper (getTableOrg, getOrgList, getCompany, getFatherOrgCode) rather than
     * as the selected node.
     */
    TableOrg tableOrg;
    NHorizontalLayout nameView;
    AdapterFriend adapterFriend,adapterSerarch;
    /**
     * Read from the intent, then overwritten during the parent walk in initUi until it becomes
     * "0".
     */
    String orgCode;
    SerachFragment serachFragment;

    LinearLayout mainView;
    /**
     * allUsers is replaced in onCreate by the whole USer table; serarUSer backs adapterSerarch.
     */
    List<USer> allUsers = new ArrayList<>(), serarUSer = new ArrayList<>();

    
    @Override
    protected void onDestroy() {

        nameView.clear();
        listOrgList.clear();
        listuSers.clear();
        allUsers.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orgact);
        setHeadleftTitle("组织架构");
        tableOrg = new TableOrg();


        serachFragment = findViewById(R.id.serachFrament);
        searchView = findViewById(R.id.searchUser);
        mainView = findViewById(R.id.mainView);
        // The full user table is read once here; search filters this in-memory copy.
        allUsers = SQLiteUtils.qureyData(USer.class);
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                Nlog.show("wordword:" + word);
                // A word that arrives while a search thread is still running is dropped, not
                // queued.
                if (isRunSearch) return;
                isRunSearch = true;
                new Thread() {
                    @Override
                    public void run() {
                        List<USer> found = new ArrayList<>();
                        // An empty word leaves found empty, which hides searchView and shows
                        // mainView again.
                        if (word.length() > 0) {
                            for (int i = 0; i < allUsers.size(); i++) {
                                if (allUsers.get(i).getUserName().contains(word)) {
                                    found.add(allUsers.get(i));
                                } else {
                                    if (allUsers.get(i).getNamePinyin().contains(word)) {
                                        found.add(allUsers.get(i));
                                    }
                                }
                            }
                        }
                        // The flag is cleared before the UI update is posted, so a new search may
                        // start while these results are still being applied.
                        isRunSearch = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                serarUSer.clear();
                                serarUSer.addAll(found);
                                adapterSerarch.notifyDataSetChanged();
                                // Results replace the browser only when there is at least one hit;
                                // zero hits fall back to mainView.
                                if (serarUSer.size() > 0) {
                                    mainView.setVisibility(View.GONE);
                                    searchView.setVisibility(View.VISIBLE);
                                } else {
                                    searchView.setVisibility(View.GONE);
                                    mainView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        orgCode = getIntent().getStringExtra(OrgAct.class.getSimpleName());
        nameView = findViewById(R.id.nameView);
        // The root breadcrumb shows the company name with tag "0", which the breadcrumb callback
        // maps back to the root org.
        nameView.setText(tableOrg.getCompany(), "0");

        // initUi must follow the nameView and orgCode assignments, because its background load
        // adds breadcrumbs and reads orgCode.
        initUi();
        nameView.setCallBack(new NHorizontalLayout.CallBack() {
            @Override
            public void callback(String tag) {
                // Tag "0" reloads the root; any other tag is an org code that is looked up and
                // reloaded. Neither path adds a breadcrumb.
                if(tag.equals("0")){
                    loadOrg(tableOrg.getFatherOrgCode());
                    loadUSer(tableOrg.getFatherOrgCode());
                }else{
                    TableOrg orgList = tableOrg.getTableOrg(tag);
                    loadOrg(orgList.getOrgCode());
                    loadUSer(orgList.getOrgCode());
                }
            }
        });
    }
    /**
     * Volatile so a write from the search thread is seen by the next callback on the UI thread.
     */
    private volatile boolean isRunSearch = false;
    private void initUi() {
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        orgAdpater = new OrgAdpater(listOrgList, this);
        orgAdpater.setCallBack(new OrgAdpater.CallBack() {
            @Override
            public void callBack(TableOrg tableOrg) {
                dataCallBack(tableOrg);
            }
        });


        adapterFriend = new AdapterFriend(listuSers, this);
        adapterSerarch = new AdapterFriend(serarUSer, this);

        adapterFriend.setnCallBack(this);
        adapterSerarch.setnCallBack(this);
        searchView.setAdapter(adapterSerarch);
        listOrg = findViewById(R.id.listOrg);
        listUser = findViewById(R.id.listUser);
        listOrg.setAdapter(orgAdpater);
        listUser.setAdapter(adapterFriend);
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                if (orgCode.equals("0")) {
                    loadOrg(tableOrg.getFatherOrgCode());
                    loadUSer(tableOrg.getFatherOrgCode());
                } else {
                    List<TableOrg> lOrg = new ArrayList<>();
                    // Example: C has parent B, B has parent A, and A has parent "0". C and B are
                    // kept, and A is skipped because its parent is "0". The loop stops once
                    // orgCode is "0", leaving lOrg as [C, B]. The reverse replay then adds B and
                    // then C, so C's lists end up shown.
                    while (!orgCode.equals("0")) {
                        TableOrg tableOrg1 = tableOrg.getTableOrg(orgCode);
                        Nlog.show("tableOrg1:" + tableOrg1.getParOrg());
                        if (!tableOrg1.getParOrg().equals("0"))
                            lOrg.add(tableOrg1);
                        orgCode = tableOrg1.getParOrg();
                    }
                    for (int i = lOrg.size() - 1; i >= 0; i--) {
                        dataCallBack(lOrg.get(i));
                    }
                }
            }
        });
    }

    /**
     * Appends a breadcrumb for the org (on the main thread, as it may be called from the load
     * pool), then reloads its sub-orgs and users.
     */
    public void dataCallBack(TableOrg tableOrg) {
        String val=tableOrg.getOrgName();
        runOnUiThread(() -> nameView.addItem(val, tableOrg.getOrgCode()));
        // Both loads run on the calling thread; from initUi that is the single-thread pool.
        loadOrg(tableOrg.getOrgCode());
        loadUSer(tableOrg.getOrgCode());
    }

    public void loadOrg(String id) {
        Nlog.show("loadOrg" + id);
        // The copy is taken on the calling thread so the UI-thread lambda swaps in a finished
        // list.
        List<TableOrg> orgs = new ArrayList<>(tableOrg.getOrgList(id));
        runOnUiThread(() -> {
            listOrgList.clear();
            listOrgList.addAll(orgs);
            orgAdpater.notifyDataSetChanged();
            Nlog.show("loadOrg:" + listOrgList.size());
            // what 0 carries the sub-org count in arg1 for baseHandleMessage.
            Message message = new Message();
            message.arg1 = listOrgList.size();
            message.what = 0;
            baseHandle.sendMessage(message);
        });
    }

    public void loadUSer(String id) {
        List<USer> users = new ArrayList<>(USer.queryOrgUser(id));
        ListUtils.pstIndexList(users);
        runOnUiThread(() -> {
            listuSers.clear();
            listuSers.addAll(users);
            adapterFriend.notifyDataSetChanged();
            Message message = new Message();
            message.arg1 = listuSers.size();
            // what 1 carries the user count in arg1 for baseHandleMessage.
            message.what = 1;
            baseHandle.sendMessage(message);
        });
    }

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == 0) {
            if (message.arg1 > 0) {
                listOrg.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = listOrg.getLayoutParams();
                // The list height is the count times the row dimension, rounded by adding 0.5. For
                // example, a 90px dimension with 3 rows gives 270.5, which truncates to 270.
                layoutParams.height = (int) ((getResources().getDimension(R.dimen.dp45) * message.arg1) + 0.5);
                listOrg.setLayoutParams(layoutParams);
                orgAdpater.notifyDataSetChanged();
            } else {
                listOrg.setVisibility(View.GONE);
            }
        } else if (message.what == 1) {
            if (message.arg1 > 0) {
                adapterFriend.notifyDataSetChanged();
                listUser.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = listUser.getLayoutParams();
                // The same sizing applies to users, with the ten60 dimension per row.
                layoutParams.height = (int) (getResources().getDimension(R.dimen.ten60) * message.arg1 + 0.5);
                listUser.setLayoutParams(layoutParams);
            } else {
                listUser.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void NcallBack(USer uSer) {
        // Opens the user detail screen, passing the user's getName value as the extra.
        ActJump.nextAct(this, AcOtherUser.class, uSer.getName());
    }
}
