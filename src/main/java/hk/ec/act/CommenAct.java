/*
 * Shows the general settings screen: it hides the header note, takes its title from a string
 * resource, and hands each of its two switches to SwitchInit with its own key string.
 */
package hk.ec.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.Nullable;

import hk.ec.act.callback.SwitchInit;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;

/**
 * 通用设置
 */
public class CommenAct extends BaseActvity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonact);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        setHeadleftTitle(getResources().getString(R.string.genaral));
        Switch playvoice = findViewById(R.id.playvoice);
        Switch backmsg = findViewById(R.id.backmsg);
        new SwitchInit("playvoce",playvoice).init();
        new SwitchInit("backmsg",backmsg).init();

    }
}
