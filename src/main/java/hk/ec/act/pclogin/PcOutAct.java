/*
 * Logout screen whose btnOut button creates a new QrLoginImp on each click and calls pcLoginOut on
 * it, keeping no state between clicks.
 */
package hk.ec.act.pclogin;

import android.os.Bundle;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.jalvovia.qrlogin.QrLoginImp;

public class PcOutAct extends BaseActvity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcoutact);
        findViewById(R.id.btnOut).setOnClickListener(v -> {
            new QrLoginImp().pcLoginOut();
        });
    }
}
