/*
 * Holds one shared string constant, RECEIVERMSG, for receiver messages.
 */
package hk.ec.sz.netinfo.constants;

public class XBroadMsg {
    public static final String RECEIVERMSG="netinfo.receiver.msg";
}
