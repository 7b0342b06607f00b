/*
 * Exercises picture, voice and video messages of a chat, sent from the "+" and voice panels and
 * received from a peer session. The Recorder and Camera shadows from MediaSteps stand in for
 * capture, and tests set MediaSteps.recording or MediaSteps.photo before triggering it. A sent
 * message is read from the peer and its sourceUrl fetched to compare bytes with what was captured.
 * A received one is built from an upload reply and awaited on screen with s.until. One test
 * replaces MyOkHttp's client to make uploads fail, so end puts a plain OkHttpClient back before
 * closing the screen and the peer.
 */
package hk.ec.sz.netinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chs.filepicker.filepicker.FilePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cc.shinichi.library.view.ImagePreviewActivity;
import hk.ec.media.emoij.CameraActivity;
import hk.ec.media.emoij.image.ImagePickActivity;
import hk.ec.media.video.VideoPlayActivity;
import hk.ec.media.voice.AnswerCall;
import hk.ec.net.XnetContants;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.adapter.AdPlayVoice;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import okhttp3.OkHttpClient;

import static hk.ec.sz.netinfo.MediaSteps.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, voice notes and videos in a one-to-one chat, sent through the "+" panel and received from the peer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSteps.Recorder.class, MediaSteps.Camera.class})
public class ChatMediaTest {
    private AppStart.Screens s;
    private Peer zh;

    @After
    public void end() {
        // Restores a default client so the failing interceptor from the upload-failure test cannot
        // reach later tests.
        MyOkHttp.getInstance().setOkHttpClient(new OkHttpClient());
        if (s != null) s.end();
        if (zh != null) zh.close();
    }

    @Test
    public void thePlusPanelOpensTheGalleryTheCameraTheFilePickerAndACall() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        s.click(R.id.kbApps);
        // All five panel entries must be present: gallery, camera, file, voice call and video
        // call.
        assertTrue(s.texts().containsAll(Arrays.asList("相册", "拍摄", "文件", "语音通话", "视频通话")));
        s.clickText("相册");
        assertTrue(s.top() instanceof ImagePickActivity);
        // Each picker is closed before the next entry is tried, so top() is the chat again.
        s.click(R.id.pickCancel);
        s.clickText("文件");
        assertTrue(s.top() instanceof FilePickerActivity);
        s.top().onBackPressed();
        // Gives the back press time to finish before the camera entry is tapped.
        s.settle(300);

        // These bytes are what the shadowed camera yields as the photo, so they must be set before
        // the shot.
        MediaSteps.photo = MediaSteps.image(800, 600, "jpg");
        s.clickText("拍摄");
        assertTrue(s.top() instanceof CameraActivity);
        s.click(R.id.cameraPhoto);
        // After the shot the camera screen is gone and the chat is on top.
        assertTrue(s.top() instanceof XChatAct);
        JSONObject sent = JSON.parseObject(zh.next("\"image\"", 20000));
        assertArrayEquals(MediaSteps.photo, MediaSteps.get(sent.getString("sourceUrl")));

        s.clickText("语音通话");
        assertTrue(s.top() instanceof AnswerCall);
        assertTrue(s.texts().contains("郑浩"));
        s.click(R.id.imgEnd);
    }

    @Test
    public void aPickedPictureIsSentWithItsThumbnailAndAReceivedOneShowsOpensAndIsSaved() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        File pic = MediaSteps.file("DCIM/海边.png", MediaSteps.image(640, 480, "png"));
        MediaSteps.gallery(pic);
        s.click(R.id.kbApps).clickText("相册");
        MediaSteps.item(s, R.id.pickGrid, 0);
        s.click(R.id.pickSend);
        JSONObject sent = JSON.parseObject(zh.next("\"image\"", 20000));
        // url carries a thumbnail ending in _s.jpg while sourceUrl carries the original; the url
        // is the assertion message, so a failure prints it.
        assertTrue(sent.getString("url"), sent.getString("url").endsWith("_s.jpg"));
        assertArrayEquals(MediaSteps.bytes(pic), MediaSteps.get(sent.getString("sourceUrl")));
        // A clean send hides both the progress spinner and the warning; the null check first waits
        // for the row to exist.
        s.until(() -> last(s, R.id.proSend) != null && last(s, R.id.proSend).getVisibility() == View.GONE && last(s, R.id.imgWarn).getVisibility() == View.GONE, 15000);
        // the picture is the view's background: nothing may be drawn over it
        s.until(() -> last(s, R.id.sendImg).getBackground() instanceof BitmapDrawable, 15000);
        assertNull(((ImageView) last(s, R.id.sendImg)).getDrawable());

        byte[] theirs = MediaSteps.image(400, 300, "png");
        JSONObject up = MediaSteps.upload("山.png", theirs);
        MediaSteps.send(zh, "image", "url", MediaSteps.url(up.getString("smallPath")),
                "sourceUrl", MediaSteps.url(up.getString("sourcePath")), "sourceUrlMd5", up.getString("sourceMd5"));
        // The received row uses the smallPath image as its background.
        s.until(() -> last(s, R.id.rxImg) != null && last(s, R.id.rxImg).getBackground() instanceof BitmapDrawable, 20000);
        ImageView rx = last(s, R.id.rxImg);
        // Its bitmap is 200 px wide, not the 400 px of the original picture.
        assertEquals(200, rx.getBackground().getIntrinsicWidth());
        assertNull(rx.getDrawable());
        rx.performClick();
        s.settle(500);
        // Tapping opens the preview; 2/2 means both chat pictures are in it and the tapped one,
        // the newest, is second.
        assertTrue(s.top() instanceof ImagePreviewActivity);
        assertTrue(s.texts().contains("2/2"));
        s.top().onBackPressed();
        s.settle(500);

        MediaSteps.menu(s, last(s, R.id.rxImg), "保存");
        // The saved copy is named f, then the sourceMd5, then .png.
        File saved = new File(hk.ec.sz.netinfo.Qapp.qapp.getQappFilePathFile(), "f" + up.getString("sourceMd5") + ".png");
        s.until(() -> saved.length() == theirs.length, 15000);
        assertArrayEquals(theirs, MediaSteps.bytes(saved));
    }

    @Test
    public void aHeldVoiceNoteIsSentWithItsLengthAndAReceivedOneDownloadsPlaysAndIsHeard() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        s.click(R.id.kbVoice);
        View button = s.top().findViewById(R.id.kbBtnVoice);
        byte[] voice = "AAC audio of the microphone".getBytes();
        // Bytes the shadowed recorder yields; the uploaded voice file must match them.
        MediaSteps.recording = voice;
        // The press is held for 3200 ms of main-looper time, with matching event times, and the
        // message carries voicetime 3.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3200, MotionEvent.ACTION_UP, 10, 10, 0));
        JSONObject sent = JSON.parseObject(zh.next("\"audio\"", 20000));
        assertEquals(3, sent.getIntValue("voicetime"));
        assertArrayEquals(voice, MediaSteps.get(sent.getString("sourceUrl")));
        // The sent row shows the seconds with a trailing double quote: 3 shows as 3".
        s.until(() -> MediaSteps.text(s, R.id.tvTimeb).equals("3\""), 10000);

        byte[] theirs = "AAC audio of the peer".getBytes();
        JSONObject up = MediaSteps.upload("v1.m4a", theirs);
        String id = MediaSteps.send(zh, "audio", "url", MediaSteps.url(up.getString("sourcePath")), "sourceUrl", MediaSteps.url(up.getString("sourcePath")),
                "sourceUrlMd5", up.getString("sourceMd5"), "voicetime", 5);
        s.until(() -> MediaSteps.text(s, R.id.rxVoiceTime).equals("5\""), 20000);
        // The unread dot rxIsRead is visible before the note is played.
        assertEquals(View.VISIBLE, last(s, R.id.rxIsRead).getVisibility());
        // ShadowMediaPlayer needs media info for a source before it can prepare; the 5000 ms
        // duration matches voicetime 5.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        last(s, R.id.rxLayout).performClick();
        // Once playback runs, the dot is hidden and the stored row's voicestatus is 1.
        s.until(() -> AdPlayVoice.getInstance().isRun(), 15000);
        assertEquals(View.GONE, last(s, R.id.rxIsRead).getVisibility());
        assertEquals(1, SQLiteUtils.qureyData(DbMsgUser.class, "msgid", id).get(0).getVoicestatus());
        // The played file lies in XnetContants.fileDir under the name the upload gave it.
        File played = new File(XnetContants.fileDir, new File(up.getString("sourcePath")).getName());
        assertArrayEquals(theirs, MediaSteps.bytes(played));
    }

    @Test
    public void aRecordedVideoIsSentWithItsThumbnailAndLengthAndAReceivedOnePlaysAfterDownload() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        byte[] video = "H.264 video of the camera".getBytes();
        MediaSteps.recording = video;
        s.click(R.id.kbApps).clickText("拍摄");
        // The first tap on cameraVideo starts recording; the file's path is known only afterwards,
        // so the decoder data is registered before the second tap stops and sends.
        s.click(R.id.cameraVideo);
        // what the device's decoder finds in the recorded file: 5 s, and its first frame
        String recorded = MediaSteps.newest(Qapp.qapp.getQappFilePathFile()).getAbsolutePath();
        // Keyed by the file's absolute path, so a lookup for that path finds the 5000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(recorded, -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        s.click(R.id.cameraVideo);
        JSONObject sent = JSON.parseObject(zh.next("\"video\"", 20000));
        // 5000 ms becomes voicetime 5, which the row shows as 00:05.
        assertEquals(5, sent.getIntValue("voicetime"));
        assertArrayEquals(video, MediaSteps.get(sent.getString("sourceUrl")));
        s.until(() -> MediaSteps.text(s, R.id.tvTimeb).equals("00:05"), 10000);
        s.until(() -> ((ImageView) last(s, R.id.imgVideo)).getDrawable() instanceof BitmapDrawable, 15000); // Glide loads the thumbnail

        byte[] theirs = "H.264 video of the peer".getBytes();
        JSONObject thumb = MediaSteps.upload("t.png", MediaSteps.image(160, 120, "png"));
        JSONObject up = MediaSteps.upload("v.mp4", theirs);
        MediaSteps.send(zh, "video", "url", MediaSteps.url(thumb.getString("sourcePath")), "sourceUrl", MediaSteps.url(up.getString("sourcePath")),
                "sourceUrlMd5", up.getString("sourceMd5"), "voicetime", 7);
        // voicetime 7 shows as 00:07.
        s.until(() -> MediaSteps.text(s, R.id.rxVideoTime).equals("00:07"), 20000);
        s.until(() -> ((ImageView) last(s, R.id.rxImgVideo)).getDrawable() instanceof BitmapDrawable, 15000);
        last(s, R.id.rxLayout).performClick();
        // Tapping the received video opens VideoPlayActivity, and its video path is set once the
        // file is local.
        s.until(() -> s.top() instanceof VideoPlayActivity, 5000);
        VideoView player = s.top().findViewById(R.id.video_view);
        s.until(() -> shadowOf(player).getVideoPath() != null, 15000);
        assertArrayEquals(theirs, MediaSteps.bytes(new File(shadowOf(player).getVideoPath())));
    }

    @Test
    public void aPictureWhoseUploadFailedTurnsFailedAndATapOnTheWarningSendsItUnderTheSameId() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        // A one-element array so the interceptor lambda can read a flag the test flips later.
        boolean[] offline = {true};
        MyOkHttp.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only requests whose path contains upload fail; any other HTTP call passes through.
            if (offline[0] && chain.request().url().encodedPath().contains("upload")) throw new IOException("network down");
            return chain.proceed(chain.request());
        }).build());
        File pic = MediaSteps.file("DCIM/花.png", MediaSteps.image(300, 300, "png"));
        MediaSteps.gallery(pic);
        s.click(R.id.kbApps).clickText("相册");
        MediaSteps.item(s, R.id.pickGrid, 0);
        s.click(R.id.pickSend);
        s.until(() -> last(s, R.id.imgWarn) != null && last(s, R.id.imgWarn).getVisibility() == View.VISIBLE, 15000);
        List<DbMsgUser> failed = SQLiteUtils.qureyData(DbMsgUser.class, "msgType", "image");
        assertEquals(1, failed.size());
        // Exactly one image row exists, stored with sendStatus -1 after the failed upload.
        assertEquals(-1, failed.get(0).getSendStatus());

        // Uploads succeed from here on.
        offline[0] = false;
        last(s, R.id.imgWarn).performClick();
        JSONObject sent = JSON.parseObject(zh.next("\"image\"", 20000));
        // The retry goes out under the stored msgid.
        assertEquals(failed.get(0).getMsgid(), sent.getString("msgid"));
        s.until(() -> last(s, R.id.imgWarn).getVisibility() == View.GONE && last(s, R.id.proSend).getVisibility() == View.GONE, 10000);
        // The same row's sendStatus turns 1 once it is sent.
        assertEquals(1, SQLiteUtils.qureyData(DbMsgUser.class, "msgType", "image").get(0).getSendStatus());
    }
}
