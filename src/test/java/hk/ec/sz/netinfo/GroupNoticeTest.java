/*
 * Robolectric tests that drive the app's screens while a second account posts to the server's room
 * and admin endpoints, then wait for the notice text each post should produce. The setup drops all
 * rooms and logs the peer in, and the teardown closes it. The `renamed` flag is set by the rename
 * test and read in the teardown, which puts the user name back on the server. `login()` signs in
 * and waits until a contact record is stored locally, so notices that name people can be rendered
 * with names.
 */
package hk.ec.sz.netinfo;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.act.GroupUserList;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;

import static hk.ec.sz.netinfo.RoomSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The server's notices (ServerMsgHold) as 冯雪 sees them, with 何军 acting through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {
    private Peer he;
    private AppStart.Screens s;
    /**
     * Set before the server rename, not after it, so the teardown restores the name even when a
     * later assertion fails.
     */
    private boolean renamed;

    @Before
    public void clean() throws Exception {
        dropRooms();
        he = Peer.login("13800000012", "123456");
    }

    @After
    public void close() throws Exception {
        he.close();
        // Only the test that changed the name on the server pays for the extra restore post.
        if (renamed) {
            Peer.post("/admin/user", "ecCode", ME, "userName", "冯雪");
        }
        // `s` stays null if sign-in threw before it was assigned.
        if (s != null) s.end();
    }

    private void login() {
        s = AppStart.Screens.loginAs("13800000011", "123456");
        // A non-null lookup means the contact list has been stored locally; the wait allows up to
        // 20000 ms because the whole session start happens first.
        s.until(() -> USer.getQueryUser(GAO) != null, 20000);
    }

    /** Added (4012), renamed (1002), others added and leaving, then removed (4013): each shows where I look. */
    @Test
    public void addedRenamedAndRemoved() throws Exception {
        String room = create(HE, XU);
        MultiUserChat muc = join(he, room);
        login();
        // The added accounts go as a comma-terminated list, the same format used by every
        // membership post in this class.
        Peer.post("/ec-server/muc-room-user/addUseNew", "roomJid", room, "userJids", ME + ",", "userJid", HE);
        show(s, "何军邀请你加入了群聊");
        s.until(() -> inRoom(muc, ME), 15000);
        s.click(R.id.record_tab).click(R.id.getRoup);
        s.until(() -> s.top() instanceof GroupUserList, 15000);
        show(s, "何军、许丽");
        // The 2100 ms settle lets more than 2 s pass since the last tap, so the back tap is not
        // dropped as a double tap.
        s.settle(2100).click(R.id.topimg).until(() -> s.top() instanceof Style3Activity, 15000);
        s.click(R.id.today_tab);

        Peer.post("/ec-server/muc-room/updateName", "roomJid", room, "name", "周会", "userJid", HE);
        show(s, "周会").settle(2100).clickText("周会");
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        show(s, "何军修改群名为\"周会\"");
        Peer.post("/ec-server/muc-room-user/addUseNew", "roomJid", room, "userJids", GAO + ",", "userJid", HE);
        show(s, "何军邀请高峰加入了群聊");
        // Here the acting account is the one removed, so the notice reads as leaving rather than
        // as a removal by someone else.
        Peer.post("/ec-server/muc-room-user/removeUserNew", "roomJid", room, "userJids", XU + ",", "userJid", XU);
        show(s, "许丽退出了群聊");
        // The count is worked out from the room's members: the creator and one member make 2,
        // adding this user and the third account makes 4, and one leaving makes 3.
        show(s, "(3人)");

        // The peer removes this user, so the app should return to the main screen, leave the chat
        // room and drop its conversation row.
        Peer.post("/ec-server/muc-room-user/removeUserNew", "roomJid", room, "userJids", ME + ",", "userJid", HE);
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        s.until(() -> !inRoom(muc, ME), 15000);
        s.until(() -> !s.texts().contains("周会"), 15000);
    }

    /** A notice that waited offline is handled at the session start, before the contacts are in: it still names them. */
    @Test
    public void aNoticeThatWaitedOfflineNamesThePeople() throws Exception {
        // The room is created before sign-in, so its notice is already waiting when the session
        // starts.
        create(HE, ME, XU);
        s = AppStart.Screens.loginAs("13800000011", "123456");
        show(s, "何军邀请你、许丽加入了群聊");
    }

    /** My details changed on the server (1001): the app fetches them again and shows them. */
    @Test
    public void myChangedDetailsAreFetchedAgain() throws Exception {
        login();
        renamed = true;
        Peer.post("/admin/user", "ecCode", ME, "userName", "冯雪儿");
        s.until(() -> "冯雪儿".equals(USer.getQueryUser(ME).getUserName()), 15000);
        s.click(R.id.settings_tab);
        show(s, "冯雪儿");
        // `texts()` is a list, so `contains` looks for an exact entry; the new name contains the
        // old one and would otherwise match.
        assertFalse(s.texts().contains("冯雪"));
        assertEquals(MulChatManagerConstants.downFile, USerUtils.getUserIcon()); // no picture: the refetch got through to it

    }
}
