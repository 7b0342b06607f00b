/*
 * Builds the message-reminder settings screen. Each of five switches is bound to a setting key
 * through SwitchInit and its init call. The new-message switch also gets a callback that shows or
 * hides the preview row depending on whether it is checked.
 */
package hk.ec.act;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import hk.ec.act.callback.SwitchInit;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.help.Nlog;

public class MsgRemindAct extends BaseActvity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgremind);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        setHeadleftTitle(getResources().getString(R.string.message_reminds));
        Switch comeMsg=findViewById(R.id.voiceen);
        Switch mediaNotication=findViewById(R.id.mediaNotication);
        Switch voice=findViewById(R.id.voice);
        Switch shake=findViewById(R.id.shake);
        FrameLayout priviewLayout=findViewById(R.id.priviewLayout);
        Switch previewNotication=findViewById(R.id.previewNotication);
        // Only logs whether the view lookup found the new-message switch; the binding below runs
        // either way.
        if(comeMsg==null){
            Nlog.show("comeMsg是null");
        }else{
            Nlog.show("comeMsg是");
        }
        // The callback makes the preview row visible when new-message alerts are on and hides it
        // when they are off.
        new SwitchInit("newmessage", comeMsg, new SwitchInit.CallBack() {
            @Override
            public void callBack(boolean isChecked) {
                if(isChecked){
                    priviewLayout.setVisibility(View.VISIBLE);
                }else{
                    priviewLayout.setVisibility(View.GONE);
                }
            }
        }).init();
        new SwitchInit("mediaNotication", mediaNotication).init();
        new SwitchInit("voice", voice).init();
        new SwitchInit("shake", shake).init();
        new SwitchInit("preview", previewNotication).init();


    }
}
