package hk.ec.media.video.inf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.huawei.tup.TupCall;
import com.huawei.tup.TupNotify;

/**
 * Places and ends video SDK calls, keeps the current one and its state, puts the render views into
 * the screen's containers and passes every SDK event to the one listener (CallHold).
 */
public class CallService {
    /** getVoipStatus: no call, dialling, in an audio call, in a video call. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CALLING = 1;
    public static final int STATUS_AUDIO = 8;
    public static final int STATUS_VIDEO = 9;
    private static final CallService callService = new CallService();
    TupCall currentCall;
    int voipStatus;
    int cameraIndex;
    CallListener callListener;
    SurfaceView localRender, remoteRender;

    public interface CallListener {
        void onTupEvent(int event, TupCall call);
    }

    public static CallService getInstance() {
        return callService;
    }

    /** No call yet; calls start on the front camera (index 1). */
    public void tupCallInit() {
        voipStatus = STATUS_IDLE;
        cameraIndex = 1;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    void onTupEvent(int event, TupCall call) {
        if (call != null && call == currentCall) {
            if (event == TupNotify.CONNECTED) {
                voipStatus = call.isVideo() ? STATUS_VIDEO : STATUS_AUDIO;
            } else if (event == TupNotify.ENDED) {
                currentCall = null;
                voipStatus = STATUS_IDLE;
            }
        }
        if (callListener != null) {
            callListener.onTupEvent(event, call);
        }
    }

    public void launchCall(String number, String serverIp, boolean video) {
        currentCall = LoginService.getInstance().service.startCall(number, serverIp, video);
        currentCall.setCamera(cameraIndex);
        voipStatus = STATUS_CALLING;
    }

    public void endCall() {
        if (currentCall != null) {
            currentCall.end();
        }
    }

    public void addRenderToContain(ViewGroup local, ViewGroup remote) {
        addRenderToContain(local, remote, false);
    }

    /** swap puts the local picture in the remote container and the far one in the local. */
    public void addRenderToContain(ViewGroup local, ViewGroup remote, boolean swap) {
        if (localRender == null || localRender.getContext() != local.getContext()) {
            localRender = new SurfaceView(local.getContext());
            remoteRender = new SurfaceView(local.getContext());
        }
        for (SurfaceView render : new SurfaceView[]{localRender, remoteRender}) {
            if (render.getParent() != null) {
                ((ViewGroup) render.getParent()).removeView(render);
            }
        }
        (swap ? remote : local).addView(localRender, -1, -1);
        (swap ? local : remote).addView(remoteRender, -1, -1);
    }

    public void setLocalMute(boolean video, boolean mute) {
        if (currentCall != null) {
            currentCall.setMediaMute(video, mute);
        }
    }

    /** -1 when the device has no camera of that index. */
    public int getCameraCapacty(int index) {
        return index < Camera.getNumberOfCameras() ? index : -1;
    }

    public int getVoipStatus() {
        return voipStatus;
    }

    public void setCameraIndex(int index) {
        cameraIndex = index;
    }

    public String getCurrentCallID() {
        return String.valueOf(currentCall.getCallId());
    }

    public void setVideoOrient(int callId, int cameraIndex) {
        if (currentCall != null && currentCall.getCallId() == callId) {
            currentCall.setCamera(cameraIndex);
        }
    }
}
