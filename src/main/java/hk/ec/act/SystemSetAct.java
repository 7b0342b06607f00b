/*
 * Settings menu screen. Five rows send clicks to onClick. Three of them open other screens. The
 * logout and clear-history rows instead open a bottom confirmation popup, and its confirm button
 * either logs out or runs clearAllMsg.
 */
package hk.ec.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

public class SystemSetAct extends BaseActvity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setact);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        findViewById(R.id.outlogin).setOnClickListener(this);
        findViewById(R.id.msgremind).setOnClickListener(this);
        findViewById(R.id.clearAllhistory).setOnClickListener(this);
        findViewById(R.id.uninterrupted).setOnClickListener(this);
        findViewById(R.id.common).setOnClickListener(this);
        setHeadleftTitle(getResources().getString(R.string.system_setting));
    }

    @Override
    public void onClick(View v) {
       // super.onClick runs first, so the base activity's own click handling still applies.
       super.onClick(v);
        switch (v.getId()){
            case R.id.outlogin:
                // State 1 makes the popup's confirm button log out.
                showPopView(v,"退出当前账号?","退出登录",1);
                break;
            case R.id.msgremind:
                ActJump.nextAct(this,MsgRemindAct.class);
                break;
            case R.id.clearAllhistory:
                // State 2 makes the popup's confirm button clear all chat history.
                showPopView(v,"清除所有个人和群聊聊天记录?","清除全部聊天记录",2);
                break;
            case R.id.uninterrupted:
                ActJump.nextAct(this,UninterruptAct.class);
                break;
            case R.id.common:
                ActJump.nextAct(this,CommenAct.class);
                break;
            default:
                break;
        }
    }
    public void clearAllMsg(){
        Nlog.show("正在清空所有聊天记录");
        // The room, user and RxMsg message tables are deleted first, then createMainTable is
        // called on the connection singleton.
        SQLiteUtils.deleTable(DbMsgRoom.class);
        SQLiteUtils.deleTable(DbMsgUser.class);
        SQLiteUtils.deleTable(RxMsg.class);
        XConnection.getInstance().createMainTable();
        MsgFragmentHold msgFragmentHold=new MsgFragmentHold();
        // A hold object of type 25 is broadcast under the msgfragment action after the tables are
        // emptied.
        msgFragmentHold.setType(25);
        MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
        T.show("聊天记录删除成功");
    }
    /**
     * state selects the confirm action: 1 logs out, 2 clears history, and any other value only
     * dismisses.
     */
    public void showPopView(View view,String tipText,String confirmText,int state){
        View menu=LayoutInflater.from(Qapp.application).inflate(R.layout.bottom_deluser,null);
        PopupWindow pWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvValue=menu.findViewById(R.id.tvValue);
        tvValue.setTextSize(12);
        tvValue.setTextColor(Color.parseColor("#999999"));
        tvValue.setText(tipText);
        menu.findViewById(R.id.cancel).setOnClickListener(v -> {
            pWindow.dismiss();
        });
        TextView tvHis=menu.findViewById(R.id.delHistory);
        tvHis.setTextSize(18);
        tvHis.setText(confirmText);
        SystemSetAct act=this;
        tvHis.setOnClickListener(v -> {
            pWindow.dismiss();
            if(state==1){
                USerUtils.outLogin(act);
            }else if(state==2){
                act.clearAllMsg();
            }
        });
        // With outside touch and focus enabled, tapping outside or pressing back dismisses the
        // popup.
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        // The window is dimmed to 0.4 alpha while the popup is open. Every close path ends in
        // dismiss, so the listener restores 1.0 for cancel, confirm and outside taps alike.
        lp.alpha=0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // The popup sits at the bottom, raised by 20 times the app's getDpi value.
        pWindow.showAtLocation(view, Gravity.BOTTOM, 0, (Qapp.qapp.getDpi() * 20));
    }
}
