package hk.ec.media.video.inf;

import android.content.Context;
import android.os.Handler;

import com.huawei.tup.TupCall;
import com.huawei.tup.TupNotify;

/**
 * Receives the video SDK's events (from any thread) and hands them to CallService on the main
 * thread of the context set at start-up.
 */
public class TupEventMgr implements TupNotify {
    static Context context;

    public static void setTupContext(Context context) {
        TupEventMgr.context = context;
    }

    @Override
    public void onNotify(int event, TupCall call) {
        new Handler(context.getMainLooper()).post(() -> CallService.getInstance().onTupEvent(event, call));
    }
}
