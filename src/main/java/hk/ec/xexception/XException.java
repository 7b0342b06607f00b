/*
 * Runs an XEx task, logging and swallowing any Exception it throws; Errors still propagate.
 */
package hk.ec.xexception;

import hk.ec.sz.netinfo.help.Nlog;

/**
 * description :异常机制
 */
public class XException {
    public void xecxeption(XEx xEx){
        try{
            xEx.xdt();
        }catch (Exception exception){
            Nlog.show("这里发现错误");
            exception.printStackTrace();
        }
    }
}
