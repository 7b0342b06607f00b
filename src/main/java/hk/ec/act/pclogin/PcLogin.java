/*
 * Screen that confirms or cancels a PC login for a QR session id passed in the launching intent.
 * The back image pops this activity through BaseStack. The login button calls QrLoginImp.login
 * with the id, and the cancel button calls pcCancel with the id and the user's token.
 */
package hk.ec.act.pclogin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.jalvovia.qrlogin.QrLoginImp;

public class PcLogin extends BaseActvity {
    String uuid;
    QrLoginImp qrLoginImp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pclogin);
        findViewById(R.id.loginPc).setOnClickListener(this);
        findViewById(R.id.topimg).setOnClickListener(this);
        findViewById(R.id.cancelLogin).setOnClickListener(this);
        // The extra key is this class's simple name, so the starter must store the id under
        // "PcLogin". If the extra is absent, getStringExtra leaves uuid null.
        uuid = getIntent().getStringExtra(PcLogin.class.getSimpleName());
        Nlog.show("PcLogin:"+uuid);
        qrLoginImp = new QrLoginImp();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.topimg) {
            BaseStack.newIntance().popActivity();
        } else if (id == R.id.loginPc) {
            qrLoginImp.login(uuid);
        } else if (id == R.id.cancelLogin) {
            qrLoginImp.pcCancel(uuid, USerUtils.getToken());
        }
    }
}
