/*
 * Robolectric tests of sign-in, password change and session start against the running servers. An
 * OkHttp interceptor installed in `MyOkHttp` records each request into `asked` and shifts the
 * server's clock reply back one hour. The session-start test inspects that record, clears it and
 * relaunches the app to check what a later start asks for. Server changes register an undo in
 * `restore`, and the teardown runs those undos after the screens end, in the order they were
 * added.
 */
package hk.ec.sz.netinfo;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.voice.LinphoneManager;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.sz.netinfo.act.LoginAct;
import hk.ec.sz.netinfo.act.ModifyPass;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.fragment.FriendFragment;
import hk.ec.sz.netinfo.fragment.MeFragment;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.fragment.OfficeFragment;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.ec.utils.UtilsTime;
import hk.jalvovia.org.OrgMng;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, change the password and the session start on the main screen, against the running servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private static final String ZHANG = "13800000001", LINA = "13800000002", LINA_JID = "lina@chat.example";
    /**
     * One hour in milliseconds (3600 × 1000). It is used both to shift the server clock and to
     * check the app's adjusted time.
     */
    private static final long HOUR = 3600_000L;
    /** Requests the app made, as "path param=value ...". */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Undo actions for changes made on the shared server, so that later tests find the same
     * accounts, passwords and names.
     */
    private final List<Runnable> restore = new ArrayList<>();
    private AppStart.Screens s;

    @After
    public void tearDown() throws Exception {
        // The screens are ended before any undo post is sent.
        if (s != null) {
            s.end();
        }
        for (Runnable r : restore) {
            r.run();
        }
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensTheMainScreen() {
        s = AppStart.Screens.loginAs(ZHANG, "123456");
        assertTrue(s.top() instanceof Style3Activity);
        assertTrue(USerUtils.getLoginStatus());
        assertEquals("zhangwei@chat.example", USerUtils.getUserName());
        assertEquals("张伟", USerUtils.getUserNick());
        assertEquals(ZHANG, USerUtils.getPhone());
        assertEquals("800101", USerUtils.getUserSipNo());
        assertEquals("技术部", USerUtils.getOrgName());
        assertFalse(USerUtils.getToken().isEmpty());
        assertEquals("", USerUtils.getLoginPass()); // the password is not kept
    }

    /** A sign-in on another device (notice 1015) shows the server's words, and the button logs out. */
    @Test
    public void aSignInElsewhereShowsTheServersWordsAndItsButtonLogsOut() throws Exception {
        // The test waits for the session to finish loading before posting notice 1015, so the
        // notice reaches a signed-in session.
        s = AppStart.Screens.loginAs(ZHANG, "123456").sessionLoaded();
        Peer.post("/admin/notice", "to", "zhangwei@chat.example", "msgType", "1015", "content", "账号已在电脑端登录");
        // The check reads the message view of whichever dialog was shown last.
        s.until(() -> "账号已在电脑端登录".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTag)).getText().toString()), 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        s.until(() -> s.top() instanceof LoginAct, 15000);
        assertFalse(USerUtils.getLoginStatus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        s = AppStart.Screens.launch().click(R.id.gress);
        // The password differs from the right one by one extra digit, and the server's refusal
        // text comes back as a toast.
        s.type(R.id.et_user_account, ZHANG).type(R.id.et_pass_word, "1234567").click(R.id.tv_btn_login);
        s.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The short settle gives any navigation time to happen before the check that the login
        // screen is still on top.
        assertTrue(s.settle(500).top() instanceof LoginAct);
        assertFalse(USerUtils.getLoginStatus());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        // The undo is registered before the change, so a failure part-way still sets the password
        // back. It posts the new password as the old one and the original as the new one.
        restore.add(() -> post("/ec-server/ec-user/updPass", "mobile", LINA, "oldPass", "654321", "newPass", "123456"));
        s = AppStart.Screens.launch().click(R.id.gress).click(R.id.tvUpdPass);
        s.type(R.id.tvPhone, LINA).type(R.id.oldpass, "123456").type(R.id.newpass1, "654321").type(R.id.newpass2, "654321");
        s.click(R.id.loginok).until(() -> s.top() instanceof LoginAct, 15000);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // The original password must now be refused.
        s.type(R.id.et_user_account, LINA).type(R.id.et_pass_word, "123456").click(R.id.tv_btn_login);
        s.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        s.type(R.id.et_pass_word, "654321").click(R.id.tv_btn_login);
        s.until(() -> s.top() instanceof Style3Activity, 15000);
    }

    @Test
    public void passwordChangeRefusesAWrongPhoneTheSamePasswordTwoDifferentEntriesAndAWrongOldPassword() {
        s = AppStart.Screens.launch().click(R.id.gress).click(R.id.tvUpdPass);
        // The phone number has 10 digits instead of 11. Each check here waits only 300 ms, through
        // `toastOf`.
        s.type(R.id.tvPhone, "1380000000").type(R.id.oldpass, "123456").type(R.id.newpass1, "654321").type(R.id.newpass2, "654321");
        assertEquals("手机号码错误", toastOf(R.id.loginok));
        // The new password is the same as the old one.
        s.type(R.id.tvPhone, LINA).type(R.id.newpass1, "123456").type(R.id.newpass2, "123456");
        assertEquals("新密码和原密码不能一致", toastOf(R.id.loginok));
        // The two new entries differ only in their last digit.
        s.type(R.id.newpass1, "654321").type(R.id.newpass2, "654320");
        assertEquals("新密码两次不一致", toastOf(R.id.loginok));
        // The wrong old password can only be judged by the server, so this check waits up to 15 s
        // instead of the 300 ms settle.
        s.type(R.id.oldpass, "111111").type(R.id.newpass2, "654321").click(R.id.loginok);
        s.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(s.top() instanceof ModifyPass);
        // A direct login with the original password still succeeds, which shows the refused change
        // left it unchanged.
        assertTrue(post("/ec-server/ec-user/login", "loginId", LINA, "userPass", "123456", "clientType", "PC").contains("\"success\":true"));
    }

    @Test
    public void sessionStartLoadsUsersOrganisationsVersionsRoomsAndClockThenALaterStartAppliesTheChanges() throws Exception {
        // The room is created by the other account with this user as a member, so the session
        // start must load a room the app has never seen.
        String room = JSON.parseObject(post("/ec-server/muc-room/create", "userJid", LINA_JID, "userJids", "zhangwei@chat.example"))
                .getJSONObject("data").getString("jid");
        // The undo removes both members, which empties the room.
        restore.add(() -> post("/ec-server/muc-room-user/removeUserNew", "roomJid", room, "userJid", LINA_JID,
                "userJids", LINA_JID + ",zhangwei@chat.example"));
        // Installed before sign-in so every request made during the session start is recorded and
        // every clock reading is shifted.
        recordRequestsWithTheServerClockAnHourBehind();
        s = AppStart.Screens.loginAs(ZHANG, "123456");
        // `asked` matches by prefix, so "page=5" here means at least a fifth user page was
        // requested. The room check reads the local table, not the screen.
        s.until(() -> XConnection.getInstance().isAuthenticated() && asked("/version/getLastVersion") && asked("/ec-org/getAll")
                && asked("/ec-user/getPageAll page=5") && !SQLiteUtils.qureyData(InfoRoomUser.class, "jid", room).isEmpty(), 20000);
        s.settle(500);

        assertTrue(XConnection.getInstance().getXmppConnection().isSecureConnection());
        assertEquals("zhangwei@chat.example/android", XConnection.getInstance().getXmppConnection().getUser().toString());
        List<String> pages = new ArrayList<>();
        for (String a : asked) {
            if (a.startsWith("/ec-user/getPageAll")) {
                pages.add(a);
            }
        }
        // Pages are recorded in the order they were asked for, so the fifth entry (index 4) must
        // be page 5. The list is the failure message.
        assertTrue(pages.toString(), pages.size() >= 5 && pages.get(4).equals("/ec-user/getPageAll page=5"));
        assertEquals("宋杰", user("songjie@chat.example").getUserName());
        s.until(() -> "市场部".equals(org("1003").getOrgName()), 15000);
        JSONObject last = JSON.parseObject(post("/ec-server/version/getLastVersion")).getJSONObject("data");
        // The version codes stored locally must equal the server's latest ones, read fresh from
        // the server just above.
        s.until(() -> last.getIntValue("userVcode") == SharedPreferencesUtil.getIntSharedPreferences(s.top(), OrgMng.OrgVcode, OrgMng.OrgVcodeUSer)
                && last.getIntValue("orgVcode") == SharedPreferencesUtil.getIntSharedPreferences(s.top(), OrgMng.OrgVcode, OrgMng.OrgVcodeOrg), 15000);
        // The app's time must sit within 15 s of local time minus one hour. That only holds if it
        // took its offset from the shifted `/public/getCurrentTime` reply.
        s.until(() -> Math.abs(UtilsTime.getSystemTime() - (System.currentTimeMillis() - HOUR)) < 15000, 15000);
        assertNotNull(LinphoneManager.getLinphoneManeger().getMessenger());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        Style3Activity main = s.top(Style3Activity.class);
        // A null title skips the header check for that tab.
        assertTabShows(main, R.id.record_tab, FriendFragment.class, "通讯录");
        assertTabShows(main, R.id.contact_tab, OfficeFragment.class, null);
        assertTabShows(main, R.id.settings_tab, MeFragment.class, "我的");
        assertTabShows(main, R.id.today_tab, MsgFragment.class, "消息");

        post("/admin/user", "ecCode", LINA_JID, "userName", "李娜娜");
        restore.add(() -> post("/admin/user", "ecCode", LINA_JID, "userName", "李娜"));
        post("/admin/org", "orgCode", "1002", "remark", "jobA");
        restore.add(() -> post("/admin/org", "orgCode", "1002", "remark", ""));
        // Clearing the record leaves only the relaunch's requests for the check below.
        asked.clear();
        s = s.relaunch();
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        s.until(() -> "李娜娜".equals(user(LINA_JID).getUserName()) && "jobA".equals(org("1002").getRemark()), 20000);
        // The relaunch checks the org version and fetches the changed records. It must not page
        // through all users again.
        assertTrue(asked.toString(), asked("/version/getOrgVcode") && !asked("/ec-user/getPageAll"));
        s.until(() -> XConnection.getInstance().isAuthenticated(), 15000);
    }

    private void assertTabShows(Style3Activity main, int tab, Class<?> fragment, String title) {
        s.click(tab);
        // Fragments are looked up by their class name as the tag; a missing fragment fails here
        // with a NullPointerException.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).isVisible());
        if (title != null) {
            assertEquals(title, ((TextView) main.findViewById(R.id.msgCenter)).getText().toString());
        }
    }

    private String toastOf(int button) {
        // After 300 ms the latest toast is read. If no new toast appeared, an older one's text is
        // returned.
        s.click(button).settle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    private static USer user(String jid) {
        // `get(0)` throws if no row matches, so callers wait for the data before using this.
        return SQLiteUtils.qureyData(USer.class, "name", jid).get(0);
    }

    private static TableOrg org(String code) {
        return SQLiteUtils.qureyData(TableOrg.class, "orgCode", code).get(0);
    }

    /**
     * Prefix match: "/ec-user/getPageAll" matches any page, and "…page=5" would also match
     * "page=50".
     */
    private boolean asked(String path) {
        for (String a : asked) {
            if (a.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /** Records each request; the server's clock reading comes back an hour behind the local clock. */
    private void recordRequestsWithTheServerClockAnHourBehind() {
        MyOkHttp.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request q = chain.request();
            // For example, "/ec-server/version/getLastVersion" is recorded as
            // "/version/getLastVersion".
            String path = q.url().encodedPath().replaceFirst("^/ec-server", "");
            StringBuilder line = new StringBuilder(path);
            // Form fields are appended in body order, giving entries like "/ec-user/getPageAll
            // page=5".
            if (q.body() instanceof FormBody) {
                FormBody f = (FormBody) q.body();
                for (int i = 0; i < f.size(); i++) {
                    line.append(' ').append(f.name(i)).append('=').append(f.value(i));
                }
            }
            Response r = chain.proceed(q);
            if (path.equals("/public/getCurrentTime")) {
                // Reading the body consumes it, so the response is rebuilt with the edited JSON.
                JSONObject reply = JSON.parseObject(r.body().string());
                // The "data" field holds milliseconds, and one hour is subtracted from it.
                reply.put("data", reply.getLongValue("data") - HOUR);
                r = r.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), reply.toJSONString())).build();
            }
            // The entry is added only after the response arrives, so a request that throws in
            // `proceed` is not recorded.
            asked.add(line.toString());
            return r;
        }).build());
    }

    private static String post(String path, String... params) {
        try {
            // Checked exceptions are wrapped so this can be called inside `Runnable` undos and
            // `until` lambdas.
            return Peer.post(path, params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
