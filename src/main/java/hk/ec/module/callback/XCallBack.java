/*
 * Callback that delivers a single result of type T.
 */
package hk.ec.module.callback;

public interface XCallBack<T> {
    void callBack(T t);
}
