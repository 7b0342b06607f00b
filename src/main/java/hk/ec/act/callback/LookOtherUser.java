/*
 * Click listener that opens the AcOtherUser screen through ActJump.nextAct with a room id. The
 * one-argument constructor reads that id from USerUtils.getUserNameDomain() once, when the
 * listener is built.
 */
package hk.ec.act.callback;

import android.content.Context;
import android.view.View;

import hk.ec.act.AcOtherUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.help.ActJump;

public class LookOtherUser implements View.OnClickListener {
    Context context;
    String roomid;

    public LookOtherUser(Context context) {
        this.context = context;
        roomid = USerUtils.getUserNameDomain();
    }

    public LookOtherUser(Context context, String roomid) {
        this.roomid = roomid;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ActJump.nextAct(context, AcOtherUser.class, roomid);
    }
}
