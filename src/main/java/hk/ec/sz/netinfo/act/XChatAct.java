/*
 * Runs a one-to-one chat screen for a single contact, taken from the intent and then re-read by
 * name. Stored messages load on a background thread into allList, which is paged from its tail
 * into msgList, the list the adapters draw. Incoming, recalled, deleted and acknowledged messages
 * arrive through a broadcast receiver and edit msgList in place. Text goes straight to goMsg,
 * which stores it and sends it over the chat connection. Media and files first appear as pending
 * rows, are uploaded over HTTP, and are then sent by send with the server URLs; view updates go
 * through handler messages, and leaving the screen broadcasts the last message and any draft.
 */
package hk.ec.sz.netinfo.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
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

import com.alibaba.fastjson.JSONObject;
import com.chs.filepicker.filepicker.PickerManager;
import com.chs.filepicker.filepicker.model.FileEntity;
import com.cjt2325.cameralibrary.util.FileUtil;

import hk.ec.chat.AdapterUSerMsg;
import hk.ec.chat.manager.USerMsgManager;
import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.common.chatport.ChatRun;
import hk.ec.common.click.ClickCatFriend;
import hk.ec.common.popchoose.MsgPopItemClick;
import hk.ec.common.popchoose.PopItemChoose;
import hk.ec.gif.GifClick;
import hk.ec.media.emoij.SimpleCommonUtils;
import hk.ec.media.emoij.fileter.EmojiBean;
import hk.ec.media.emoij.image.Material;
import hk.ec.media.emoij.utils.EmoijUtils;
import hk.ec.media.emoij.widget.SimpleAppsGridView;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.module.xchatact.XchatInx;
import hk.ec.net.FileXClientHttp;
import hk.ec.net.XnetContants;
import hk.ec.net.bean.RxMessage;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.adapter.MsgAdapter;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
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

public class XChatAct extends BaseActvity implements ChatRun<DbMsgUser> {
    /**
     * Emoticon keyboard with the input field, send and voice buttons. It is also the bar that
     * shows or hides the multi-select actions.
     */
    XhsEmoticonsKeyBoard ekBar;
    TextView nameTv;
    TextView tvOrg;
    XChatReceiVer xChatReceiVer;
    RecyclerView msgRecyclerView;
    /**
     * Stored messages not yet shown. Paging always removes from its end, so its tail becomes the
     * bottom of msgList.
     */
    List<DbMsgUser> allList = new ArrayList<DbMsgUser>();
    /**
     * Rows on screen, shared by both adapters. Created in initAdapter, so anything reading it must
     * run after that call.
     */
    List<DbMsgUser> msgList;
    private AdapterUSerMsg msgAdapter;
    /** The rows with checkboxes while several messages are picked (多选). */
    private MsgAdapter chooseAdapter;
    /**
     * Raw screen coordinates of the latest touch-down, used to place the message pop-up in run.
     */
    private Point point = new Point();
    SwipeRefreshLayout swipeData;
    /**
     * Message handed in through the intent under the full class name. goMsg stores it and sends it
     * once the history has loaded.
     */
    DbMsgUser fromDbMsg;
    /**
     * Target message id handed in under the simple class name. When it is set, loading goes down
     * to that message instead of the newest page.
     */
    String msgId;
    /* 刷新消息列表 */
    private final int REFLUSH = 545;
    /**
     * Scrolls to the bottom without rebinding rows, used when the keyboard function panel opens or
     * closes.
     */
    private final int REFLUSHSCOOL = 801;
    /* 刷新消息列表 */
    private final int DELREFLUSH = 548;
    /**
     * Rebinds the single row whose index is in arg1, then scrolls to the bottom.
     */
    private final int NOTIFYPOSITON = 547;

    private final int SCROLLTOPOSTION = 18;

    /**
     * Created on the main thread, so this handler runs every view update there. Methods such as
     * upPosition and sendScroollTop can therefore be called from receiver or network callbacks.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scrolls 500 ms after the refresh to the position in arg1, or to the top (the batch
                // just prepended) when it is negative.
                case SCROLLTOPOSTION:
                    msgAdapter.notifyDataSetChanged();
                    int po = Math.max(msg.arg1, 0);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msgRecyclerView.scrollToPosition(po);
                        }
                    }, 500);

                    break;
                // Full rebind after adding or removing messages, keeping the newest message in
                // view.
                case REFLUSH:
                    msgAdapter.notifyDataSetChanged();
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                case REFLUSHSCOOL:
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                // Leaves multi-select mode: puts back the normal adapter in place of
                // chooseAdapter, and showMulChoose(-1) hides the selection bar.
                case DELREFLUSH:
                    msgRecyclerView.setAdapter(msgAdapter);
                    msgAdapter.notifyDataSetChanged();
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    ekBar.showMulChoose(-1);
                    break;
                case NOTIFYPOSITON:
                    msgAdapter.notifyItemChanged(msg.arg1);
                    msgRecyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                // Plain full rebind, sent after both lists are cleared in delChatMsg.
                case 0x6666:
                    msgAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records where each touch begins before the normal dispatch runs, so point already holds the
     * touch location when a long press opens the pop-up.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            point.x = (int) ev.getRawX();
            point.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Contact of this conversation. Its name is the key for loading history and for filtering
     * every broadcast.
     */
    private USer uSer;

    /**
     * Must run before registserRxmsg and the loading thread, since both use msgList and
     * msgAdapter.
     */
    @SuppressLint("WrongConstant")
    public void initAdapter() {
        msgList = new ArrayList<DbMsgUser>();
        msgRecyclerView = (RecyclerView) findViewById(R.id.chatlistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgAdapter = new AdapterUSerMsg(msgList, this, this);
        msgAdapter.setFromIcon(uSer.getUserIcon());
        msgRecyclerView.setAdapter(msgAdapter);
        msgRecyclerView.setItemViewCacheSize(300);
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ekBar.hideKeyBoard();
                return false;
            }
        });

        swipeData = (SwipeRefreshLayout) findViewById(R.id.swipeData);
        // Pulling down loads the next older page and scrolls to row 0, where that page now starts.
        // The spinner is stopped even when nothing was left to load.
        swipeData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (msglistLoadData()) {
                    sendScroollTop(-1);
                }
                swipeData.setRefreshing(false);
            }
        });
    }

    /**
     * Any voice recording in progress is cancelled before the conversation summary is broadcast.
     */
    @Override
    protected void onStop() {
        if (ekBar != null) {
            ekBar.getBtnVoice().canCelVoice();
        }
        notifyMsg();
        super.onStop();
    }

    /**
     * 保存或者草稿消息
     */
    public void notifyMsg() {
        // The summary is based on clone() of the last row rather than the row itself. When the
        // list is empty or cloning fails, it falls back to a blank text message from this contact
        // stamped with the current time.
        DbMsgUser dbMsgUser;
        if (msgList.size() > 0) {
            DbMsgUser dbMsgUser1 = msgList.get(msgList.size() - 1);
            try {
                dbMsgUser = dbMsgUser1.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                dbMsgUser = new DbMsgUser();
                dbMsgUser.setMsg(null);
                dbMsgUser.setMsgFrom(uSer.getName());
                dbMsgUser.setMsgType("text");
                dbMsgUser.setTime(UtilsTime.getSystemTime());
            }
        } else {
            dbMsgUser = new DbMsgUser();
            dbMsgUser.setMsg(null);
            dbMsgUser.setMsgFrom(uSer.getName());
            dbMsgUser.setMsgType("text");
            dbMsgUser.setTime(UtilsTime.getSystemTime());
        }

        // The uid field carries the trimmed draft text, or the literal "draft" when the editor is
        // blank. For example, "  hi " becomes "hi".
        if (!TextUtils.isEmpty(ekBar.getEtChat().getText().toString().trim())) {
            dbMsgUser.setUid(ekBar.getEtChat().getText().toString().trim());
        } else {
            dbMsgUser.setUid("draft");
        }
        // Type 1 is set on every summary broadcast, draft or not.
        dbMsgUser.setType(1);
        MsgFragment.sendBroad("msgfragment.conserver.chat", dbMsgUser);
    }


    /**
     * Pre-fills the editor from the "draft" extra. A missing or empty extra leaves the editor
     * unchanged.
     */
    private void setDraft() {
        String draftStr = getIntent().getStringExtra("draft");
        if (!TextUtils.isEmpty(draftStr)) {

            ekBar.getEtChat().setText(draftStr);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTouchEvent = false;
        setContentView(R.layout.xchat2_layout);
        // The parcel only supplies the name. The user object shown here is the one returned by
        // USer.getQueryUser for that name.
        uSer = getIntent().getParcelableExtra("userinfo");
        msgId = getIntent().getStringExtra(XChatAct.class.getSimpleName());
        uSer = USer.getQueryUser(uSer.getName());

        tvOrg = (TextView) findViewById(R.id.nameOrg);
        tvOrg.setVisibility(View.VISIBLE);
        tvOrg.setText(uSer.getOrgAndpstName());
        fromDbMsg = getIntent().getParcelableExtra(XChatAct.class.getName());
        findViewById(R.id.catfreiend).setOnClickListener(new ClickCatFriend(this, uSer));
        nameTv = (TextView) findViewById(R.id.nameTv);
        nameTv.setText(uSer.getUserName());
        // The adapter goes first, the keyboard second and the receiver third. The receiver's
        // callbacks use msgList, ekBar and msgAdapter.
        initAdapter();
        initEkBar();
        registserRxmsg();
        // The query runs off the main thread; the lists are filled on the main thread. goMsg sends a message passed in through the intent
        // first; null is a no-op. With a target msgId, loading goes down to that message;
        // otherwise only the newest batch is loaded.
        new Thread() {
            @Override
            public void run() {
                List<DbMsgUser> stored = SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", uSer.getName());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        allList = stored;

                        goMsg(fromDbMsg);
                        if (allList != null && allList.size() != 0) {

                            if (msgId != null) {
                                loadMsgId();
                            } else {
                                msglistLoadData();
                                handler.sendEmptyMessage(REFLUSH);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private void loadMsgId() {
        loadMsgIdToPositon(msgId);
    }

    /**
     * Sends arg1 as the target row. A negative value means row 0.
     */
    public void sendScroollTop(int po) {
        Message message = new Message();
        message.arg1 = po;
        message.what = SCROLLTOPOSTION;
        handler.sendMessage(message);
    }

    /**
     * First looks for the id among rows already shown and scrolls there if it finds it. Otherwise
     * it moves messages one by one from the end of allList to the front of msgList, up to and
     * including the target, and scrolls to row 0. For example, with m1..m50 stored and target m20,
     * msgList becomes m20..m50 and allList keeps m1..m19. If the id is never found, every stored
     * message is moved.
     */
    public void loadMsgIdToPositon(String xmd) {
        boolean is = false;
        int po = 0;

        // Rows without an id are skipped, so a null id never matches.
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).getMsgid() != null)
                if (msgList.get(i).getMsgid().equals(xmd)) {
                    is = true;
                    po = i;
                    break;
                }
        }

        if (is) {
            sendScroollTop(po);
            return;
        }

        int size = allList.size() - 1;
        for (int i = size; i >= 0; i--) {
            DbMsgUser remove = allList.remove(i);

            if (remove.getMsgid() != null)
                if (remove.getMsgid().equals(xmd)) {
                    msgList.add(0, remove);
                    break;
                }

            msgList.add(0, remove);
        }
        sendScroollTop(-1);

    }

    /**
     * Page size for msglistLoadData.
     */
    int loadMsgList = 30;

    /**
     * Moves up to 30 messages from the end of allList to the front of msgList, keeping their
     * order. It returns false only when allList is already empty. For example, 45 stored messages
     * give pages of 30 and then 15, and the third call returns false.
     */
    public boolean msglistLoadData() {
        if (allList.size() == 0) return false;
        int max = allList.size();
        if (allList.size() < loadMsgList) {
            for (int i = 0; i < max; i++) {
                int size = allList.size();
                if (size <= 0) return true;
                DbMsgUser remove = allList.remove(size - 1);
                msgList.add(0, remove);
            }
            return true;
        }
        // At least 30 remain here, so each remove has an element to take.
        for (int i = 0; i < loadMsgList; i++) {
            DbMsgUser remove = allList.remove(allList.size() - 1);
            msgList.add(0, remove);
        }

        return true;
    }


    /**
     * 注册聊天消息广播接收器
     */
    public void registserRxmsg() {
        // Each callback acts only when the message's msgFrom equals this contact's name. Events
        // for other conversations are ignored.
        xChatReceiVer = new XChatReceiVer(new XchatInx() {
            @Override
            public void getMsg(DbMsgUser rxMsg) {
                if (rxMsg.getMsgFrom().equals(uSer.getName())) {
                    msgList.add(rxMsg);
                    upPosition(msgList.size() - 1);
                }
            }

            @Override
            public void mulchoose() {
                // Multi-select swaps in a checkbox adapter over the same msgList, and
                // showMulChoose(0) shows the action bar. DELREFLUSH later restores msgAdapter.
                chooseAdapter = new MsgAdapter(msgList, XChatAct.this);
                chooseAdapter.setFromIcon(uSer.getUserIcon());
                chooseAdapter.setChatRun(XChatAct.this);
                chooseAdapter.setOpenCheckBox(true);
                msgRecyclerView.setAdapter(chooseAdapter);
                ekBar.showMulChoose(0);
            }

            @Override
            public void delMsg(DbMsgUser rxMsg) {
                Nlog.show("正在删除");
                // Removal relies on DbMsgUser.equals, not on the message id.
                if (rxMsg.getMsgFrom().equals(uSer.getName())) {
                    msgList.remove(rxMsg);
                    handler.sendEmptyMessage(REFLUSH);
                }
            }

            /**
             * 撤回消息
             * @param dbMsgUser
             */
            @Override
            public void recallMsg(DbMsgUser dbMsgUser) {
                // Matches by message id. Media tied to the message is handed to recallMedia, and
                // the row becomes a "recall" row. Type 1 uses the fixed recall1 text, and any
                // other type uses the recall text the broadcast carries.
                if (dbMsgUser.getMsgFrom().equals(uSer.getName())) {
                    for (int i = 0; i < msgList.size(); i++) {
                        DbMsgUser userMsg = msgList.get(i);
                        if (dbMsgUser.getMsgid().equals(userMsg.getMsgid())) {
                            USerMsgManager.recallMedia(userMsg.getMsgType(), userMsg.getMsgid(), userMsg.getMsgFrom());
                            userMsg.setMsgType("recall");
                            if (dbMsgUser.getType() == 1) {
                                userMsg.setMsgRecall(getResources().getString(R.string.recall1));
                            } else {
                                userMsg.setMsgRecall(dbMsgUser.getMsgRecall());
                            }
                            upPosition(i);
                            return;
                        }
                    }
                }
            }


            // Searches from the newest row backwards for the acknowledged id and marks that row
            // sent (status 1). Rows with no id are skipped.
            public void sendOk(DbMsgUser dbMsgUser) {

                if (uSer.getName().equals(dbMsgUser.getMsgFrom())) {
                    Nlog.show("发送成功:" + dbMsgUser.toString());
                    for (int i = msgList.size() - 1; i > -1; i--) {
                        if (msgList.get(i) != null && msgList.get(i).getMsgid() != null) {
                            if (msgList.get(i).getMsgid().equals(dbMsgUser.getMsgid())) {
                                msgList.get(i).setSendStatus(1);
                                upPosition(i);
                                break;
                            }
                        }
                    }
                }
            }

            // Matches by equals from the newest row backwards, and marks only that row failed
            // (status -1).
            public void sendfail(DbMsgUser dbMsgUser) {
                if (!uSer.getName().equals(dbMsgUser.getMsgFrom())) return;
                for (int i = msgList.size() - 1; i > -1; i--) {
                    if (msgList.get(i).equals(dbMsgUser)) {
                        msgList.get(i).setSendStatus(-1);
                        upPosition(i);
                        break;
                    }
                }
            }

            /**
             * 一键通话
             */
            public void callVoice(DbMsgUser dbMsgUser) {
                // A call record for this contact is appended as a new row.
                if (!uSer.getName().equals(dbMsgUser.getMsgFrom())) return;
                msgList.add(dbMsgUser);
                upPosition(msgList.size() - 1);
            }
        });

        // Registered here and unregistered in onDestroy, so it stays active while the screen is in
        // the background.
        registerReceiver(xChatReceiVer, XChatReceiVer.getFilter());
    }

    /**
     * Posts the row index to the handler, so callers on any thread can request a row refresh.
     */
    public void upPosition(int po) {
        Message message1 = new Message();
        message1.what = NOTIFYPOSITON;
        message1.arg1 = po;
        handler.sendMessage(message1);
    }

    /**
     * Appends to the bottom of the list and refreshes that last row.
     */
    public void addDbUserMsg(DbMsgUser dbMsgUser) {
        msgList.add(dbMsgUser);
        upPosition(msgList.size() - 1);
    }

    /**
     * True only for image, audio, video and file. A null type is false.
     */
    private boolean isFile(String msgType) {

        if (msgType == null) return false;
        if (msgType.equals("image")) return true;
        if (msgType.equals("audio")) return true;
        if (msgType.equals("video")) return true;
        if (msgType.equals("file")) return true;
        return false;
    }

    /**
     * Unregisters the receiver and empties both lists before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (xChatReceiVer != null)
            unregisterReceiver(xChatReceiVer);
        if (allList != null)
            allList.clear();
        if (msgList != null)
            msgList.clear();
        super.onDestroy();
    }

    private void initEkBar() {
        ekBar = (XhsEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        // Whenever the function panel opens or closes, the list re-scrolls so the last message
        // stays visible as the available height changes.
        ekBar.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int height) {
                handler.sendEmptyMessage(REFLUSHSCOOL);
            }

            @Override
            public void OnFuncClose() {
                handler.sendEmptyMessage(REFLUSHSCOOL);
            }
        });

        ekBar.setMulCHoose(new XhsEmoticonsKeyBoard.MulCHoose() {
            @Override
            public void backKey() {
                // The back key sends the typed text only when the "backmsg" flag is set in the
                // "messagestatus" preferences.
                if (SharedPreferencesUtil.getBooleanSharedPreferences(BaseStack.newIntance().currentActivity(), "messagestatus", "backmsg")) {
                    ekBarSendText();
                }
            }

            @Override
            public void delmsg() {
                // Deletes each checked message through MsgPopItemClick. The loop walks a copy of
                // the checked list, so it does not depend on that list staying unchanged while
                // each delMsg runs. Afterwards DELREFLUSH leaves multi-select mode.
                for (DbMsgUser msg : new ArrayList<>(chooseAdapter.getChooseCheck())) {
                    new MsgPopItemClick(msg, null, XChatAct.this).delMsg(msg);
                }
                handler.sendEmptyMessage(DELREFLUSH);
            }

            @Override
            public void forward() {
                // Forwarding opens the contact chooser only when at least one message is checked.
                if (!chooseAdapter.getChooseCheck().isEmpty()) {
                    ActJump.chooseUser(XChatAct.this, chooseAdapter.getChooseCheck().toArray(new DbMsgUser[0]));
                }
            }

            @Override
            public void aforhold() {

            }
        });

        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.setAdapter(SimpleCommonUtils.getCommonAdapter(XChatAct.this, emoticonClickListener, new GifClick()), true);

        // A finished voice recording is uploaded as "audio", with its length in seconds in the
        // time slot.
        ekBar.getBtnVoice().setAudioFinishRecorderListener(new ChatRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(int seconds, String filePath) {
                upFileToServer(filePath, "audio", seconds, null, null);
            }
        });

        ekBar.getBtnSend().setOnClickListener(v -> {
            ekBarSendText();
        });

        ekBar.addFuncView(new SimpleAppsGridView(this, false));
        setDraft();
    }


    /**
     * Any non-empty text is sent, including text that is only spaces, since isEmpty does not trim.
     * The editor is cleared in every case.
     */
    private void ekBarSendText() {
        String val = ekBar.getEtChat().getText().toString();

        // The text travels in the filename parameter of sendMsg. The msgId and URL are null.
        if (!TextUtils.isEmpty(val))
            sendMsg(null, null, "text", val, null, null, 0);
        ekBar.getEtChat().setText("");
    }


    /**
     * Handles taps on the emoticon grid: the delete key removes backwards in the editor, and any
     * other key inserts at the cursor.
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

            if (isDelBtn) {
                SimpleCommonUtils.delClick(ekBar.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                String content = null;
                EmoticonEntity emoticonEntity = null;
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                    emoticonEntity = (EmoticonEntity) o;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // content only decides whether to insert anything. The inserted span is built from
                // emoticonEntity.
                int index = ekBar.getEtChat().getSelectionStart();
                SpannableString spannableString = EmoijUtils.getExpressSpannableString1(XChatAct.this, (EmoticonEntity) emoticonEntity);
                Editable editable = ekBar.getEtChat().getText();
                editable.insert(index, spannableString);
            }
        }
    };

    /**
     * Start time of the upload in progress. It is set only when it is 0 and is reset to 0 when a
     * server response arrives.
     */
    long upTime = 0;

    /**
     * Every result is passed to all four handlers in turn. Each one acts only on its own request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        sendImageVideo(requestCode, resultCode, data);
        delChatMsg(requestCode, resultCode, data);
        sendFile(requestCode, resultCode);
        cameraImageVideo(requestCode, resultCode, data);
        // Request 666 returning OK leaves multi-select mode through DELREFLUSH.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            handler.sendEmptyMessage(DELREFLUSH);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送图片或者视频
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public void sendImageVideo(int requestCode, int resultCode, Intent data) {
        // Request 530 with result 529 carries picked media. Flag 0 marks an image, and anything
        // else is a video. The video length arrives in milliseconds and is sent in seconds, so
        // 12500 becomes 12.
        if (requestCode == 530 && resultCode == 529) {
            ArrayList<Material> imageList = data.getParcelableArrayListExtra("imageList");
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getFlag() == 0) {
                    upFileToServer(imageList.get(i).getFilePath(), "image", 0, null, null);
                } else {
                    int tim = imageList.get(i).getvTime() / 1000;
                    upFileToServer(imageList.get(i).getFilePath(), "video", tim, imageList.get(i).getFilePath(), null);
                }
            }
        }
    }

    /**
     * A fresh send with no existing message id.
     */
    public void upFileToServer(String path, String type, int time, String videoPath, String sourceName) {
        upFileToServer(path, type, time, videoPath, sourceName, null);
    }

    /**
     * Adds a pending row at once, then uploads the file. The outcome is reported by callbacks
     * running off the main thread: the response goes to send, and a network failure marks the row
     * failed. Passing msgId lets a resend reuse the id of the failed message.
     */
    public void upFileToServer(String path, String type, int time, String videoPath, String sourceName, String msgId) {
        if (upTime == 0) {
            upTime = UtilsTime.getSystemTime();
        }

        // The pending message is built before the upload starts, so it appears in the list while
        // the upload runs.
        DbMsgUser dbMsgUser = USerMsgManager.sendMsgReady(uSer.getName(), path, time, type, videoPath, sourceName, msgId);
        addDbUserMsg(dbMsgUser);
        File file;
        // For video, path is the thumbnail and videoPath is the file that gets uploaded. Every
        // other type uploads path.
        if (type.equals("video")) {
            file = new File(videoPath);
        } else {
            file = new File(path);
        }
        String msgid = dbMsgUser.getMsgid();
        FileXClientHttp.upFile(file, XnetContants.uploadFile, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On failure the row with this upload's id is marked -1 and saved, so it can be
                // resent later.
                for (int i = msgList.size() - 1; i > -1; i--) {
                    if (msgList.get(i).getMsgid().equals(msgid)) {
                        msgList.get(i).setSendStatus(-1);
                        SQLiteUtils.addData(msgList.get(i));
                        upPosition(i);
                        break;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                upTime = 0;
                // Each upload type maps to one send call. For "file", the type sent is the one
                // FileUtils derives from sourceName, and a video file gets its duration read from
                // videoPath. Any other type sends nothing.
                if (type.equals("image")) {
                    send(msgid, response, "image", null, path, null, time);
                } else if (type.equals("video")) {
                    send(msgid, response, "video", null, path, videoPath, time);
                } else if (type.equals("file")) {
                    String filetype = FileUtils.getFileType(sourceName);
                    if (filetype.equals("video")) {
                        int localVideoDuration = VideoUtils.getLocalVideoDuration(videoPath);
                        send(msgid, response, filetype, sourceName, path, null, localVideoDuration);
                    } else {
                        send(msgid, response, filetype, sourceName, path, null, time);
                    }

                } else if (type.equals("audio")) {
                    send(msgid, response, "audio", null, path, null, time);
                }

            }
        });
    }

    /**
     * Request 532 returning OK empties the whole conversation on screen and in memory.
     */
    public void delChatMsg(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 532 && resultCode == RESULT_OK) {
            allList.clear();
            msgList.clear();
            handler.sendEmptyMessage(0x6666);
        }
    }


    /**
     * Called for a long-pressed message. It closes the soft keyboard and opens the message menu at
     * the last touch-down point.
     */
    @Override
    public void run(DbMsgUser xMsg) {
        KeyboardUtils.closeSoftKeyboard(getWindow());
        new PopItemChoose().show(point, this, xMsg);
    }

    /**
     * The upload response body is parsed into RxMessage, and the small path becomes the message
     * URL. A null response does nothing. Any parse or field error is printed, and the message is
     * then marked failed instead of sent.
     */
    public void send(String msgId, Response response, String msgType, String filename, String img, String localVideo, int voiceTime) {
        DbMsgUser dbMsgUser;
        if (response != null) {
            try {
                String body = response.body().string();
                Nlog.show("上传信息:" + body);
                RxMessage rxMessage = JSONObject.parseObject(body, RxMessage.class);
                String netUrl = rxMessage.getData().getSmallPath();
                dbMsgUser = ChatMsgSend.sendTextAllMsg(msgId, uSer.getName(), filename, msgType, img, netUrl, localVideo, voiceTime);
                // With no small path, a source path ending in ".gif" becomes the display URL.
                // Image messages fall back to the source path the same way.
                if (rxMessage.getData().getSmallPath() == null && rxMessage.getData().getSourcePath().endsWith(".gif")) {
                    dbMsgUser.setUrl(rxMessage.getData().getSourcePath());
                }
                if (dbMsgUser.getMsgType().equals("image") && rxMessage.getData().getSmallPath() == null) {
                    dbMsgUser.setUrl(rxMessage.getData().getSourcePath());
                }
                dbMsgUser.setSourceUrl(rxMessage.getData().getSourcePath());
                dbMsgUser.setSourceUrlMd5(rxMessage.getData().getSourceMd5());
                // Media rows are already in msgList from upFileToServer, so goMsg only stores and
                // sends this message.
                goMsg(dbMsgUser);
            } catch (Exception e) {
                e.printStackTrace();
                // Only the row whose id matches is marked failed and saved. A null msgId matches
                // nothing.
                for (int i = msgList.size() - 1; i > -1; i--) {
                    if (msgId != null && msgId.equals(msgList.get(i).getMsgid())) {
                        msgList.get(i).setSendStatus(-1);
                        SQLiteUtils.addData(msgList.get(i));
                        upPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a message with the given fields and hands it to goMsg. A text message is appended
     * there.
     */
    public void sendMsg(String msgId, String netUrl, String msgType, String filename, String img, String localVideo, int voiceTime) {
        DbMsgUser dbMsgUser = ChatMsgSend.sendTextAllMsg(msgId, uSer.getName(), filename, msgType, img, netUrl, localVideo, voiceTime);
        goMsg(dbMsgUser);

    }

    /**
     * Replaces the editor text and puts the cursor at its end. A null string is ignored.
     */
    public void setEditext(String etStr) {
        if (etStr == null) return;
        ekBar.getEtChat().setText(etStr);
        ekBar.getEtChat().setSelection(etStr.length());
    }


    /**
     * A null message is a no-op. Only text rows are appended here, because media rows are added
     * before their upload. Every message is saved to SQLite and then sent over the chat
     * connection.
     */
    private void goMsg(DbMsgUser dbMsgUser) {
        if (dbMsgUser == null) return;
        if (dbMsgUser.getMsgType().equals("text"))
            addDbUserMsg(dbMsgUser);
        SQLiteUtils.addData(dbMsgUser);
        XConnServer.getXConnServer().sendChatMsg(dbMsgUser);
    }


    /**
     * 添加消息文件
     *
     * @param requestCode
     * @param resultCode
     */
    public void sendFile(int requestCode, int resultCode) {
        // Only the first picked file is sent. Integer.valueOf throws if the size
        // is not an int string, and the size is passed in the time slot.
        if (requestCode == 8482 && resultCode == RESULT_OK) {
            ArrayList<FileEntity> files = PickerManager.getInstance().files;
            if (files.size() == 0) return;
            String path = files.get(0).getPath();
            // The display name is the part after the last "/", so "/sdcard/docs/report.pdf" gives
            // "report.pdf".
            int i1 = path.lastIndexOf("/");
            String xname = path.substring(i1 + 1);
            int size = Integer.valueOf(files.get(0).getSize());
            String fileType = FileUtils.getFileType(path);
            // A picked video is sent as "video", with a saved thumbnail as path and its duration
            // as time. If no thumbnail is made, path is null.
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

    /**
     * 发送视频或者拍照
     *
     * @param requestCode
     * @param resultCode
     */
    public void cameraImageVideo(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 531: result 101 is a photo in "pic_path", and result 102 is a video in
        // "video_path" with its thumbnail in "pic_path". Any other result is ignored.
        if (requestCode == 531) {
            if (resultCode == 101) {
                String pic_path = data.getStringExtra("pic_path");
                upFileToServer(pic_path, "image", 0, null, null);
            } else if (resultCode == 102) {
                String filepath = data.getStringExtra("video_path");
                String image = data.getStringExtra("pic_path");
                int localVideoDuration = VideoUtils.getLocalVideoDuration(filepath);
                upFileToServer(image, "video", localVideoDuration, filepath, null);
            }
        }
    }

    /**
     * Returns the contact's SIP number.
     */
    public String toName() {
        return uSer.getSipNo();
    }

    public USer toUser() {
        return uSer;
    }

    /**
     * 发送失败后的重发消息
     *
     * @param dbMsgUser
     */

    public void sendFailMsg(DbMsgUser dbMsgUser) {
        // Removes the failed row, matched by equals and searched from the newest row backwards,
        // then re-sends it by type. Text goes through goMsg and is appended at the bottom. Media
        // and files upload again with the same message id, so the new pending row keeps that id.
        Nlog.show("正在重新发送" + dbMsgUser.toString());
        for (int i = msgList.size() - 1; i > -1; i--) {
            if (msgList.get(i).equals(dbMsgUser)) {
                msgList.remove(dbMsgUser);
                int po = i;
                handler.post(() -> msgAdapter.notifyItemRemoved(po));
                break;
            }
        }
        // A type other than these five is removed from the list but not sent again.
        if (dbMsgUser.getMsgType().equals("text")) {
            goMsg(dbMsgUser);
        } else if (dbMsgUser.getMsgType().equals("image")) {
            upFileToServer(dbMsgUser.getLocalurl(), "image", 0, null, null, dbMsgUser.getMsgid());
        } else if (dbMsgUser.getMsgType().equals("audio")) {
            upFileToServer(dbMsgUser.getLocalurl(), "audio", dbMsgUser.getVoicetime(), null, null, dbMsgUser.getMsgid());
        } else if (dbMsgUser.getMsgType().equals("video")) {
            upFileToServer(dbMsgUser.getLocalurl(), "video", dbMsgUser.getVoicetime(), dbMsgUser.getLocalVideo(), null, dbMsgUser.getMsgid());
        } else if (dbMsgUser.getMsgType().equals("file")) {
            upFileToServer(dbMsgUser.getLocalurl(), "file", dbMsgUser.getVoicetime(), null, dbMsgUser.getMsg(), dbMsgUser.getMsgid());
        }

    }

}
