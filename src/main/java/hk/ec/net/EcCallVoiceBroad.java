/*
 * Only logs a message when an intent with the CALL action arrives; it ignores other actions and
 * keeps no state.
 */
package hk.ec.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.ec.sz.netinfo.help.Nlog;

public class EcCallVoiceBroad extends BroadcastReceiver{
    public static final String CALL = "ec.callvoice.call";//有电话
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CALL)) {
           //有电话进来
            Nlog.show("有电话进来");
        }
    }
}
