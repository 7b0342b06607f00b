/*
 * Checks the app's message notice (id 1001) and beep as the peer sends texts while the app sits on
 * other screens, with the reminder switches on or off, in an open chat and in a muted one.
 * Robolectric shadows record posted notices and played tones, so tests read them directly. A last
 * test sends shared text into the app the way another app would and checks it reaches the group or
 * the contact picked from the list. The screens and the peer are fields, so the @After method can
 * close them whatever a test reached.
 */
package hk.ec.sz.netinfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToneGenerator;

import hk.ec.act.MsgRemindAct;
import hk.ec.ecshare.ShareEc;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.ChatSteps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices and the beep for a message in a chat that is not open (MsgRemindAct's switches), and sharing text into the app. */
@RunWith(RobolectricTestRunner.class)
public class NotifyShareTest {
    private AppStart.Screens s;
    private Peer zq;

    @Before
    public void quiet() {
        // The recorded tones are static, so each test starts its counts from zero.
        ShadowToneGenerator.reset();
    }

    @After
    public void end() {
        // The peer is closed before the app ends.
        if (zq != null) zq.close();
        if (s != null) s.end();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notices() {
        return shadowOf(manager());
    }

    /** Turns on these switches of the message reminder settings (Me tab, 系统设置, 消息提醒). */
    private void remind(int... switches) {
        // The path Me tab, 系统设置, 消息提醒; each click below flips one switch, and all start off, as
        // the second test shows.
        s.click(R.id.settings_tab).click(R.id.sysset).click(R.id.msgremind);
        assertTrue(s.top() instanceof MsgRemindAct);
        for (int id : switches) {
            s.click(id);
        }
    }

    /** The peer's message arrives (its row shows on the main screen or the text in the open chat). */
    private String arrives(String word) throws Exception {
        ChatSteps.texts(zq, word, 1);
        // Waits until exactly one stored message reads word followed by 0, the text this call
        // returns.
        s.until(() -> SQLiteUtils.qureyData(DbMsgUser.class, "msg", word + 0).size() == 1, 20000);
        // Gives the app time to raise any notice and beep for the stored message.
        s.settle(500);
        return word + 0;
    }

    @Test
    public void aMessageOfAChatNotOpenRaisesANoticeWithSenderAndTextAndABeep() throws Exception {
        s = ChatSteps.login();
        zq = ChatSteps.peer();
        // A first message arrives before any switch is on.
        arrives("先" + System.nanoTime() % 100000);
        remind(R.id.voiceen, R.id.voice, R.id.previewNotication);
        String text = arrives("通知" + System.nanoTime() % 100000);
        s.until(() -> notices().getNotification(1001) != null, 15000);
        Notification n = notices().getNotification(1001);
        assertEquals("周强", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        // Exactly one tone: the message before the switches went on did not beep.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void withTheSwitchesOffNothingSoundsAndWithoutPreviewOnlyTheCountShows() throws Exception {
        s = ChatSteps.login();
        zq = ChatSteps.peer();
        arrives("静" + System.nanoTime() % 100000);
        // With every switch at its default, neither notice nor tone follows a message.
        assertNull(notices().getNotification(1001));
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        remind(R.id.voiceen);
        arrives("计" + System.nanoTime() % 100000);
        s.until(() -> notices().getNotification(1001) != null, 15000);
        // Without preview, the notice shows only a count instead of the text.
        assertEquals("你收到了1条新消息", notices().getNotification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void theOpenChatAndAMutedChatRaiseNoNotice() throws Exception {
        s = ChatSteps.login();
        zq = ChatSteps.peer();
        remind(R.id.voiceen, R.id.voice);
        // Two taps on the top button, 2.1 s apart so the second is not a repeat, leave the
        // settings screens.
        s.settle(2100).click(R.id.topimg).settle(2100).click(R.id.topimg).click(R.id.today_tab);
        String p = "开" + System.nanoTime() % 100000;
        show(s, arrives(p)).settle(2100).clickText(p + 0);
        assertTrue(s.top() instanceof XChatAct);
        // The message that arrived before the chat opened raised a notice; cancelling it lets the
        // next check see only the new one.
        s.until(() -> notices().getNotification(1001) != null, 15000);
        manager().cancelAll();
        show(s, arrives(p + "聊"));
        assertNull(notices().getNotification(1001));
        // Mutes this chat from its settings, then leaves back to the main screen.
        s.click(R.id.catfreiend).loaded().click(R.id.msgdisturb).settle(2100).click(R.id.topimg).settle(2100).click(R.id.topimg);
        assertTrue(s.top() instanceof Style3Activity);
        // Earlier messages of this test beeped, so the muted message's count starts from zero.
        ShadowToneGenerator.reset();
        arrives(p + "扰");
        assertNull(notices().getNotification(1001));
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void sharedTextGoesToTheGroupOrContactPickedFromTheAppsList() throws Exception {
        String room = ChatSteps.group();
        zq = ChatSteps.peer();
        MultiUserChat muc = RoomSteps.join(zq, room);
        s = ChatSteps.login();
        // Waits for the stored contacts, the app's user in the room and the stored group, so the
        // share list is complete.
        s.until(() -> SQLiteUtils.qureyData(USer.class).size() >= 18 && RoomSteps.inRoom(muc, ChatSteps.ME)
                && !SQLiteUtils.qureyData(InfoRoomUser.class, "name", ChatSteps.GROUP).isEmpty(), 20000);
        share("看看 http://example.org");
        int title = s.texts().indexOf("选择分享的人");
        // The list puts the group first, then the first contact.
        assertEquals(java.util.Arrays.asList(ChatSteps.GROUP, "张伟"), s.texts().subList(title + 1, title + 3));
        ListView list = s.top().findViewById(R.id.listview);
        // One row per stored contact plus one for the group.
        assertEquals(1 + SQLiteUtils.qureyData(USer.class).size(), list.getCount());
        s.clickText(ChatSteps.GROUP);
        // The shared text, link included, arrives unchanged through the group.
        assertEquals("看看 http://example.org", JSON.parseObject(zq.next("看看", 15000)).getString("content"));
        s.until(() -> s.top() instanceof Style3Activity, 15000);

        share("没有链接的一句话");
        ((ListView) s.top().findViewById(R.id.listview)).setSelection(8);
        s.settle(300).clickText("周强");
        assertEquals("没有链接的一句话", JSON.parseObject(zq.next("没有链接", 15000)).getString("content"));
        s.until(() -> s.top() instanceof Style3Activity, 15000);
    }

    /** Another app shares this text: the app's list of groups and contacts opens. */
    private void share(String text) {
        Context app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Targets the app's own activity that handles a plain-text share, so no chooser is
        // involved.
        send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        // Android requires a new task when an activity is started from the application context.
        app.startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        show(s.settle(300), ChatSteps.GROUP);
        assertTrue(s.top() instanceof ShareEc);
    }
}
