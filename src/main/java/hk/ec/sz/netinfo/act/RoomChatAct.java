/*
 * Runs one group chat screen. Stored messages for the room are read on a worker thread into
 * allList, then moved in pages of up to twenty into msgList, which the RecyclerView adapter shows.
 * Live events arrive through a registered RoomReceiVer, and most are filtered by room id. Text and
 * mention messages are saved, sent and appended directly, while media first gets a placeholder row
 * and is uploaded, after which send() builds and sends the final message. Every adapter refresh
 * goes through the handler, so worker and network threads only post codes to the main thread.
 * onCreate must build the list and adapter before the receiver and input bar are set up, and the
 * receiver is unregistered in onDestroy.
 */
package hk.ec.sz.netinfo.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chs.filepicker.filepicker.PickerManager;
import com.chs.filepicker.filepicker.model.FileEntity;
import com.cjt2325.cameralibrary.util.FileUtil;

import hk.ec.act.ChooseTipMen;
import hk.ec.act.adapter.AdapterTipInfo;
import hk.ec.act.bean.TipBean;
import hk.ec.bean.TipMsg;
import hk.ec.chat.AdapterRoomMsg;
import hk.ec.chat.manager.USerMsgManager;
import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.chatport.USerUtils;
import hk.ec.common.popchoose.MsgPopItemClickRoom;
import hk.ec.common.popchoose.PopRoomItemChoose;
import hk.ec.gif.GifClick;
import hk.ec.media.emoij.SimpleCommonUtils;
import hk.ec.media.emoij.fileter.EmojiBean;
import hk.ec.media.emoij.image.Material;
import hk.ec.media.emoij.utils.EmoijUtils;
import hk.ec.media.emoij.widget.SimpleAppsGridView;
import hk.ec.module.roomchat.RoomInter;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.net.FileXClientHttp;
import hk.ec.net.XnetContants;
import hk.ec.net.bean.RxMessage;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.MsgRoomAdapter;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.sz.netinfo.utils.KeyboardUtils;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.ec.utils.UtilsTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.round.ChatRecordButton;
import sj.keyboard.widget.FuncLayout;

/**
 * Acts as the ChatRun for its message adapters: AdapterRoomMsg and the multi-choose MsgRoomAdapter
 * are both handed this activity, and run() opens the item popup.
 */
public class RoomChatAct extends BaseActvity implements ChatRun<DbMsgRoom> {
    XhsEmoticonsKeyBoard ekBar;
    /**
     * Stored messages not yet on screen. Pages are taken from its end and put at the front of
     * msgList, so the tail of this list holds the messages just above the visible rows.
     */
    List<DbMsgRoom> allList = new ArrayList<>();
    SwipeRefreshLayout swipeData;
    TextView countTv, nameTv;
    /**
     * Raw screen position of the latest ACTION_DOWN, kept so run() can place the item popup where
     * the finger went down.
     */
    private Point point = new Point();
    /**
     * Handler codes: full redraw with scroll to bottom, restoring the normal adapter after
     * deletes, single-row redraw, and redraw with a delayed scroll to a given row; 26214 is a
     * plain redraw.
     */
    private final int REFLUSH = 545;  //全部刷新
    private final int DELREFLUSH = 548;  //删除重刷
    private final int NOTIFYPOSITON = 547;  //局部刷新
    private final int SCROLLTOPOSTION = 1096; //置顶
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread; worker and network callbacks send codes here instead
     * of touching the adapter.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFLUSH:
                    msgAdapter.notifyDataSetChanged();
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                case DELREFLUSH:
                    // Putting msgAdapter back replaces the checkbox adapter set in muchoose(), and
                    // showMulChoose(-1) leaves the mode that showMulChoose(0) entered.
                    msgRecyclerView.setAdapter(msgAdapter);
                    msgAdapter.notifyDataSetChanged();
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    ekBar.showMulChoose(-1);
                    break;
                case NOTIFYPOSITON:
                    // Only row arg1 is rebound; callers pass the index of the row they just added
                    // or changed.
                    msgAdapter.notifyItemChanged(msg.arg1);
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                case 26214:
                    msgAdapter.notifyDataSetChanged();
                    break;
                case SCROLLTOPOSTION:
                    msgAdapter.notifyDataSetChanged();
                    // The Message is recycled once handleMessage returns, so the target row is
                    // copied before the delayed task reads it.
                    final int po = msg.arg1;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A negative position, as sent after paging or after a drain in
                            // loadMsgIdToPositon, means the first row, where the newly inserted
                            // older messages begin.
                            if (po < 0) {
                                msgRecyclerView.scrollToPosition(0);
                            } else {
                                msgRecyclerView.scrollToPosition(po);
                            }
                        }
                    }, 500);
                    break;
            }
        }
    };


    /**
     * 检测点击位置
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press position is recorded; the event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            point.x = (int) ev.getRawX();
            point.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);

    }

    private String nameId;
    RecyclerView msgRecyclerView;
    AdapterRoomMsg msgAdapter;
    /** The rows with checkboxes while several messages are picked (多选). */
    MsgRoomAdapter chooseAdapter;
    /**
     * Rows on screen; new messages are appended at the end and older pages inserted at the front.
     * The same list instance is shared with msgAdapter and chooseAdapter, so edits show after a
     * handler refresh.
     */
    List<DbMsgRoom> msgList;

    @SuppressLint("WrongConstant")
    public void initAdapter() {
        // The list is created here and the adapter keeps this instance, so initAdapter must run
        // before any callback or page load adds to msgList.
        msgList = new ArrayList<>();
        msgRecyclerView = (RecyclerView) findViewById(R.id.chatlistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgAdapter = new AdapterRoomMsg(msgList, this,this);
        // Keeps up to 300 off-screen row views cached instead of rebinding them.
        msgRecyclerView.setItemViewCacheSize(300);
        msgRecyclerView.setAdapter(msgAdapter);
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ekBar.reset();
                return false;
            }
        });
        swipeData = (SwipeRefreshLayout) findViewById(R.id.swipeData);
        swipeData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh moves the next older page in and jumps to the top; with nothing
                // stored it does nothing. Loading is synchronous, so the spinner is stopped at
                // once.
                if (msglistLoadData()) {
                    sendScroollTop(-1);

                }
                swipeData.setRefreshing(false);
            }
        });
    }

    /**
     * Broadcasts a copy of the last message as the conversation summary. uid carries the trimmed
     * input text as a draft, or the marker "draft" when the input is empty. An empty list sends
     * a blank summary, so the draft of an empty room is kept too.
     */
    public void notyfyRoomMsg() {
        DbMsgRoom dbMsgUser;
        if (msgList.size() > 0) {
            try {
                // A clone is broadcast so that setting uid and type below does not change the row
                // shown in the list.
                dbMsgUser = msgList.get(msgList.size() - 1).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // If cloning fails, the same blank summary as for an empty room is sent.
                dbMsgUser = new DbMsgRoom();
                dbMsgUser.setMsg(null);
                dbMsgUser.setMsgFrom(toRoomId());
                dbMsgUser.setFromUser(USerUtils.getUserNameDomain());
                dbMsgUser.setMsgType("text");
                dbMsgUser.setTime(UtilsTime.getSystemTime());
            }
        } else {
            dbMsgUser = new DbMsgRoom();
            dbMsgUser.setMsg(null);
            dbMsgUser.setMsgFrom(toRoomId());
            dbMsgUser.setFromUser(USerUtils.getUserNameDomain());
            dbMsgUser.setMsgType("text");
            dbMsgUser.setTime(UtilsTime.getSystemTime());
        }
        if (!TextUtils.isEmpty(ekBar.getEtChat().getText().toString().trim())) {
            dbMsgUser.setUid(ekBar.getEtChat().getText().toString().trim());
        } else {
            dbMsgUser.setUid("draft");
        }
        dbMsgUser.setType(1);
        MsgFragment.sendBroad("msgfragment.conserver.room", dbMsgUser);
    }

    /**
     * Id of a message to open at, taken from the "msgId" extra; null means the screen opens at the
     * last page.
     */
    private String msgId;

    private void loadMsgId() {
        loadMsgIdToPositon(msgId);
    }

    /**
     * Finds msgId among the rows on screen and scrolls to it. If absent, it pops stored messages
     * off the end of allList into the front of msgList until the target has moved, then scrolls to
     * the top, where the target now sits. Example: allList [a, b, c, d], target b: d, c and b
     * move, msgList becomes [b, c, d] and a stays stored. If the id is never found, all of allList
     * is moved.
     */
    public void loadMsgIdToPositon(final String msgId) {
        boolean isFind = false;//首先不是找到
        int po = -1;
        for (int i = 0; i < msgList.size(); i++) {
            // Rows without an id are skipped, so they never match.
            if (msgList.get(i).getMsgid() != null && msgList.get(i).getMsgid().equals(msgId)) {
                isFind = true;
                po = i;
                break;
            }
        }
        if (isFind) {//已经找到
            sendScroollTop(po);
        } else {
            for (int i = allList.size() - 1; i >= 0; i--) {
                DbMsgRoom remove = allList.remove(i);
                if (remove.getMsgid() != null && remove.getMsgid().equals(msgId)) {//查找消息
                    this.msgList.add(0, remove);
                    break;
                } else {
                    this.msgList.add(0, remove);
                }
            }
            sendScroollTop(-1);
        }
    }

    /**
     * Posts the scroll code with po in arg1; the handler redraws everything, then scrolls after
     * 500 ms.
     */
    public void sendScroollTop(int po) {
        Message message = new Message();
        message.arg1 = po;
        message.what = SCROLLTOPOSTION;
        handler.sendMessage(message);
    }

    /**
     * Page size used by msglistLoadData.
     */
    int loadMsgList = 20;

    /**
     * Moves up to loadMsgList messages from the end of allList to the front of msgList, keeping
     * their order, and returns false only when allList is empty. It does not notify the adapter;
     * callers send a refresh code. Example with 45 stored: the first call moves indices 44 down to
     * 25, the second 24 down to 5, the third the last 5 through the first branch, and a fourth
     * returns false.
     */
    public boolean msglistLoadData() {
        if (allList.size() == 0) {
            return false;
        }
        int max = allList.size();
        if (max <= loadMsgList) {//最大值
            for (int i = 0; i < max; i++) {
                int size = allList.size();
                if (size <= 0) {
                    return true;
                }
                DbMsgRoom remove = allList.remove(size - 1);
                msgList.add(0, remove);
            }
            return true;
        }
        for (int i = 0; i < loadMsgList; i++) {
            DbMsgRoom remove = allList.remove(allList.size() - 1);
            msgList.add(0, remove);
        }
        return true;
    }

    @Override
    protected void onStop() {
        if (ekBar != null) {
            ekBar.getBtnVoice().canCelVoice();
        }
        // The summary is broadcast on every stop, so the conversation list gets the latest message
        // and the current input text.
        notyfyRoomMsg();
        super.onStop();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTouchEvent = false;
        setContentView(R.layout.roomchat_layout);
        // The room id arrives in an extra keyed by this class's simple name and becomes nameId,
        // used for every filter and query.
        nameId = getIntent().getStringExtra(RoomChatAct.class.getSimpleName());
        msgId = getIntent().getStringExtra("msgId");
        countTv = (TextView) findViewById(R.id.countTv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        findViewById(R.id.catfreiend).setOnClickListener((View v) -> {
            ActJump.nextAct(this, RoomChatInfo.class, nameId);
        });
        // Order matters: initAdapter creates msgList and the adapter that the receiver callbacks
        // and input bar use.
        initAdapter();
        registRxmsg();
        initEkBar();
        new Thread() {
            @Override
            public void run() {
                // allList is replaced from the worker thread with rows whose msgFrom equals the
                // room id.
                allList = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", nameId);
                if (allList == null || allList.size() == 0) {
                    return;
                }
                // Paging and the jump run on the main thread, where msgList is otherwise changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a target id the screen opens at that message; otherwise it shows
                        // the last page and scrolls to the bottom.
                        if (msgId != null) {
                            loadMsgId();
                        } else {
                            msglistLoadData();
                            handler.sendEmptyMessage(REFLUSH);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Registered in registRxmsg() from onCreate and unregistered in onDestroy.
     */
    RoomReceiVer roomReceiVer;

    public void registRxmsg() {
        roomReceiVer = new RoomReceiVer(new RoomInter() {
            @Override
            public void roomDbmsg(DbMsgRoom rxMsg) {
                // Events for other rooms are ignored; each new message is appended and only its
                // row redrawn.
                if (!rxMsg.getMsgFrom().equals(nameId)) {
                    return;
                }
                msgList.add(rxMsg);
                upPosition(msgList.size() - 1);
            }

            @Override
            public void delMsg(DbMsgRoom dbMsgUser) {
                if (dbMsgUser.getMsgFrom().equals(nameId)) {
                    // Removal relies on DbMsgRoom.equals to find the matching row.
                    msgList.remove(dbMsgUser);
                    handler.sendEmptyMessage(REFLUSH);
                }
            }

            @Override
            public void recall(DbMsgRoom dbMsgUser) {
                Nlog.show("正在撤回" + dbMsgUser.toString());
                if (dbMsgUser.getMsgFrom().equals(nameId)) {
                    for (int i = 0; i < msgList.size(); i++) {
                        DbMsgRoom dbMsgUser1 = msgList.get(i);
                        if (dbMsgUser.getMsgid().equals(dbMsgUser1.getMsgid())) {//消息id
                            USerMsgManager.recallMedia(dbMsgUser1.getMsgType(), dbMsgUser1.getMsgid(), dbMsgUser1.getMsgFrom());
                            dbMsgUser1.setMsgType("recall");
                            if (dbMsgUser.getFromUser().contains(USerUtils.getUserName())) {//自己撤回
                                dbMsgUser1.setMsgRecall(getResources().getString(R.string.recall1));
                                Nlog.show("正在撤回1" + dbMsgUser.toString());
                            } else {//你撤回
                                Nlog.show("正在撤回2" + dbMsgUser.toString());
                                dbMsgUser1.setMsgRecall(dbMsgUser.getMsgRecall());
                            }
                            upPosition(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void fail(DbMsgRoom dbMsgUser) {
                if (dbMsgUser.getMsgFrom().equals(nameId)) {
                    handler.sendEmptyMessage(REFLUSH);
                }
            }

            @Override
            public void clearMsg() {
                // Both stored and visible messages are dropped, so pull to refresh has nothing
                // left to load.
                allList.clear();
                msgList.clear();
                handler.sendEmptyMessage(REFLUSH);
            }

            @Override
            public void muchoose() {
                chooseAdapter = new MsgRoomAdapter(msgList, RoomChatAct.this);
                chooseAdapter.setChatRun(RoomChatAct.this);
                chooseAdapter.setOpenCheckBox(true);
                msgRecyclerView.setAdapter(chooseAdapter);
                ekBar.showMulChoose(0);
                handler.sendEmptyMessage(REFLUSH);
            }

            @Override
            public void modefyname(DbMsgRoom dbMsgRoom) {
                if (!dbMsgRoom.getMsgFrom().equals(toRoomId())) {
                    return;
                }
                reFreshRoom();
                msgList.add(dbMsgRoom);
                upPosition(msgList.size() - 1);
            }

            @Override
            public void serverMsg(DbMsgRoom dbMsgUser) {
                if (!dbMsgUser.getMsgFrom().equals(toRoomId())) {
                    return;
                }
                msgList.add(dbMsgUser);//添加数据
                upPosition(msgList.size() - 1);
            }

            @Override
            public void sendOk(DbMsgRoom dbMsgUser) {
                Nlog.show("发送成功:" + dbMsgUser.toString());
                if (!dbMsgUser.getMsgFrom().equals(toRoomId())) {
                    return;
                }
                // Scans backward from the last row and marks the first row with the same id as
                // sent; rows with null ids are skipped.
                for (int i = msgList.size() - 1; i > -1; i--) {
                    if (msgList.get(i) == null || msgList.get(i).getMsgid() == null) {
                        continue;
                    }
                    if (msgList.get(i).getMsgid().equals(dbMsgUser.getMsgid())) {
                        // Status values used in this class: 0 while sending, 1 sent, -1 failed.
                        msgList.get(i).setSendStatus(1);
                        upPosition(i);
                        break;
                    }
                }
            }

            @Override
            public void userChange() {
                Nlog.show("执行了userChange");
                reFreshRoom();
            }
        });
        registerReceiver(roomReceiVer, RoomReceiVer.getFilter());
    }

    /**
     * True only for image, audio, video and file; null or any other type gives false.
     */
    private boolean isFile(String type) {
        if (type == null) {
            return false;
        }
        if (type.equals("image")) {
            return true;

        }
        if (type.equals("audio")) {
            return true;
        }
        if (type.equals("video")) {
            return true;
        }
        if (type.equals("file")) {
            return true;
        }
        return false;
    }

    /**
     * May be called from any thread; the row redraw, then a scroll to the bottom, happens on the
     * handler's thread.
     */
    public void upPosition(int po) {
        Message message = new Message();
        message.what = NOTIFYPOSITON;
        message.arg1 = po;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Lists are emptied, pending mentions dropped and the receiver unregistered before the
        // activity goes away.
        if (msgList != null) {
            msgList.clear();
            allList.clear();
        }
        clearTipBean();
        unregisterReceiver(roomReceiVer);
        super.onDestroy();
    }

    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            Nlog.show("actionType:" + actionType);
            // The delete key removes from the input through SimpleCommonUtils; other keys insert
            // an emoticon at the cursor.
            if (isDelBtn) {
                SimpleCommonUtils.delClick(ekBar.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                String content = null;
                EmoticonEntity emoticonEntity = null;
                // An EmojiBean supplies only text, so emoticonEntity stays null for it; content
                // only decides whether to skip, and the inserted span is built from
                // emoticonEntity.
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                    emoticonEntity = (EmoticonEntity) o;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                int index = ekBar.getEtChat().getSelectionStart();
                SpannableString spannableString = EmoijUtils.getExpressSpannableString1(RoomChatAct.this, emoticonEntity);
                Editable editable = ekBar.getEtChat().getText();
                // Inserted at the selection start, so text after the cursor is kept.
                editable.insert(index, spannableString);
            }
        }
    };


    /**
     * 初始化消息Bar
     */


    private void initEkBar() {
        ekBar = (XhsEmoticonsKeyBoard) findViewById(R.id.ek_bar);

        ekBar.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int height) {
                // Opening the function panel scrolls the list to its last row.
                msgRecyclerView.scrollToPosition(msgList.size() - 1);
            }

            @Override
            public void OnFuncClose() {

            }
        });
        ekBar.setMulCHoose(new XhsEmoticonsKeyBoard.MulCHoose() {
            @Override
            public void delmsg() {
                // Each chosen message is deleted while looping over a copy of the chosen
                // collection, then DELREFLUSH redraws and leaves multi-choose.
                for (DbMsgRoom msg : new ArrayList<>(chooseAdapter.getChooseCheck())) {
                    new MsgPopItemClickRoom(msg, null, RoomChatAct.this).delMsg(msg);
                }
                handler.sendEmptyMessage(DELREFLUSH);
            }

            @Override
            public void forward() {
                // Nothing happens when nothing is checked; otherwise the chosen messages go to the
                // user picker as an array.
                if (!chooseAdapter.getChooseCheck().isEmpty()) {
                    ActJump.chooseUser(RoomChatAct.this, chooseAdapter.getChooseCheck().toArray(new DbMsgRoom[0]));
                }
            }

            @Override
            public void aforhold() {//tip消息
                // Opens the mention picker for this room with request 8568; aChooseTip handles its
                // result.
                Intent intent = new Intent(RoomChatAct.this, ChooseTipMen.class);
                intent.putExtra(ChooseTipMen.class.getSimpleName(), nameId);
                startActivityForResult(intent, 8568);
            }

            @Override
            public void backKey() {
                // Sends the input on this key only when the stored boolean preference is set.
                if (SharedPreferencesUtil.getBooleanSharedPreferences(BaseStack.newIntance().currentActivity(), "messagestatus", "backmsg")) {
                    ekBarSendText();
                }
            }
        });
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.setAdapter(SimpleCommonUtils.getCommonAdapter(this, emoticonClickListener, new GifClick()), true);
        ekBar.getBtnVoice().setAudioFinishRecorderListener(new ChatRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(int seconds, String filePath) {//录音文件
                // A finished recording is uploaded as audio, with its length in seconds as time.
                upFileToServer(filePath, "audio", seconds, null, null);
            }
        });
        ekBar.getBtnSend().setOnClickListener((View v) -> {
            ekBarSendText();
        });
        ekBar.addFuncView(new SimpleAppsGridView(this, false));
        // Runs after the editor is set up, so a draft passed in the "draft" extra fills the input.
        setDraft();
    }

    private void ekBarSendText() {
        String val = ekBar.getEtChat().getText().toString().trim();
        ekBar.getEtChat().setText("");
        if (!TextUtils.isEmpty(val)) {
            if (tipBeans == null) {
                sendMsg(null, null, "text", val, null, null, 0);
            } else {
                Nlog.show("NChatMsg正在发送");
                TipMsg tipMsg = new TipMsg();
                tipMsg.setText(val);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < tipBeans.size(); i++) {
                    if (val.contains("@" + tipBeans.get(i).getName())) {
                        stringBuffer.append(tipBeans.get(i).getId());
                        stringBuffer.append(",");
                    }
                }
                tipMsg.setTipList(stringBuffer.toString());
                String result = JSON.toJSONString(tipMsg);
                sendMsg(null, null, "tip", result, null, null, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to each handler in turn, and each acts only on its own request code:
        // 530, 531, 532, 8482 or 8568.
        sendImageVideo(requestCode, resultCode, data);
        cameraImageVideo(requestCode, resultCode, data);
        delrord(requestCode, resultCode, data);
        sendFile(requestCode, resultCode);
        aChooseTip(requestCode, resultCode, data);
        // Request 666 returning RESULT_OK redraws and leaves multi-choose mode.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            handler.sendEmptyMessage(DELREFLUSH);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void aChooseTip(int request, int respone, Intent data) {
        // -1 is RESULT_OK. A result without a user parcel means the whole room was picked, with
        // its id in "muc_all".
        if (request == 8568 && respone == -1) {
            USer uSer = null;
            try {
                uSer = data.getParcelableExtra(AdapterTipInfo.class.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uSer == null) {//所有人
                String muc = data.getStringExtra("muc_all");
                if (tipBeans == null) {
                    tipBeans = new ArrayList<>();
                }
                Nlog.show("aChooseTip:" + muc);
                // The display name and a space are appended to the input, and a bean pairing name
                // and id is kept for ekBarSendText.
                ekBar.getEtChat().append("全体成员 ");
                TipBean tipBean = new TipBean();
                tipBean.setId(muc);
                tipBean.setName("全体成员");
                tipBeans.add(tipBean);
            } else {
                if (tipBeans == null) {
                    tipBeans = new ArrayList<>();
                }
                ekBar.getEtChat().append(uSer.getUserName() + " ");
                TipBean tipBean = new TipBean();
                // The bean id is the user's getName() and its display name getUserName().
                tipBean.setId(uSer.getName());
                tipBean.setName(uSer.getUserName());
                tipBeans.add(tipBean);
            }
            Nlog.show("aChooseTip" + request + "---" + respone);
        }
    }

    public void sendFile(int request, int respone) {
        // Only the first picked file is sent. Its name is the text after the last "/", and its
        // size string is parsed into an int and passed as time.
        if (request == 8482 && respone == -1) {
            ArrayList<FileEntity> files = PickerManager.getInstance().files;
            if (files.size() == 0) {
                return;
            }
            String path = files.get(0).getPath();
            int i = path.lastIndexOf("/");
            String xname = path.substring(i + 1);
            int size = Integer.valueOf(files.get(0).getSize());
            String fileType = FileUtils.getFileType(path);
            // A video gets a thumbnail saved as an image, which may be null if none was made, plus
            // its duration; other files upload with the type FileUtils reports.
            if (fileType.equals("video")) {
                Bitmap videoThumbnail = VideoUtils.createVideoThumbnail(path, 3);
                String imagepath = null;
                if (videoThumbnail != null) {
                    imagepath = FileUtil.saveBitmap(null, videoThumbnail);
                }
                int localVideoDuration = VideoUtils.getLocalVideoDuration(path);
                upFileToServer(imagepath, "video", localVideoDuration, path, null);
            } else {
                upFileToServer(path, fileType, size, null, xname);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is reloaded on every resume, which also closes the screen if the user is no
        // longer in the room.
        reFreshRoom();
    }

    public void reFreshRoom() {
        // Posted to the main looper, so it may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InfoRoomUser infoRoomUser = Qapp.qapp.queryRoom(nameId);
                if (infoRoomUser != null) {
                    Nlog.show("用户id:" + infoRoomUser.getUserJids());
                    // A room with no member list is treated as dissolved and the screen is closed.
                    if (infoRoomUser.getUserJids() == null) {//解散群
                        BaseStack.newIntance().popActivity();
                        return;
                    }
                    // If this user's id is not in the list the screen is closed, but the labels
                    // below are still set.
                    if (!infoRoomUser.getUserJids().contains(USerUtils.getUserNameDomain())) {//被踢
                        BaseStack.newIntance().popActivity();
                    }
                    // Counts only members that USer.getQueryUser resolves. Example: "a,b,c" with
                    // two known users shows (2人).
                    String[] split = infoRoomUser.getUserJids().split(",");
                    int size = 0;
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null) {
                            USer uSer = USer.getQueryUser(split[i]);
                            if (uSer != null) {
                                size++;
                            }
                        }
                    }
                    countTv.setText(String.format("(%d人)", size));
                    nameTv.setText(infoRoomUser.getName());
                } else {
                    // For an unknown room the room id is shown as the title.
                    nameTv.setText(nameId);
                }
            }
        });
    }


    public void sendImageVideo(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 530 && resultCode == 529) {
            ArrayList<Material> imageList = data.getParcelableArrayListExtra("imageList");
            for (int i = 0; i < imageList.size(); i++) {//多个文件
                // Flag 0 items upload as images, others as videos, with vTime in milliseconds cut
                // to whole seconds, e.g. 15500 gives 15. A video passes the same path as image and
                // video path, and the upload reads the video path.
                if (imageList.get(i).getFlag() == 0) {
                    upFileToServer(imageList.get(i).getFilePath(), "image", 0, null, null);//图片文件
                } else {
                    int tim = imageList.get(i).getvTime() / 1000;
                    upFileToServer(imageList.get(i).getFilePath(), "video", tim, imageList.get(i).getFilePath(), null);//视频文件
                }
            }
        }
    }

    public void delrord(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 532 && resultCode == 26214) {
            // Clears only the visible rows; stored messages in allList remain for pull to refresh.
            msgList.clear();
            handler.sendEmptyMessage(26214);
        }
    }

    @Override
    public void run(DbMsgRoom xMsg) {
        // Closes the soft keyboard before showing the popup at the last press point.
        KeyboardUtils.closeSoftKeyboard(getWindow());
        new PopRoomItemChoose().show(point, this, xMsg);
    }

    public void setEditext(String value) {
        // null leaves the input unchanged; otherwise the cursor moves to the end of the new text.
        if (value == null) {
            return;
        }
        ekBar.getEtChat().setText(value);
        ekBar.getEtChat().setSelection(value.length());
    }

    /**
     * Handles the upload response. smallPath becomes the message URL; when it is null, a gif or
     * any image uses sourcePath instead. Any parse or send error is printed, and the placeholder
     * row is marked failed so it can be resent.
     */
    public void send(String msgId, Response response, String type, String msg,
                     String img, String video, int time) {
        if (response == null) {
            return;
        }
        try {
            // The body is read once here. Media rows are already shown as placeholders, so goMsg
            // only saves and sends the built message.
            String result = response.body().string();
            RxMessage rxMessage = JSONObject.parseObject(result, RxMessage.class);
            String netUrl = rxMessage.getData().getSmallPath();
            // The placeholder's msgId is passed in; rows are matched by message id in sendOk and
            // in the failure path below.
            DbMsgRoom dbMsgUser = ChatMsgSend.sendRoomTextAllMsg(msgId, toRoomId(), msg, type, img, netUrl, video, time);
            if (rxMessage.getData().getSmallPath() == null && rxMessage.getData().getSourcePath().endsWith(".gif")) {
                dbMsgUser.setUrl(rxMessage.getData().getSourcePath());//gif url消息
            }
            if (dbMsgUser.getMsgType().equals("image")) {
                if (rxMessage.getData().getSmallPath() == null) {
                    dbMsgUser.setUrl(rxMessage.getData().getSourcePath());
                }
            }
            dbMsgUser.setSourceUrl(rxMessage.getData().getSourcePath());
            dbMsgUser.setSourceUrlMd5(rxMessage.getData().getSourceMd5());
            goMsg(dbMsgUser);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs on the main thread, marks the row with this msgId failed, saves it and redraws
            // it; msgId here is the parameter, not the field.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = msgList.size() - 1; i >= 0; i--) {
                        if (msgId != null && msgId.equals(msgList.get(i).getMsgid())) {
                            msgList.get(i).setSendStatus(-1);
                            SQLiteUtils.addData(msgList.get(i));//添加数据
                            upPosition(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 发送文本消息
     */
    public void sendMsg(String msgId, String netUrl, String type, String msg,
                        String img, String video, int time) {
        // Used for typed text and mentions; msgId and netUrl are null for a new message.
        DbMsgRoom dbMsgUser = ChatMsgSend.sendRoomTextAllMsg(msgId, toRoomId(), msg, type, img, netUrl, video, time);
        goMsg(dbMsgUser);
    }


    /**
     * Pending mentions are dropped after each send and on destroy, so the next message starts with
     * none.
     */
    private void clearTipBean() {
        if (tipBeans != null) {
            tipBeans.clear();
            tipBeans = null;
        }
    }

    private void setDraft() {
        String value = getIntent().getStringExtra("draft");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ekBar.getEtChat().setText(value);
    }

    private void goMsg(DbMsgRoom dbMsgUser) {
        // Null is ignored. Each message is saved and sent; only text and tip are appended here,
        // because media rows were added as placeholders before upload.
        if (dbMsgUser == null) {
            return;
        }
        clearTipBean();
        SQLiteUtils.addData(dbMsgUser);//添加消息
        XConnServer.getXConnServer().sendRoomMsg(dbMsgUser);
        if (dbMsgUser.getMsgType().equals("text") || dbMsgUser.getMsgType().equals("tip")) {//文本消息
            addDbUserMsg(dbMsgUser);
        }
    }


    /**
     * Mentions picked for the message being typed; null means none, which makes ekBarSendText send
     * plain text.
     */
    List<TipBean> tipBeans;

    public void cameraImageVideo(int requestCode, int resultCode, @Nullable Intent data) {
        // Camera result: 101 is a photo, 102 a video with its preview image, whose duration is
        // read from the video file.
        if (requestCode == 531) {//相机录制
            if (resultCode == 101) {//拍照
                String pic_path = data.getStringExtra("pic_path");
                upFileToServer(pic_path, "image", 0, null, null);//图片文件
            } else if (resultCode == 102) {//视频文件
                String filepath = data.getStringExtra("video_path");
                String image = data.getStringExtra("pic_path");
                int localVideoDuration = VideoUtils.getLocalVideoDuration(filepath);
                upFileToServer(image, "video", localVideoDuration, filepath, null);
            }
        }
    }

    public String toRoomId() {
        return nameId;
    }

    /**
     * 失败重发
     */
    public void sendFailMsg(DbMsgRoom dbMsgUser) {
        // Resends a failed message: its row is removed, status reset to 0, then text and tip go
        // through goMsg again, which appends them at the bottom, while media is uploaded again
        // under its old msgId, which adds a new placeholder row. File messages reuse audiotime as
        // time and msg as the file name.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).equals(dbMsgUser)) {
                msgList.remove(dbMsgUser);
                int po = i;
                // po is copied because the lambda needs an effectively final index.
                handler.post(() -> msgAdapter.notifyItemRemoved(po));
                break;
            }
        }
        dbMsgUser.setSendStatus(0);//未发送完成
        if (dbMsgUser.getMsgType().equals("text") || dbMsgUser.getMsgType().equals("tip")) {//文本消息
            //文本消息特殊处理
            goMsg(dbMsgUser);
        } else if (dbMsgUser.getMsgType().equals("image")) {
            //图片文件
            upFileToServer(dbMsgUser.getLocalurl(), "image", 0, null, null, dbMsgUser.getMsgid());//上传图片
        } else if (dbMsgUser.getMsgType().equals("audio")) {
            //语音文件
            upFileToServer(dbMsgUser.getLocalurl(), "audio", dbMsgUser.getAudiotime(), null, null, dbMsgUser.getMsgid());
        } else if (dbMsgUser.getMsgType().equals("video")) {
            //视频文件
            upFileToServer(dbMsgUser.getLocalurl(), "video", dbMsgUser.getAudiotime(), dbMsgUser.getLocalVideo(), null, dbMsgUser.getMsgid());
        } else if (dbMsgUser.getMsgType().equals("file")) {
            //其他文件
            upFileToServer(dbMsgUser.getLocalurl(), "file", dbMsgUser.getAudiotime(), null, dbMsgUser.getMsg(), dbMsgUser.getMsgid());
        }
    }

    public void addDbUserMsg(DbMsgRoom dbMsgUser) {
        Nlog.show("正在添加数据" + dbMsgUser);
        // Appends a row, then redraws only it and scrolls to the bottom through the handler.
        msgList.add(dbMsgUser);//添加数据
        upPosition(msgList.size() - 1);//消息
    }

    /**
     * Set to the system time at the first upload and kept after that.
     */
    long upTime = 0;

    /**
     * 上传文件到服务器
     *
     * @param videoPath 视频路径
     */
    public void upFileToServer(String imgPath, String type, int time, String videoPath, String filename) {
        upFileToServer(imgPath, type, time, videoPath, filename, null);
    }

    /**
     * Adds a ready placeholder row, reusing msgId on resend, then uploads the video file for video
     * and imgPath for every other type. OkHttp calls back on its own thread: failure marks the
     * placeholder -1 and saves it on the main thread, and a response goes to send() with the type
     * and paths.
     */
    public void upFileToServer(String imgPath, String type, int time, String videoPath, String filename, String msgId) {
        if (upTime == 0) {
            upTime = UtilsTime.getSystemTime();
        }
        DbMsgRoom dbMsgUser = USerMsgManager.sendRoomMsgReady(toRoomId(), imgPath, time, type, videoPath, filename, msgId);//发送图片状态
        addDbUserMsg(dbMsgUser);
        File file;
        if (type.equals("video")) {//处理路径
            file = new File(videoPath);
        } else {
            file = new File(imgPath);
        }
        FileXClientHttp.upFile(file, XnetContants.uploadFile, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = msgList.size() - 1; i >= 0; i--) {
                            // The row is found by equals, since its index may have moved during
                            // the upload.
                            if (msgList.get(i).equals(dbMsgUser)) {
                                msgList.get(i).setSendStatus(-1);
                                SQLiteUtils.addData(msgList.get(i));//添加数据
                                upPosition(i);
                                break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (type.equals("image")) {//图片文件信息
                    send(dbMsgUser.getMsgid(), response, "image", null, imgPath, null, time);
                } else if (type.equals("video")) {//视频文件信息
                    send(dbMsgUser.getMsgid(), response, "video", null, imgPath, videoPath, time);
                } else if (type.equals("file")) {//其他文件
                    // For "file", the type is read again from the file name, and a video gets its
                    // duration from videoPath.
                    String fileType = FileUtils.getFileType(filename);
                    if (fileType.equals("video")) {
                        int localVideoDuration = VideoUtils.getLocalVideoDuration(videoPath);
                        send(dbMsgUser.getMsgid(), response, fileType, filename, imgPath, null, localVideoDuration);
                    } else {
                        send(dbMsgUser.getMsgid(), response, fileType, filename, imgPath, null, time);
                    }
                } else if (type.equals("audio")) {//音频文件
                    send(dbMsgUser.getMsgid(), response, "audio", null, imgPath, null, time);
                }
            }
        });
    }

}
