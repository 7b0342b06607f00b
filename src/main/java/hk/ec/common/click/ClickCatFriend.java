/*
 * Click listener that opens the friend-info screen for the user given at construction, using the
 * stored activity as the launch context.
 */
package hk.ec.common.click;

import android.app.Activity;
import android.view.View;

import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;

public class ClickCatFriend implements View.OnClickListener {
    USer uSer;
    Activity activity;

    public ClickCatFriend(Activity activity , USer uSer) {
        this.uSer = uSer;
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        ActJump.friendInfo(activity,uSer);
    }
}
