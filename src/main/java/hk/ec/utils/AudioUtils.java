package hk.ec.utils;

import android.content.Context;
import android.media.AudioManager;

import hk.ec.sz.netinfo.Qapp;

public class AudioUtils {

    /**
     * Routes call audio to the loudspeaker (true) or the earpiece (false).
     */
    public static void setSpeakerOn(boolean on) {
        AudioManager audioManager = (AudioManager) Qapp.application.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }
}
