/*
 * Click listener that opens DownFile for a stored chat message: a DbMsgUser or DbMsgRoom is turned
 * into a FileBean by FileType and passed to DownFile from the current activity, and any other
 * object makes the click do nothing.
 */
package hk.ec.act.ecfile;

import android.view.View;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;

public class FileOnclick implements View.OnClickListener {
    Object object;

    public FileOnclick(Object object) {
        this.object = object;
    }

    @Override
    public void onClick(View v) {
        if (object instanceof DbMsgUser){
            ActJump.nextAct(BaseStack.newIntance().currentActivity(), DownFile.class, FileType.dbMsgToFileBean((DbMsgUser) object));
        }else if (object instanceof DbMsgRoom){
            ActJump.nextAct(BaseStack.newIntance().currentActivity(), DownFile.class, FileType.dbMsgRoomToFileBean((DbMsgRoom) object));
        }
    }
}
