/*
 * Drives the contacts tab end to end under Robolectric. Each test logs a seeded account in through
 * AppStart.Screens and waits for the first-start loading dialog to close. It then clicks, types
 * and polls the rendered texts. The first test also changes a contact's position on the server
 * through Peer.post, so the After method ends the session and puts that field back. The field s
 * holds the screens so teardown can end them even after a failed assertion.
 */
package hk.ec.sz.netinfo;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import hk.ec.act.AcOtherUser;
import hk.ec.act.OrgAct;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The contacts tab, the organisation tree and its search, and the contact card, as 王芳. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Account id of the contact whose position the first test changes on the server and restore
     * sets back.
     */
    private static final String LIU = "liuyang@chat.example";

    /**
     * Null until a test has logged in, which restore checks before ending the session.
     */
    private AppStart.Screens s;

    @After
    public void restore() throws Exception {
        if (s != null) {
            s.end();
        }
        // Runs after every test, passed or failed, so the server-side change made by the first
        // test does not carry into later tests.
        Peer.post("/admin/user", "ecCode", LIU, "pstName", "专员");
    }

    /** Logs in and waits until the first start's loading dialog has closed (users and organisations stored). */
    static AppStart.Screens loggedIn(String mobile) {
        AppStart.Screens s = AppStart.Screens.loginAs(mobile, "123456");
        // A null dialog keeps the wait going, since the loading dialog has not appeared yet; the
        // wait ends once it exists and is no longer showing.
        return s.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }, 20000);
    }

    private static String startingWith(AppStart.Screens s, String prefix) {
        // Falls back to the prefix plus a question mark when no text matches, so the caller gets a
        // non-null text that is not on screen.
        return s.texts().stream().filter(t -> t.startsWith(prefix)).findFirst().orElse(prefix + "?");
    }

    @Test
    public void orgTreePinyinSearchCardWithServerChangeAndChat() throws Exception {
        s = loggedIn("13800000003");
        s.click(R.id.record_tab);
        assertTrue(s.texts().containsAll(Arrays.asList("示例集团", "市场部")));

        s.click(R.id.orgPart).until(() -> s.texts().contains("刘洋"), 15000);
        assertTrue(s.top() instanceof OrgAct);
        assertTrue(s.texts().containsAll(Arrays.asList("示例集团", "市场部", "王芳", "市场部-专员")));
        // Tapping the root entry goes back to the top level, where the department shown before is
        // no longer listed.
        s.clickText("示例集团").until(() -> s.texts().contains("赵磊"), 15000);
        assertFalse(s.texts().contains("市场部"));
        // Department rows carry a member count in parentheses, so the row is found by its prefix
        // rather than by an exact text.
        s.clickText(startingWith(s, "技术部(")).until(() -> s.texts().contains("张伟"), 15000);
        assertTrue(s.texts().containsAll(Arrays.asList("示例集团", "技术部")));

        // The position is changed before the search so the card's later text shows the server's
        // current value.
        Peer.post("/admin/user", "ecCode", LIU, "pstName", "组长");
        // Pinyin letters match the contact by name and filter out the member shown before.
        s.type(R.id.inputValue, "liu").until(() -> s.texts().contains("刘洋"), 15000);
        assertFalse(s.texts().contains("张伟"));
        s.clickText("刘洋").until(() -> s.texts().contains("职业   组长"), 15000);
        assertTrue(s.top() instanceof AcOtherUser);
        assertTrue(s.texts().containsAll(Arrays.asList("手机   13800000004", "部门   市场部")));
        // Each card row renders label and value as one text joined by three spaces, so no bare
        // label may appear on its own.
        assertTrue(Collections.disjoint(s.texts(), Arrays.asList("手机", "邮箱", "组织", "部门", "职务", "生日"))); // each label once

        s.click(R.id.imgChat).until(() -> s.top() instanceof XChatAct, 15000);
        // The chat is opened for the contact's account: the parcelled user extra carries that
        // account id as its name.
        assertEquals(LIU, ((hk.ec.sz.netinfo.bean.USer) s.top().getIntent().getParcelableExtra("userinfo")).getName());
        assertTrue(s.texts().contains("刘洋"));

        // Backs out one screen at a time until the main tabbed activity is on top, however many
        // screens the chat path stacked.
        while (!(s.top() instanceof Style3Activity)) {
            s.clickText("返回");
        }
        assertTrue(s.texts().containsAll(Arrays.asList("联系人", "刘洋")));
    }

    @Test
    public void orgSearchMatchesNamesAndAWordWithoutHitsShowsTheTree() {
        s = loggedIn("13800000003");
        s.click(R.id.record_tab).click(R.id.orgNext).until(() -> s.texts().contains("赵磊"), 15000);
        // A single character matches by name and hides the tree's other members.
        s.type(R.id.inputValue, "芳").until(() -> !s.texts().contains("赵磊") && s.texts().contains("王芳"), 15000);
        assertTrue(s.texts().contains("王芳"));
        // A word with no hits falls back to the full tree rather than an empty list.
        s.type(R.id.inputValue, "zzz").until(() -> s.texts().contains("赵磊"), 15000);
        assertFalse(s.texts().contains("王芳"));
    }

    /** A word over 100 GBK bytes (spaces not counted) loses what was just typed, and the tree stays. */
    @Test
    public void aSearchWordOverTheLimitIsTakenBack() {
        s = loggedIn("13800000003");
        s.click(R.id.record_tab).click(R.id.orgNext).until(() -> s.texts().contains("赵磊"), 15000);
        // Sixty copies of a character and a space give 120 characters. Without spaces that is 60
        // two-byte GBK characters, 120 bytes, over the 100-byte limit. The settle lets the text
        // watcher run before the field is read.
        s.type(R.id.inputValue, String.join("", Collections.nCopies(60, "芳 "))).settle(300);
        assertEquals("", ((EditText) s.top().findViewById(R.id.inputValue)).getText().toString());
        assertTrue(s.texts().contains("赵磊"));
    }
}
