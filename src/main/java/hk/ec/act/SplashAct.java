/*
 * Shows the splash layout, then opens LoginAct after a delay of 2000 ms.
 */
package hk.ec.act;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.act.LoginAct;
import hk.ec.sz.netinfo.help.ActJump;

public class SplashAct extends BaseActvity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashact);
        SplashAct act=this;
        // The Handler is created on the main thread, so the jump runs there; this activity is not
        // finished here.
        new Handler().postDelayed(()->{
            ActJump.nextAct(act, LoginAct.class);
        },2000);
    }
}
