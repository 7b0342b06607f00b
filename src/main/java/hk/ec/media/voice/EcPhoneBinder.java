/*
 * Binder that wraps a Linphone Core, so the client holding it can read or replace that core and
 * add or remove CoreListener callbacks on whichever core it currently holds.
 */
package hk.ec.media.voice;

import android.os.Binder;

import hk.ec.sz.netinfo.help.Nlog;

import org.linphone.core.Core;
import org.linphone.core.CoreListener;

public class EcPhoneBinder extends Binder {
    Core core;

    public EcPhoneBinder(Core mCore) {
        core = mCore;
    }

    public Core getCore() {
        return core;
    }

    public void setCore(Core core) {
        this.core = core;
    }

    public void addLinst(CoreListener coreListener){
        Nlog.show("添加成功");
        core.addListener(coreListener);

    }

    public void romoveLint(CoreListener coreListener){
        core.removeListener(coreListener);
    }

}
