/*
 * Shows the do-not-disturb layout, hides the header's right-hand text, and sets the title from a
 * string resource.
 */
package hk.ec.act;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;

public class UninterruptAct extends BaseActvity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninterrupt);
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        setHeadleftTitle(getResources().getString(R.string.uninterruptedmode));
    }
}
