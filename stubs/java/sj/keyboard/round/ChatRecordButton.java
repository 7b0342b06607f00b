// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard.round;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold to record a voice message with MediaRecorder (AAC in an .m4a file under the app's files
 * folder "voice"); release to finish, or slide up out of the button and release to cancel.
 * A finished recording of at least one second is reported with its length in seconds.
 */
public class ChatRecordButton extends Button {
    public interface AudioFinishRecorderListener {
        void onFinished(int seconds, String filePath);
    }

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean wantCancel;

    public ChatRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                wantCancel = event.getY() < 0;
                if (recorder != null) setText(wantCancel ? "松开手指，取消发送" : "松开 结束");
                break;
            case MotionEvent.ACTION_UP:
                if (wantCancel) {
                    canCelVoice();
                } else {
                    finishVoice();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                canCelVoice();
                break;
        }
        return true;
    }

    private void start() {
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, "voice" + System.currentTimeMillis() + ".m4a");
        wantCancel = false;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            file.delete();
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops the recorder; false when nothing was recording. */
    private boolean stop() {
        if (recorder == null) return false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was captured
        }
        recorder.release();
        recorder = null;
        setText("按住 说话");
        return true;
    }

    private void finishVoice() {
        long millis = SystemClock.elapsedRealtime() - startTime;
        if (!stop()) return;
        if (millis < 1000) {
            file.delete();
            Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) listener.onFinished(Math.round(millis / 1000f), file.getAbsolutePath());
    }

    /** Drops the recording in progress, if any. */
    public void canCelVoice() {
        if (stop()) file.delete();
    }
}
