// Stand-in for the TUP video-conference SDK (com.huawei.tup; not served by any registry): only the
// members this app calls. A device with no media: the services of one JVM reach each other through
// the numbers they registered. Every number is a conference: startCall(number) joins it; the first
// one in gets RING_BACK and the service registered under that number gets INCOMING (it joins by
// calling its own number); from the second one in, the calls are CONNECTED. TupCall.end() leaves the
// conference, and a call left alone there ends too. Events are reported synchronously through
// setNotify's TupNotify.
package com.huawei.tup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TUPInterfaceService {
    static final Map<String, TUPInterfaceService> numbers = new HashMap<>();
    static final Map<String, List<TupCall>> conferences = new HashMap<>();
    static int lastCallId;
    private TupNotify notify;
    private String number;
    private String appPath;

    public void StartUpService() {
    }

    public void SetAppPath(String path) {
        appPath = path;
    }

    public void ShutDownService() {
        for (List<TupCall> conference : new ArrayList<>(conferences.values())) {
            for (TupCall call : new ArrayList<>(conference)) {
                if (call.service == this) {
                    call.end();
                }
            }
        }
        unRegister();
    }

    public void setNotify(TupNotify notify) {
        this.notify = notify;
    }

    public void register(String number, String password, String server) {
        this.number = number;
        numbers.put(number, this);
        notify(TupNotify.REGISTERED, null);
    }

    public void unRegister() {
        if (number != null) {
            numbers.remove(number, this);
        }
        number = null;
    }

    public TupCall startCall(String number, String server, boolean video) {
        TupCall call = new TupCall(this, ++lastCallId, this.number, number, video);
        List<TupCall> conference = conferences.get(number);
        if (conference == null) {
            conference = new ArrayList<>();
            conferences.put(number, conference);
        }
        conference.add(call);
        if (conference.size() == 1) {
            notify(TupNotify.RING_BACK, call);
            TUPInterfaceService owner = numbers.get(number);
            if (owner != null && owner != this) {
                owner.notify(TupNotify.INCOMING, call);
            }
            return call;
        }
        for (TupCall in : new ArrayList<>(conference)) {
            if (!in.connected) {
                in.connected = true;
                in.service.notify(TupNotify.CONNECTED, in);
            }
        }
        return call;
    }

    void notify(int event, TupCall call) {
        if (notify != null) {
            notify.onNotify(event, call);
        }
    }
}
