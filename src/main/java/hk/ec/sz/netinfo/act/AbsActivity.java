/*
 * Base activity that inflates the layout id returned by getRes() and then calls initView(), after
 * BaseActvity's own onCreate setup.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class AbsActivity extends BaseActvity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRes());
        initView();
    }

    public abstract int getRes();

    public abstract void initView();
}
