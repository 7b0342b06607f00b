/*
 * Wraps the system vibrator service. The two vibrate methods do nothing on devices that report no
 * vibrator; cancel calls the service without that check.
 */
package hk.ec.ecnotify;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 *
 * @ClassName: VibrateUtil
 */
public class VibrateUtil {

    public static void vibrate( Context context, long milliseconds) {

        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);

        if (vib.hasVibrator()) {
            vib.vibrate(milliseconds);
        }
    }


    /**
     * Following the platform API, repeat is the index in pattern to loop back to, and -1 plays the
     * pattern once.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        if (vib.hasVibrator()) {
            vib.vibrate(pattern, repeat);
        }
    }

    public static void virateCancle(Context context){

        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vib.cancel();
    }


}
