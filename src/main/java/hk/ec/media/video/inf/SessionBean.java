package hk.ec.media.video.inf;

import com.huawei.tup.TupCall;

/**
 * A call the video SDK reported; the callee number is the conference it went to.
 */
public class SessionBean {
    String calleeNumber;

    public SessionBean(TupCall call) {
        calleeNumber = call.getCalleeNumber();
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }
}
