/*
 * Callback that delivers a list of results of type T.
 */
package hk.ec.module.callback;

import java.util.List;

public interface XArrayCallBack<T> {

    void callBack(List<T> data);
}
