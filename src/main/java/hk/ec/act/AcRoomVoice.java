/*
 * Lets the user pick members of a room for a voice call. onCreate builds the list and starts
 * loadUser on a single-thread pool. loadUser marks each member's check status off the main thread,
 * then appends the members to uSers on the UI thread, where message 0 refreshes the adapter.
 * Adapter callbacks send message 2, which recounts status-1 users to relabel and recolour the
 * confirm button. Confirming opens a bottom popup whose confirm action either adds the users to
 * the room's existing conference or starts a new room call, depending on the RUser's comeFrom
 * value.
 */
package hk.ec.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import hk.ec.act.adapter.AdapterRoomVoiceMedia;
import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.video.CallUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.SerachFragment;
import hk.jalvovia.media.VoiceImp;

import java.util.ArrayList;
import java.util.List;

public class AcRoomVoice extends BaseActvity {


    ListView listview;
    AdapterRoomVoiceMedia adapterRoomVoice;
    Button sureBtn;
    /**
     * Full member list of the room. It is the list object given to the adapter in onCreate, and an
     * empty search hands it back through setList after a filter has swapped in a narrower list.
     */
    List<USer> uSers = new ArrayList<>();
    /**
     * RUser read from the intent extra keyed by this class's simple name; it supplies the room id,
     * the names to pre-mark as fixed, and the comeFrom mode checked on confirm.
     */
    RUser roomid;

    @Override
    protected void onDestroy() {
        // Empties the member list, the same object handed to the adapter in onCreate, before the
        // base class tears down.
        if (uSers != null) {
            uSers.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acroom_voice);
        SerachFragment serachfragment = findViewById(R.id.serchfragment);
        serachfragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {
                // An empty query puts the full list back into the adapter instead of filtering,
                // and message 0 redraws it.
                if (TextUtils.isEmpty(word)) {
                    adapterRoomVoice.setList(uSers);
                    baseHandle.sendEmptyMessage(0);
                    return;
                }
                searChWord(word);
            }
        });

        roomid = getIntent().getParcelableExtra(AcRoomVoice.class.getSimpleName());
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        adapterRoomVoice = new AdapterRoomVoiceMedia(uSers, this);
        listview = findViewById(R.id.listview);
        sureBtn = findViewById(R.id.suerBtn);
        sureBtn.setOnClickListener(this);
        listview.setAdapter(adapterRoomVoice);
        AcRoomVoice voice = this;
        // Every selection change reported by the adapter posts message 2, so the confirm button's
        // count and colours are recomputed from uSers.
        adapterRoomVoice.setnCallBack(uSer -> {
            voice.baseHandle.sendEmptyMessage(2);
        });
        setHeadleftTitle("选择成员");
        // Member loading runs off the main thread; loadUser hands its results back through
        // runOnUiThread.
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                loadUser();
            }
        });
    }

    /**
     * Builds a fresh list from uSers rather than editing it, so clearing the query can hand back
     * the untouched full list. A member is kept if its pinyin or its user name contains the word,
     * and the continue after a pinyin hit keeps it from being added twice; a member whose pinyin
     * and name both contain the word still yields one entry.
     */
    private void searChWord(String v) {
        List<USer> nuser = new ArrayList<>();
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getNamePinyin().contains(v)) {
                nuser.add(uSers.get(i));
                continue;
            }
            if (uSers.get(i).getUserName().contains(v)) {
                nuser.add(uSers.get(i));
            }
        }
        adapterRoomVoice.setList(nuser);
        baseHandle.sendEmptyMessage(0);
    }

    /**
     * 加载用户
     */
    public void loadUser() {
        List<USer> listUser = new InfoRoomUser().getListUser(roomid.getRoomid(), 999999);
        for (int i = 0; i < listUser.size(); i++) {
            // The signed-in user is set to 0 and skipped, so the membership check below cannot
            // change that status.
            if (listUser.get(i).getName().equals(USerUtils.getUserNameDomain())) {
                listUser.get(i).setCheckStatus(0);
                //自己 无法选择
                continue;
            }
            // Names already listed in the RUser also get status 0, and everyone else starts at -1.
            // getUserCount counts both 0 and 1, so these pre-marked users count toward the
            // 16-person cap.
            if (roomid.getUsers() != null && roomid.getUsers().contains(listUser.get(i).getName())) {
                //选中
                listUser.get(i).setCheckStatus(0);
            } else {
                listUser.get(i).setCheckStatus(-1);
            }
        }
        // The status of each user is set before they are appended on the main thread, so the list
        // is never shown half-marked.
        runOnUiThread(() -> {
            uSers.addAll(listUser);
            baseHandle.sendEmptyMessage(0);
        });
    }

    @Override
    public void baseHandleMessage(Message message) {
        switch (message.what) {
            case 0:
                adapterRoomVoice.notifyDataSetChanged();
                break;
            case 2:
                // The label shows one more than the status-1 count: with two members picked it
                // reads 确定(3).
                sureBtn.setText(String.format("确定(%d)", getChooseCount() + 1));
                // Grey text on a grey background while nothing has status 1, white on blue once at
                // least one member does.
                if (getChooseCount() < 1) {
                    sureBtn.setTextColor(Color.parseColor("#999999"));
                    sureBtn.setBackgroundColor(Color.parseColor("#CCCCCC"));
                } else {
                    sureBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    sureBtn.setBackgroundColor(Color.parseColor("#1792FF"));
                }
                break;


        }
    }

    /**
     * Counts only status 1, so the pre-marked status-0 members are left out.
     */
    private int getChooseCount() {
        int size = 0;
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getCheckStatus() == 1) {
                size++;
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.suerBtn:
                // With nothing picked, the click is ignored and no message is shown.
                if (getChooseCount() < 1) {
                    return;
                }
                // The cap covers everyone at status 0 or 1: the signed-in user plus 5 pre-marked
                // users plus 11 picks gives 17, which shows the toast and stops here.
                if (getUserCount() > 16) {
                    T.show("聊天人数最多16人");
                    return;
                }
                showPop(v, getChooseCount());


        }

    }

    /**
     * 加上 选择的 和默认 超过16不能 建群等
     */
    public int getUserCount() {
        int count = 0;
        for (int i = 0; i < uSers.size(); i++) {
            if (uSers.get(i).getCheckStatus() == 0 || uSers.get(i).getCheckStatus() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void goBack(View view) {
        super.goBack(view);
        // After the base back handling, the media activity is launched through BaseStack.
        BaseStack.newIntance().launchMeadiaAct();
    }

    public void showPop(View anchor, int count) {
        View menu = getLayoutInflater().inflate(R.layout.bottom_deluser, null);
        // The popup wraps its content, and its text shows the status-1 count passed in as count.
        PopupWindow pWindow = new PopupWindow(menu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvValue = menu.findViewById(R.id.tvValue);
        tvValue.setText(String.format("确定选择%d位群成员", count));
        menu.findViewById(R.id.cancel).setOnClickListener(v -> {
            pWindow.dismiss();
        });
        AcRoomVoice voice = this;
        menu.findViewById(R.id.delHistory).setOnClickListener(v -> {
            pWindow.dismiss();

            // Any comeFrom other than 1 adds members to the room's existing conference. The status
            // 0/1 tally is checked again against the 16 limit before anything is sent.
            if (voice.roomid.getComeFrom() != 1) {
                int xsize = 0;
                for (int i = 0; i < voice.uSers.size(); i++) {
                    if (voice.uSers.get(i).getCheckStatus() == 0 || voice.uSers.get(i).getCheckStatus() == 1) {
                        xsize++;
                    }
                }

                if (xsize > 16) {
                    T.show(voice, "添加人数最多16", Toast.LENGTH_SHORT);
                    return;
                }
                // The string is built from the whole uSers list, and USer.getListString decides
                // which entries it includes. After the request, this activity is popped and the
                // media activity is launched.
                String listString = USer.getListString(voice.uSers);
                new VoiceImp().addUserConference(voice.roomid.getRoomid(), listString);
                BaseStack.newIntance().popActivity();
                BaseStack.newIntance().launchMeadiaAct();

            } else {
                // comeFrom 1 starts a new room call. The signed-in user's name is appended to the
                // list string and placed in a fresh RUser marked comeFrom 1, and this activity is
                // popped before CallUtils starts the call.
                String listString = USer.getListString(voice.uSers);
                listString = listString + USerUtils.getUserNameDomain();
                RUser rUser = new RUser(voice.roomid.getRoomid(), listString);
                rUser.setComeFrom(1);
                BaseStack.newIntance().popActivity();
                CallUtils.callRoomVoice(rUser);
            }

        });
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // The activity window is dimmed to alpha 0.4 while the popup shows. Both buttons dismiss
        // it, as do outside touches allowed by setOutsideTouchable, and the dismiss listener
        // restores alpha 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // The popup is anchored at the bottom and lifted by 20 times the value Qapp returns from
        // getDpi.
        pWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, Qapp.qapp.getDpi() * 20);
    }


}
