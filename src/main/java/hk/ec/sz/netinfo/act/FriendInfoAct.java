/*
 * Shows the chat settings screen for one contact, passed in as a Parcelable extra keyed by this
 * class's name. A background query finds the stored conversation record for that contact, and its
 * do-not-disturb and pinned flags are copied onto two switches on the UI thread. Toggling a switch
 * or confirming history deletion sends a MsgFragmentHold event through MsgFragment.sendBroad on
 * the shared "msgfragment.conserver.hold" action. The restoring flag keeps the switches from
 * broadcasting while they are set from stored data.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;

import androidx.annotation.Nullable;

import hk.ec.act.AcOtherUser;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.util.List;

//好友信息 设置
public class FriendInfoAct extends BaseActvity {


    ImageView imgIcon;
    USer uSer;
    Switch msgTop, distrub;
    /**
     * True only while stored flags are being applied on the UI thread, so both switch listeners
     * ignore those changes instead of broadcasting them back as user edits.
     */
    boolean restoring;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_act);
        setHeadleftTitle("聊天设置");
        // Every handler below dereferences uSer, so callers must supply this extra or the screen
        // fails at the next line.
        uSer = getIntent().getParcelableExtra(FriendInfoAct.class.getName());
        this.findViewById(R.id.clearRecord).setOnClickListener(this);
        this.findViewById(R.id.findRecord).setOnClickListener(this);
        this.findViewById(R.id.cretaRoom).setOnClickListener(this);
        imgIcon = (ImageView) this.findViewById(R.id.imgIcon);
        imgIcon.setOnClickListener(this);
        MyGlide.displayImage(this, imgIcon, uSer.getUserIcon());

        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);

        findViewById(R.id.rightImg).setVisibility(View.VISIBLE);

        distrub = (Switch) findViewById(R.id.msgdisturb);
        // Each change sends the contact name with one of two type codes, 22 when checked and 23
        // when unchecked; msgTop uses its own pair.
        distrub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls this listener synchronously, so the flag set around the restore
                // in run() is still true here.
                if (restoring) return;
                if (isChecked) {
                    MsgFragmentHold msgFragmentHold = new MsgFragmentHold(uSer.getName(), 22);
                    MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
                } else {
                    MsgFragmentHold msgFragmentHold = new MsgFragmentHold(uSer.getName(), 23);
                    MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
                }
            }
        });
        msgTop = (Switch) findViewById(R.id.msgTop);
        msgTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring) return;
                if (isChecked) {
                    MsgFragmentHold msgFragmentHold = new MsgFragmentHold(uSer.getName(), 18);
                    MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
                } else {
                    MsgFragmentHold msgFragmentHold = new MsgFragmentHold(uSer.getName(), 19);
                    MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
                }
            }
        });

        // Runs the database lookup off the main thread; only the first matching record is used and
        // nothing changes when none is found.
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                //验证是否存在这样的对话存在
                List<RxMsg> rxMsgs = SQLiteUtils.qureyData(RxMsg.class, "name", uSer.getName());
                if (rxMsgs != null && rxMsgs.size() > 0) {
                    RxMsg rxMsg = rxMsgs.get(0);
                    Nlog.show("發現數據" + rxMsg);
                    // Switch changes must happen on the main thread; restoring is raised before
                    // and lowered after the two setChecked calls so neither listener broadcasts.
                    runOnUiThread(() -> {
                        restoring = true;
                        distrub.setChecked(rxMsg.isNoDisturb());
                        msgTop.setChecked(rxMsg.isStick());
                        restoring = false;
                    });
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; ids not listed below fall to the default and do nothing.
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
            case R.id.imgIcon: {
                // Both navigation cases pass only the contact name as the extra.
                ActJump.nextAct(this, AcOtherUser.class, uSer.getName());
                break;
            }

            case R.id.cretaRoom: {
                ActJump.nextAct(this, CretaMulChatAct.class, uSer.getName());
                break;
            }
            case R.id.clearRecord: {
                showPop(v);
                break;
            }
            case R.id.findRecord: {
                ActJump.jumpChatContent(this, uSer);
                break;
            }
        }
    }

    /**
     * Opens a bottom confirmation popup. Confirming deletes every DbMsgUser row whose msgFrom
     * equals the contact name, sets RESULT_OK, broadcasts a type 120 event, and pops this
     * activity; cancelling only closes the popup.
     */
    public void showPop(View anchor) {
        View menu = getLayoutInflater().inflate(R.layout.bottom_history, null);
        PopupWindow pWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.findViewById(R.id.delHistory).setOnClickListener((view) -> {
            // Dismissing first runs the dismiss listener, which restores the window alpha before
            // the activity is popped.
            pWindow.dismiss();
            SQLiteUtils.deleteItem(DbMsgUser.class, "msgFrom", uSer.getName());
            setResult(RESULT_OK);
            MsgFragmentHold msgFragmentHold = new MsgFragmentHold();
            msgFragmentHold.setType(120);
            msgFragmentHold.setName(uSer.getName());
            MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
            BaseStack.newIntance().popActivity();
        });
        menu.findViewById(R.id.cancel).setOnClickListener((v) -> {
            pWindow.dismiss();
        });

        // Outside-touchable plus focusable lets a tap outside or the back key close the popup,
        // which also triggers the alpha restore.
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is visible; only the dismiss listener
        // sets it back to 1.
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

        // The popup is raised from the bottom edge by 20 times Qapp.qapp.getDpi(); if that returns
        // 3, the offset is 60 pixels.
        pWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, Qapp.qapp.getDpi() * 20);
    }

}
