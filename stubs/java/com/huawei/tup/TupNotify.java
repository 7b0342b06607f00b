// Stand-in for the TUP video-conference SDK (com.huawei.tup; not served by any registry): only the
// members this app calls. The events a TUPInterfaceService reports.
package com.huawei.tup;

public interface TupNotify {
    /** Registered (call is null). */
    int REGISTERED = 1;
    /** A call to this service's number is waiting for it to join (call is the caller's). */
    int INCOMING = 2;
    /** This service's call waits alone in its conference. */
    int RING_BACK = 3;
    /** This service's call has someone to talk to. */
    int CONNECTED = 4;
    /** This service's call ended. */
    int ENDED = 5;

    void onNotify(int event, TupCall call);
}
