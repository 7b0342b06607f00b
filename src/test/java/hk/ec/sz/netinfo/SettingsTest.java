package hk.ec.sz.netinfo;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import hk.ec.act.CommenAct;
import hk.ec.act.MsgRemindAct;
import hk.ec.act.SystemSetAct;
import hk.ec.act.UninterruptAct;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.act.LoginAct;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings reached from the Me tab: reminders, general, do-not-disturb, clearing history and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String ZHANG = "13800000001";
    private AppStart.Screens s;

    @After
    public void tearDown() {
        if (s != null) {
            s.end();
        }
    }

    private void openSettings() {
        if (s == null) {
            s = AppStart.Screens.loginAs(ZHANG, "123456");
        }
        s.click(R.id.settings_tab).click(R.id.sysset);
        assertTrue(s.top() instanceof SystemSetAct);
    }

    @Test
    public void reminderAndGeneralSwitchesAreKeptAndDoNotDisturbOpens() {
        openSettings();
        s.click(R.id.msgremind);
        assertTrue(s.top() instanceof MsgRemindAct);
        s.click(R.id.voiceen);
        assertEquals(View.VISIBLE, s.top().findViewById(R.id.priviewLayout).getVisibility());
        s.click(R.id.previewNotication).click(R.id.shake).click(R.id.voice).click(R.id.voice);
        back();
        s.click(R.id.msgremind);
        assertSwitches(true, R.id.voiceen, R.id.previewNotication, R.id.shake);
        assertSwitches(false, R.id.voice, R.id.mediaNotication);
        assertTrue(saved("newmessage") && saved("preview") && saved("shake") && !saved("voice"));
        s.click(R.id.voiceen);
        assertEquals(View.GONE, s.top().findViewById(R.id.priviewLayout).getVisibility());
        assertFalse(saved("newmessage"));
        back();

        s.click(R.id.common);
        assertTrue(s.top() instanceof CommenAct);
        s.click(R.id.backmsg);
        back();
        s.click(R.id.common);
        assertSwitches(true, R.id.backmsg);
        assertSwitches(false, R.id.playvoice);
        back();

        s.click(R.id.uninterrupted);
        assertTrue(s.top() instanceof UninterruptAct);
        assertEquals("勿扰模式", ((TextView) s.top().findViewById(R.id.head_tvTitle)).getText().toString());
    }

    @Test
    public void previewWithoutNotificationPermissionTurnsItselfOff() {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        openSettings();
        s.click(R.id.msgremind).click(R.id.previewNotication);
        assertSwitches(false, R.id.previewNotication);
        assertFalse(saved("preview"));
    }

    @Test
    public void clearAllHistoryEmptiesTheMessageTables() throws Exception {
        s = AppStart.Screens.loginAs(ZHANG, "123456");
        s.until(() -> XConnection.getInstance().isAuthenticated(), 15000);
        try (Peer lina = Peer.login("13800000002", "123456")) {
            lina.send("zhangwei@chat.example", "{\"msgType\":\"text\",\"msgid\":\"" + UUID.randomUUID().toString().toUpperCase()
                    + "\",\"createTime\":\"" + System.currentTimeMillis() + "\",\"clientType\":\"PC\",\"content\":\"清除前\"}");
            s.until(() -> !SQLiteUtils.qureyData(DbMsgUser.class).isEmpty() && !SQLiteUtils.qureyData(RxMsg.class).isEmpty(), 15000);
        }
        openSettings();
        s.click(R.id.clearAllhistory).popup(R.id.delHistory);
        assertEquals("聊天记录删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SQLiteUtils.qureyData(DbMsgUser.class).isEmpty());
        assertTrue(SQLiteUtils.qureyData(DbMsgRoom.class).isEmpty());
        assertTrue(SQLiteUtils.qureyData(RxMsg.class).isEmpty());
    }

    @Test
    public void logOutClosesTheConnectionReturnsToLoginAndANewStartRoutesThere() {
        s = AppStart.Screens.loginAs(ZHANG, "123456");
        s.until(() -> XConnection.getInstance().isAuthenticated(), 15000);
        XMPPTCPConnection connection = XConnection.getInstance().getXmppConnection();
        openSettings();
        s.click(R.id.outlogin).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof LoginAct, 15000);
        assertFalse(connection.isConnected());
        assertFalse(USerUtils.getLoginStatus());

        s = s.relaunch();
        s.until(() -> s.top() instanceof LoginAct, 15000);
        assertEquals(ZHANG, ((EditText) s.top().findViewById(R.id.et_user_account)).getText().toString());
    }

    /** The header's back arrow (it takes one tap per two seconds). */
    private void back() {
        s.settle(2000).click(R.id.topimg);
    }

    private void assertSwitches(boolean on, int... ids) {
        for (int id : ids) {
            assertEquals(s.top().getResources().getResourceEntryName(id), on, ((CompoundButton) s.top().findViewById(id)).isChecked());
        }
    }

    private boolean saved(String key) {
        return SharedPreferencesUtil.getBooleanSharedPreferences(RuntimeEnvironment.getApplication(), "messagestatus", key);
    }
}
