// Stand-in for the TUP video-conference SDK (com.huawei.tup; not served by any registry): only the
// members this app calls. One service's call into a conference; see TUPInterfaceService.
package com.huawei.tup;

import java.util.List;

public class TupCall {
    final TUPInterfaceService service;
    private final int callId;
    private final String callerNumber;
    private final String calleeNumber;
    private final boolean video;
    boolean connected;
    private boolean videoMute;
    private boolean audioMute;
    private int camera;

    TupCall(TUPInterfaceService service, int callId, String callerNumber, String calleeNumber, boolean video) {
        this.service = service;
        this.callId = callId;
        this.callerNumber = callerNumber;
        this.calleeNumber = calleeNumber;
        this.video = video;
    }

    public int getCallId() {
        return callId;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public boolean isVideo() {
        return video;
    }

    public void setMediaMute(boolean video, boolean mute) {
        if (video) {
            videoMute = mute;
        } else {
            audioMute = mute;
        }
    }

    public boolean isMediaMute(boolean video) {
        return video ? videoMute : audioMute;
    }

    public void setCamera(int index) {
        camera = index;
    }

    public int getCamera() {
        return camera;
    }

    /** Leaves the conference; a call left alone in it ends as well. */
    public void end() {
        List<TupCall> conference = TUPInterfaceService.conferences.get(calleeNumber);
        if (conference == null || !conference.remove(this)) {
            return;
        }
        if (conference.isEmpty()) {
            TUPInterfaceService.conferences.remove(calleeNumber);
        }
        service.notify(TupNotify.ENDED, this);
        if (conference.size() == 1) {
            conference.get(0).end();
        }
    }
}
