/*
 * Callback contract that hands one untyped result object to its implementer.
 */
package hk.ec.sz.netinfo.chathttp;

public interface MulChatCallBack {

    void callData(Object m);
}
