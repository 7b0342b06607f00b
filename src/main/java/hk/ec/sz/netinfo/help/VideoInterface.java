/*
 * Click listener that opens VideoPlayActivity for a stored chat message, passing the message
 * itself under "path".
 */
package hk.ec.sz.netinfo.help;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import hk.ec.media.video.VideoPlayActivity;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

public class VideoInterface<T> implements View.OnClickListener {
    T t;
    Context ctx;
    public VideoInterface(Context ctx, T t) {
        this.t = t;
        this.ctx=ctx;
    }

    @Override
    public void onClick(View view) {
        // A null message makes the click do nothing.
        if(t==null){
            return;
        }
        Intent intent = new Intent(ctx, VideoPlayActivity.class);
        // "value": 1 for a private chat message, 2 for a room message
        if (t instanceof DbMsgUser) {
            DbMsgUser msgUser = (DbMsgUser) t;
            intent.putExtra("path",msgUser);
            intent.putExtra("value", 1);
        }else if(t instanceof DbMsgRoom){
            DbMsgRoom msgRoom=(DbMsgRoom)t;
            intent.putExtra("path",msgRoom);
            intent.putExtra("value", 2);
        }
        // Any other type of T starts the player with no extras; no FLAG_ACTIVITY_NEW_TASK is added
        // here, so ctx needs to be an Activity.
        ctx.startActivity(intent);
    }
}
