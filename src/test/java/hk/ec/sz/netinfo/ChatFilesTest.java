/*
 * Drives the chat screen under Robolectric to check file, picture and video messages end to end.
 * Each test opens a peer session zh and a chat screen s with it. It then either acts through the
 * UI and reads what zh received, or has zh send a message built from an upload reply and waits on
 * the screen. Waits go through s.until with a timeout in milliseconds, so assertions run only
 * after uploads, downloads and database writes have landed. Received and saved files are compared
 * byte for byte in the folder that appFolder returns.
 */
package hk.ec.sz.netinfo;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import hk.ec.act.ecfile.DownFile;
import hk.ec.sz.netinfo.act.ChooseUSer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.MediaSteps.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files in a one-to-one chat, the chat's file list and media grid, and forwarding and saving what was received. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    /**
     * Screen driver for the app; it stays null until a test starts the chat, which is why end
     * checks it before ending it.
     */
    private AppStart.Screens s;
    /**
     * The other side of the chat; its next method waits up to a timeout for a message holding the
     * given fragment and returns a body that the tests parse as JSON.
     */
    private Peer zh;

    @After
    public void end() {
        // Both are guarded because a test can fail before assigning them; the screen is ended
        // before the peer closes.
        if (s != null) s.end();
        if (zh != null) zh.close();
    }

    /**
     * The app's file folder; tests build expected paths inside it, such as f plus an md5 plus .png
     * for a saved picture.
     */
    private static File appFolder() {
        return Qapp.qapp.getQappFilePathFile();
    }

    /** The file a tap just asked another app to open (the chooser's view intent). */
    private static Intent opened() {
        // peek leaves the intent queued, so calling opened twice in a row, as the file-list test
        // does, reads the same chooser both times.
        Intent chooser = shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // A tap on a downloaded file sends a chooser, so the view intent it wraps is taken from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aPickedFileIsSentWithNameAndSizeAndAReceivedOneDownloadsOnTapAndOpensWithAnotherApp() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        byte[] report = "quarterly figures, 2 pages".getBytes();
        // The file is placed under Download, so the picker reaches it by first opening the
        // Download/ folder and then the file.
        MediaSteps.file("Download/报告.pdf", report);
        s.click(R.id.kbApps).clickText("文件");
        MediaSteps.item(s, R.id.fileList, "Download/");
        MediaSteps.item(s, R.id.fileList, "报告.pdf");
        // The peer's next message holding "file" is this send; its size must equal the byte count,
        // and its sourceUrl must serve the same bytes, so the upload finished before the message
        // went out.
        JSONObject sent = JSON.parseObject(zh.next("\"file\"", 20000));
        assertEquals("报告.pdf", sent.getString("content"));
        assertEquals(report.length, sent.getIntValue("size"));
        assertArrayEquals(report, MediaSteps.get(sent.getString("sourceUrl")));
        s.until(() -> MediaSteps.text(s, R.id.fileTitle).equals("报告.pdf"), 10000);

        byte[] contract = "the contract, signed".getBytes();
        // For the receiving path the file is uploaded first, and the reply's sourcePath and
        // sourceMd5 fill the fields the app uses to fetch it.
        JSONObject up = MediaSteps.upload("合同.docx", contract);
        MediaSteps.send(zh, "file", "content", "合同.docx", "size", contract.length, "url", MediaSteps.url(up.getString("sourcePath")),
                "sourceUrl", MediaSteps.url(up.getString("sourcePath")), "sourceUrlMd5", up.getString("sourceMd5"));
        s.until(() -> MediaSteps.text(s, R.id.rxFileTitle).equals("合同.docx"), 20000);
        // The size shows raw bytes with a " B" suffix: "the contract, signed" is 20 bytes and
        // shows as "20 B".
        assertEquals(contract.length + " B", MediaSteps.text(s, R.id.rxFileSize));
        // The first tap on the newest received row starts the download, and the label turns to 已下载
        // once the file is complete.
        last(s, R.id.rxLayout).performClick();
        s.until(() -> MediaSteps.text(s, R.id.rxFileIsDown).equals("已下载"), 15000);
        assertArrayEquals(contract, MediaSteps.bytes(new File(appFolder(), "合同.docx")));
        // A second tap on the same row, now downloaded, opens the file instead of fetching it
        // again.
        last(s, R.id.rxLayout).performClick();
        Intent view = opened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the part of the path from the ecfile segment on is compared, leaving out whatever
        // root precedes it.
        assertEquals("ecfile/合同.docx", view.getData().getPath().substring(view.getData().getPath().indexOf("ecfile")));
    }

    @Test
    public void theChatsFileListOpensAFileToDownloadWithItsRingAndThenToOpen() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        byte[] plan = "the plan, version 3".getBytes();
        JSONObject up = MediaSteps.upload("计划.xlsx", plan);
        MediaSteps.send(zh, "file", "content", "计划.xlsx", "size", plan.length, "url", MediaSteps.url(up.getString("sourcePath")),
                "sourceUrl", MediaSteps.url(up.getString("sourcePath")), "sourceUrlMd5", up.getString("sourceMd5"));
        s.until(() -> MediaSteps.text(s, R.id.rxFileTitle).equals("计划.xlsx"), 20000);
        // Opens the chat details, then the history search, then its file tab, which lists the file
        // name together with the sender's name.
        s.click(R.id.catfreiend).click(R.id.findRecord).click(R.id.fileChoose);
        s.until(() -> s.texts().contains("计划.xlsx") && s.texts().contains("郑浩"), 10000);
        s.clickText("计划.xlsx");
        // Tapping a file there opens DownFile, which already shows the size before any download.
        assertTrue(s.top() instanceof DownFile);
        assertTrue(s.texts().contains(plan.length + " B"));
        // The first tap starts the download: the progress ring replaces the button while it runs.
        s.top().findViewById(R.id.fileBtn).performClick();
        assertEquals(View.VISIBLE, s.top().findViewById(R.id.circleview).getVisibility());
        assertEquals(View.GONE, s.top().findViewById(R.id.fileBtn).getVisibility());
        // Done only when the button reads 用其他应用打开 and the file on disk has its full length, so a
        // partly written file is never read.
        s.until(() -> s.texts().contains("用其他应用打开") && new File(appFolder(), "计划.xlsx").length() == plan.length, 15000);
        assertEquals(View.GONE, s.top().findViewById(R.id.circleview).getVisibility());
        assertArrayEquals(plan, MediaSteps.bytes(new File(appFolder(), "计划.xlsx")));
        // The same button now hands the file to another app.
        s.top().findViewById(R.id.fileBtn).performClick();
        assertEquals("ecfile/计划.xlsx", opened().getData().getPath().substring(opened().getData().getPath().indexOf("ecfile")));
    }

    /** The peer sends a video with its thumbnail; returns {video bytes, thumbnail bytes, the upload reply of the video}. */
    private Object[] peerSendsAVideo() throws Exception {
        // The nanoTime suffix gives each call distinct video bytes.
        byte[] video = ("H.264 video " + System.nanoTime()).getBytes(), thumb = MediaSteps.image(120, 90, "png");
        JSONObject t = MediaSteps.upload("t.png", thumb), up = MediaSteps.upload("v.mp4", video);
        // The thumbnail goes in url and the video in sourceUrl; voicetime carries the length in
        // seconds.
        MediaSteps.send(zh, "video", "url", MediaSteps.url(t.getString("sourcePath")), "sourceUrl", MediaSteps.url(up.getString("sourcePath")),
                "sourceUrlMd5", up.getString("sourceMd5"), "voicetime", 4);
        // A voicetime of 4 shows as 00:04, which marks the received row as drawn.
        s.until(() -> MediaSteps.text(s, R.id.rxVideoTime).equals("00:04"), 20000);
        return new Object[]{video, thumb, up};
    }

    @Test
    public void theChatsMediaGridSavesForwardsAndDeletesWhatItHolds() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        File pic = MediaSteps.file("DCIM/湖.png", MediaSteps.image(500, 400, "png"));
        MediaSteps.gallery(pic);
        s.click(R.id.kbApps).clickText("相册");
        // Picks the first gallery picture and sends it; the peer's copy supplies the sourceUrlMd5
        // later used for the saved file's name.
        MediaSteps.item(s, R.id.pickGrid, 0);
        s.click(R.id.pickSend);
        JSONObject picture = JSON.parseObject(zh.next("\"image\"", 20000));
        JSONObject video = (JSONObject) peerSendsAVideo()[2];

        s.click(R.id.catfreiend).click(R.id.findRecord).click(R.id.mediaChoose);
        GridView grid = s.top().findViewById(R.id.ngridView);
        // Two cells: the sent picture and the received video.
        s.until(() -> grid.getChildCount() == 2, 10000);
        s.click(R.id.head_tvBeizhu);
        grid.getChildAt(0).findViewById(R.id.imgChoose).performClick();
        s.clickText("保存");
        // A saved picture is named f, then its sourceUrlMd5, then .png, inside the app folder.
        File saved = new File(appFolder(), "f" + picture.getString("sourceUrlMd5") + ".png");
        s.until(() -> saved.length() == pic.length(), 15000);
        assertArrayEquals(MediaSteps.bytes(pic), MediaSteps.bytes(saved));

        grid.getChildAt(0).findViewById(R.id.imgChoose).performClick();
        grid.getChildAt(1).findViewById(R.id.imgChoose).performClick();
        // 转发 opens the contact chooser, and tapping the peer's name sends the selection to that
        // peer.
        s.clickText("转发").until(() -> s.top() instanceof ChooseUSer && s.texts().contains("郑浩"), 15000).clickText("郑浩");
        JSONObject forwarded = JSON.parseObject(zh.next("\"video\"", 20000));
        // The forward reuses the URL of the original upload.
        assertEquals(MediaSteps.url(video.getString("sourcePath")), forwarded.getString("sourceUrl"));
        // Back on the grid screen, checked by identity with the same GridView instance.
        s.until(() -> s.top().findViewById(R.id.ngridView) == grid, 10000);
        s.clickText("删除");
        s.until(() -> grid.getChildCount() == 1, 10000);
        // The forwarded message is stored asynchronously, so its row is awaited first; with it
        // stored, exactly one video row is counted.
        s.until(() -> !SQLiteUtils.qureyData(DbMsgUser.class, "msgid", forwarded.getString("msgid")).isEmpty(), 15000);
        assertEquals(1, SQLiteUtils.qureyData(DbMsgUser.class, "msgType", "video").size());
    }

    @Test
    public void forwardingAReceivedVideoDownloadsTheVideoFirstAndSendsItOn() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        Object[] sent = peerSendsAVideo();
        // Forwards through the menu of the newest received row.
        MediaSteps.menu(s, last(s, R.id.rxLayout), "转发");
        // settle(500) lets the chooser settle before the name is tapped.
        s.until(() -> s.top() instanceof ChooseUSer && s.texts().contains("郑浩"), 15000).settle(500).clickText("郑浩");
        JSONObject forwarded = JSON.parseObject(zh.next("\"video\"", 20000));
        assertEquals(MediaSteps.url(((JSONObject) sent[2]).getString("sourcePath")), forwarded.getString("sourceUrl"));
        s.until(() -> !SQLiteUtils.qureyData(DbMsgUser.class, "msgid", forwarded.getString("msgid")).isEmpty(), 15000);
        List<DbMsgUser> row = SQLiteUtils.qureyData(DbMsgUser.class, "msgid", forwarded.getString("msgid"));
        // The stored forwarded row's getLocalVideo file holds the original video bytes, so the
        // video was downloaded before it was sent on.
        assertArrayEquals((byte[]) sent[0], MediaSteps.bytes(new File(row.get(0).getLocalVideo())));
    }

    @Test
    public void savingAReceivedVideoKeepsTheVideoNotItsThumbnail() throws Exception {
        zh = MediaSteps.peer();
        s = MediaSteps.chat(zh);
        Object[] sent = peerSendsAVideo();
        MediaSteps.menu(s, last(s, R.id.rxLayout), "保存");
        // A saved video is named v, then the upload's sourceMd5, then .mp4; its bytes must be the
        // video's, not the thumbnail's.
        File saved = new File(appFolder(), "v" + ((JSONObject) sent[2]).getString("sourceMd5") + ".mp4");
        s.until(() -> saved.length() == ((byte[]) sent[0]).length, 15000).settle(500);
        assertArrayEquals((byte[]) sent[0], MediaSteps.bytes(saved));
    }
}
