/*
 * Holds one relative server path for getting calls by user JID.
 */
package hk.jalvovia;

public class HttpConstans {
    public static final String  GETCAllBYUSERJID = "/ec-call-message/getCallByUserJid";
}
