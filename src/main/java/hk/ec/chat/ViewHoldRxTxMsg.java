/*
 * Binds a chat row's timestamp and single notice label for group and one-to-one messages whose
 * text is shown as a notice, such as call records and recalls. Both load methods hide the re-edit
 * link and clear the label, show or hide the time as the caller says, then branch on the message
 * type. For a recall with a non-zero type they call reEdite. reEdite shows the re-edit link only
 * if the message is under two minutes old, and a click on it puts the recalled text back into the
 * current chat screen's input box.
 */
package hk.ec.chat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.UtilsTime;

 public class ViewHoldRxTxMsg extends RecyclerView.ViewHolder  {
    /**
     * 1000*60*2 = 120000 ms, so a recalled message can be re-edited for two minutes after its own
     * timestamp.
     */
    public final  int TIME=1000*60*2;// 用于判断是否显示

    TextView tvTime;

    TextView tvRecall;//文字撤回
    TextView tvReEdit;//是否再现编辑


    public ViewHoldRxTxMsg(@NonNull View itemView) {
        super(itemView);
        tvTime=itemView.findViewById(R.id.tvTime);
        tvRecall =itemView.findViewById(R.id.tvRecall);
        tvReEdit=itemView.findViewById(R.id.tvEdit);

    }


    boolean isClikc=false;

    /**
     * Holders are reused by RecyclerView, so the link is hidden and the label cleared first;
     * otherwise a recycled row would keep the previous message's text or link.
     */
    public void loadimageRecall(DbMsgRoom dbMsgRoom, boolean isShow ) {
        tvReEdit.setVisibility(View.GONE);
        tvRecall.setText("");
        tvRecall.setVisibility(View.VISIBLE);
         if (isShow){
             tvTime.setText(UtilsTime.getStringTime(dbMsgRoom.getTime()));
             tvTime.setVisibility(View.VISIBLE);
         }else {
             tvTime.setVisibility(View.GONE);
         }
        //消息类型null则直接读取消息
        if (dbMsgRoom.getMsgType()==null) {
            if (!TextUtils.isEmpty(dbMsgRoom.getMsg())){

                tvRecall.setText(dbMsgRoom.getMsg());
            }
            return;
        }
        // Any type other than the three matched here leaves the label visible but empty.
        if (dbMsgRoom .getMsgType().equals("callAudio")) {
                if (dbMsgRoom.getMsg()!=null){
                    tvRecall.setVisibility(View.VISIBLE);
                    tvRecall.setText(dbMsgRoom.getMsg());
                }

        } else         if (dbMsgRoom .getMsgType().equals("callVideo")) {
                if (dbMsgRoom.getMsg()!=null){
                    tvRecall.setVisibility(View.VISIBLE);
                    tvRecall.setText(dbMsgRoom.getMsg());
                }else {
                    tvRecall.setVisibility(View.GONE);
                }
        }        else   if (dbMsgRoom .getMsgType().equals("recall")) {
            //判斷當前是否可以編輯
            if (dbMsgRoom.getType()!=0) {

                reEdite(dbMsgRoom.getTime(), dbMsgRoom.getMsg());
            }
            // The label shows getMsgRecall, while getMsg carries the text from before the recall
            // that reEdite may restore.
            tvRecall.setText(dbMsgRoom.getMsgRecall());
        }


     }

    /**
     * Same flow as loadimageRecall for one-to-one messages, except that the label's visibility is
     * not set here, and callAudio reads getLocalVideo rather than getMsg.
     */
    public void loadUser(DbMsgUser dbMsgRoom, boolean isShow  ) {
        tvReEdit.setVisibility(View.GONE);
        tvRecall.setText("");
        if (isShow){
            tvTime.setText(UtilsTime.getStringTime(dbMsgRoom.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        }else {
            tvTime.setVisibility(View.GONE);
        }
        //消息类型null则直接读取消息
        if (dbMsgRoom.getMsgType()==null) {
            if (!TextUtils.isEmpty(dbMsgRoom.getMsg())){

                tvRecall.setText(dbMsgRoom.getMsg());
            }
            return;
        }
        if (dbMsgRoom .getMsgType().equals("callAudio")) {
            if (dbMsgRoom.getLocalVideo()!=null){
                tvRecall.setVisibility(View.VISIBLE);
                tvRecall.setText(dbMsgRoom.getLocalVideo());
            }

        } else         if (dbMsgRoom .getMsgType().equals("callVideo")) {
            if (dbMsgRoom.getMsg()!=null){
                tvRecall.setVisibility(View.VISIBLE);
                tvRecall.setText(dbMsgRoom.getMsg());
            }
        }        else   if (dbMsgRoom .getMsgType().equals("recall")) {
            //判斷當前是否可以編輯
            if (dbMsgRoom.getType()!=0) {

                reEdite(dbMsgRoom.getTime(), dbMsgRoom.getMsg());
            }
            tvRecall.setText(dbMsgRoom.getMsgRecall());
        }

    }

    /**
     *
     * @param value 撤回前的文字,可恢複到編輯框
     */
    private void reEdite( long time ,final String value){
        // With no text to restore, the link keeps the GONE state the callers gave it.
        if (TextUtils.isEmpty(value)){
            return;
        }

        // Example: message time 100000 and system time 190000 give 90000 < 120000, so the link
        // shows; at 230000 the age is 130000 and it is hidden. The check runs only when the row is
        // bound, so a shown link stays until the row is bound again.
        if (UtilsTime.getSystemTime()-time<TIME){
            tvReEdit.setVisibility(View.VISIBLE);
            tvReEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The top activity is looked up at click time; if it is neither chat screen
                    // the click does nothing.
                    Activity activity = BaseStack.newIntance().currentActivity();
                    //如果是个聊界面
                    if (activity instanceof XChatAct) {
                        XChatAct xChatAct= (XChatAct) activity;
                        xChatAct.setEditext(value);
                    }
                    //如果是群聊
                    else if (activity instanceof RoomChatAct) {
                        RoomChatAct roomChatAct= (RoomChatAct) activity;
                        roomChatAct.setEditext(value);

                    }
                }
            });
        }else {
            Nlog.show("------reEdite1111-------");
            tvReEdit.setVisibility(View.GONE);

        }
    }




 }
