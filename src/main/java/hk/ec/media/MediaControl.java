/*
 * Keeps one shared MediaControl behind getMediaControl(), so play() and stop() from any screen act
 * on the same Ringtone; both are synchronized on it, so a stop cannot run between play's check and
 * its start.
 */
package hk.ec.media;

import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import hk.ec.sz.netinfo.Qapp;

/**
 * The ring of an incoming call: the phone's default ringtone, looped until stop().
 */
public class MediaControl {
    private static MediaControl mediaControl;
    private Ringtone ringtone;

    public static synchronized MediaControl getMediaControl() {
        if (mediaControl == null) {
            mediaControl = new MediaControl();
        }
        return mediaControl;
    }

    public synchronized void play() {
        // A second play() while ringing does nothing, so a repeated call event does not start a
        // second ring.
        if (ringtone != null && ringtone.isPlaying()) {
            return;
        }
        ringtone = RingtoneManager.getRingtone(Qapp.application, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone == null) {
            return;
        }
        ringtone.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        // setLooping exists only from Android 9; on older versions the ringtone plays once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
        ringtone.play();
    }

    public synchronized void stop() {
        if (ringtone != null) {
            ringtone.stop();
            // Cleared so the next play() fetches a fresh ringtone.
            ringtone = null;
        }
    }
}
