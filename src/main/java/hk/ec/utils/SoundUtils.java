package hk.ec.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

/**
 * Short notice sounds, made by the tone generator so that no sound file is needed. "di" (the
 * new-message beep) is the only sound; it follows MsgRemindAct's "voice" switch.
 */
public class SoundUtils {
    private static final SoundUtils soundUtils = new SoundUtils();
    private static final int BEEP_MS = 150;
    private ToneGenerator toneGenerator;

    public static SoundUtils soundPool() {
        return soundUtils;
    }

    public synchronized void init() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
    }

    /**
     * Plays the sound named name. loop is a sound pool's repeat count; the only use plays "di"
     * once (0), and a beep is not repeated.
     */
    public synchronized void play(String name, int loop) {
        if (!SharedPreferencesUtil.getBooleanSharedPreferences(Qapp.application, "messagestatus", "voice")) return;
        init();
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
    }

    public synchronized void relase() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
