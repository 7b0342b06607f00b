/*
 * Lets the user pick people or groups to forward the Parcelable items received in the launching
 * intent. A single-thread pool reads the local SQLite tables: recent conversations are ordered
 * with pinned ones first and shown at once, then every user and room is converted into allBean,
 * with entries also present in recents marked dataFrom -1. A tap normally forwards immediately;
 * the header button switches the adapter to multi-select, after which selections are counted and
 * sent together from allBean. Search filters allBean by name only once loading has finished, and
 * baseHandle messages 0, 1 and 2 refresh the list, the recent label and the header button on the
 * UI thread.
 */
package hk.ec.sz.netinfo.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.act.choose.AdapterChoose;
import hk.ec.act.choose.ChBean;
import hk.ec.act.choose.ChooseUtils;
import hk.ec.dialog.EcDialogUtil;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseUSer extends BaseActvity {
    ListView listview;
    /**
     * Items to forward, from the intent's array extra keyed by this class's name; each chosen
     * target receives all of them.
     */
    Parcelable[] parcelable;
    TextView recentChat;
    SerachFragment serachFragment;
    List<USer> uSers = new ArrayList<>();
    AdapterChoose adapterChoose;
    /**
     * List backing the adapter: recents at first, later search results or the recents subset of
     * allBean.
     */
    List<ChBean> chBeans = new ArrayList<>();
    /**
     * Every user and room from the database, filled on the UI thread when loading ends; sendChoose
     * reads selections only from here.
     */
    List<ChBean> allBean = new ArrayList<>();
    TextView tvChoose;
    /**
     * Becomes true on the UI thread once allBean is filled; searchWord returns early before that.
     */
    boolean isFinish = false;

    @Override
    protected void onDestroy() {
        // Both lists are emptied before the base teardown runs.
        if (chBeans != null) {
            chBeans.clear();
        }
        if (allBean != null) {
            allBean.clear();
        }
        super.onDestroy();
    }

    public void initTop() {
        setHeadleftTitle("选择发送对象");
        tvChoose = findViewById(R.id.head_tvBeizhu);
        // The header button starts as the multi-select toggle; onClick reuses it as the send
        // button once something is chosen.
        tvChoose.setText("多选");
        tvChoose.setOnClickListener(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseuser);
        parcelable = getIntent().getParcelableArrayExtra(ChooseUSer.class.getName());
        listview = (ListView) findViewById(R.id.listview);
        recentChat = (TextView) findViewById(R.id.recentChat);

        initTop();
        initSearFragment();
        uSers = new ArrayList<>();

        // The adapter holds chBeans itself, so changes to that list show only after
        // notifyDataSetChanged, triggered through baseHandle.
        adapterChoose = new AdapterChoose(chBeans, this);
        adapterChoose.setCallBack(new AdapterChoose.CallBack() {
            @Override
            public void callBack(ChBean o, boolean isMuput, int xName) {
                // Single-select: forward every item to the tapped target, toast once per item,
                // return RESULT_OK and pop this screen.
                if (!isMuput) {

                    for (int i = 0; i < parcelable.length; i++) {

                        new ChooseUtils().sendMsgToUSer(parcelable[i], o);
                        T.show("转发成功");
                    }

                    setResult(RESULT_OK);
                    BaseStack.newIntance().popActivity();
                } else {
                    // Multi-select: count adds xName. The status is copied to allBean entries with
                    // the same id because the recents shown first are separate ChBean objects from
                    // those in allBean, and sendChoose reads only allBean.
                    count = count + xName;
                    for (int i = 0; i < allBean.size(); i++) {
                        if (allBean.get(i).getId().equals(o.getId())) {
                            allBean.get(i).setStatus(o.getStatus());
                        }
                    }
                    baseHandle.sendEmptyMessage(2);
                }
            }
        });
        listview.setAdapter(adapterChoose);


        // Loading runs off the UI thread; its results reach the lists through runOnUiThread.
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    public void initSearFragment() {
        serachFragment = (SerachFragment) findViewById(R.id.serachFrament);
        serachFragment.setTitle("搜索");
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // An empty query restores the recents subset of allBean, in allBean order, and
                // shows the recent label.
                if (word.length() > 0) {
                    searchWord(word);
                } else {
                    chBeans.clear();
                    chBeans.addAll(getChBeans());
                    baseHandle.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Entries of allBean marked -1 by loadData, meaning they matched a recent conversation.
     */
    private List<ChBean> getChBeans() {
        List<ChBean> result = new ArrayList<>();
        for (int i = 0; i < allBean.size(); i++) {
            if (allBean.get(i).getDataFrom() == -1) {
                result.add(allBean.get(i));
            }
        }
        return result;
    }

    /**
     * Case-sensitive substring match on names; entries without a name are skipped, and message 1
     * hides the recent label.
     */
    private void searchWord(String word) {
        if (!isFinish) return;
        chBeans.clear();
        for (int i = 0; i < allBean.size(); i++) {
            if (allBean.get(i).getName() != null) {
                if (allBean.get(i).getName().contains(word)) {
                    chBeans.add(allBean.get(i));
                }
            }

        }
        baseHandle.sendEmptyMessage(1);
    }

    /**
     * Reorders rxMsg in place: pinned conversations first, then the rest, each newest first by
     * getTime. Each item goes before the first kept item whose time is not greater, so on equal
     * times later items come first. Example: unpinned times 5, 9, 7 build [5], then [9,5], then
     * [9,7,5]. Null or empty lists are left as they are.
     */
    public void flushTop(List<RxMsg> rxMsg) {
        if (rxMsg == null) return;

        if (rxMsg.size() == 0) return;
        /**
         * 将置顶信息放在前顶
         */
        List<RxMsg> tmb = new ArrayList<>();
        List<RxMsg> tmbk = new ArrayList<>();//置顶信息
        for (int i = 0; i < rxMsg.size(); i++) {//置顶
            if (rxMsg.get(i).isStick()) {

                int tsize = tmbk.size();

                boolean isadd = false;
                for (int j = 0; j < tsize; j++) {
                    if (rxMsg.get(i).getTime() >= tmbk.get(j).getTime()) {
                        isadd = true;
                        tmbk.add(j, rxMsg.get(i));
                        break;
                    }
                }
                if (!isadd) {
                    tmbk.add(rxMsg.get(i));
                }


            } else {//非置顶

                int tsize = tmb.size();

                boolean isadd = false;
                for (int j = 0; j < tsize; j++) {
                    if (rxMsg.get(i).getTime() >= tmb.get(j).getTime()) {
                        tmb.add(j, rxMsg.get(i));
                        isadd = true;
                        break;
                    }
                }
                if (!isadd) {
                    tmb.add(rxMsg.get(i));
                }

            }
        }
        rxMsg.clear();

        rxMsg.addAll(tmbk);
        rxMsg.addAll(tmb);
    }

    public void loadData() {
        List<RxMsg> rxMsg = SQLiteUtils.qureyData(RxMsg.class);

        flushTop(rxMsg);


        List<ChBean> rxBeans = new ArrayList<>();
        for (int i = 0; i < rxMsg.size(); i++) {
            ChBean chBean = new ChBean();
            // The conversation name becomes the id, the same field userToBean uses for people;
            // later matching goes through ChBean.equals via contains.
            chBean.setId(rxMsg.get(i).getName());
            // chatType 1 is a person, anything else is looked up as a group; conversations whose
            // user or room is no longer stored are skipped.
            if (rxMsg.get(i).getChatType() == 1) {//人


                USer uSer = USer.getQueryUser(rxMsg.get(i).getName());
                if (uSer == null) continue;
                chBean.setOrg(uSer.getOrgName());
                chBean.setIcon(uSer.getUserIcon());
                chBean.setName(uSer.getUserName());

            } else {//群组
                InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(rxMsg.get(i).getName());
                if (infoRoomUser == null) continue;
                chBean.setName(infoRoomUser.getName());
                chBean.setIcon(infoRoomUser.getRoomIcon());
            }
            rxBeans.add(chBean);
        }
        // Recents are shown before the full directory loads. Both lists change on the main thread.
        runOnUiThread(() -> {
            chBeans.addAll(rxBeans);
            baseHandle.sendEmptyMessage(0);
        });
        // The full directory is built into a local list so allBean is only touched on the UI
        // thread.
        List<ChBean> loaded = new ArrayList<>();

        List<USer> uSers = SQLiteUtils.qureyData(USer.class);
        List<InfoRoomUser> infoRoomUsers = SQLiteUtils.qureyData(InfoRoomUser.class);

        for (int i = 0; i < uSers.size(); i++) {
            ChBean chBean = userToBean(uSers.get(i));
            // dataFrom -1 marks a contact that also appears in recents, 0 all others.
            if (rxBeans.contains(chBean)) {
                chBean.setDataFrom(-1);
            } else {
                chBean.setDataFrom(0);
            }
            loaded.add(chBean);
        }

        // Rooms are skipped when their query returns null.
        if (infoRoomUsers != null) {
            for (int i = 0; i < infoRoomUsers.size(); i++) {
                ChBean chBean = roomToBean(infoRoomUsers.get(i));
                if (rxBeans.contains(chBean)) {
                    chBean.setDataFrom(-1);
                } else {
                    chBean.setDataFrom(0);
                }
                loaded.add(chBean);
            }
        }


        // isFinish flips in the same step that fills allBean, so a search never sees a partial
        // list.
        runOnUiThread(() -> {
            allBean.addAll(loaded);
            isFinish = true;
        });


    }


    /**
     * People use getName() as id and carry their org name.
     */
    private ChBean userToBean(USer uSer) {

        ChBean chBean = new ChBean();
        chBean.setIcon(uSer.getUserIcon());
        chBean.setId(uSer.getName());
        chBean.setName(uSer.getUserName());
        chBean.setOrg(uSer.getOrgName());
        return chBean;
    }

    /**
     * Rooms use the jid as id and have no org.
     */
    private ChBean roomToBean(InfoRoomUser infoRoomUser) {

        ChBean chBean = new ChBean();
        chBean.setIcon(infoRoomUser.getRoomIcon());
        chBean.setId(infoRoomUser.getJid());
        chBean.setName(infoRoomUser.getName());

        return chBean;
    }


    /**
     * 0 and 1 refresh the list with the recent label shown or hidden. 2 repaints the header button
     * from count: for example, count 3 shows 确定(3) with a white background and blue text, while a
     * count below 1 shows plain 确定 on blue.
     */
    @Override
    public void baseHandleMessage(Message msg) {
        if (msg.what == 0) {
            recentChat.setVisibility(View.VISIBLE);
            adapterChoose.notifyDataSetChanged();
        } else if (msg.what == 1) {
            recentChat.setVisibility(View.GONE);
            adapterChoose.notifyDataSetChanged();
        } else if (msg.what == 2) {
            if (count < 1) {
                tvChoose.setText("确定");
                tvChoose.setBackgroundColor(Color.parseColor("#2D8BDC"));
            } else {
                tvChoose.setText(String.format("确定(%d)", count));
                tvChoose.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvChoose.setTextColor(Color.parseColor("#1792FF"));
            }
        }
    }

    /**
     * Running selection total, changed by the xName value that each multi-select callback passes.
     */
    int count = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.head_tvBeizhu) {

            // With nothing selected the button turns on multi-select; once count is above 0 it
            // sends instead.
            if (count <= 0) {
                tvChoose.setText("确定");
                tvChoose.setBackgroundColor(Color.parseColor("#2D8BDC"));
                adapterChoose.setMulChoose(true);
                adapterChoose.notifyDataSetChanged();
            } else {
                sendChoose();
            }


        }
    }


    /**
     * Shows a loading dialog, then on a new thread forwards every item to each allBean entry with
     * status above 0, then toasts, closes the dialog, sets RESULT_OK and pops the screen from that
     * thread.
     */
    public void sendChoose() {

        EcDialogUtil.showLoadingDialog(ChooseUSer.this, "转发中...");
        new Thread() {

            @Override
            public void run() {
                for (int i = 0; i < allBean.size(); i++) {
                    if (allBean.get(i).getStatus() > 0) {


                        for (int j = 0; j < parcelable.length; j++) {
                            new ChooseUtils().sendMsgToUSer(parcelable[j], allBean.get(i));
                        }
                    }
                }
                T.show("转发成功");
                EcDialogUtil.cancelDialog();
                setResult(RESULT_OK);
                BaseStack.newIntance().popActivity();
            }
        }.start();


    }
}
