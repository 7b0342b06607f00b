/*
 * Defines the callbacks XStyle3Receiver calls for the count, long-press and main-message actions.
 */
package hk.ec.module.xstyle3;

import hk.ec.sz.netinfo.bean.RxMsg;

public interface XStyleItf {
    void getCount(int count);
    void longClick(RxMsg rxMsg);
    void getMain();
}
