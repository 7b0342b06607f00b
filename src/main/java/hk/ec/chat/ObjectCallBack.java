/*
 * A one-method callback interface whose method takes one untyped Object argument.
 */
package hk.ec.chat;

/**
 * Object 的CallBack
 */
public interface ObjectCallBack {
    public void callBack(Object object);
}
