package hk.ec.sz.netinfo;

import android.view.ViewGroup;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import hk.ec.sz.netinfo.act.CretaMulChatAct;
import hk.ec.sz.netinfo.act.GroupUserList;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.RoomChatInfo;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.RoomSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating a group (CretaMulChatAct and its four pages) and the group list, as 冯雪. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {
    private Peer he, gao, xu;
    private AppStart.Screens s;

    @Before
    public void clean() throws Exception {
        dropRooms();
    }

    @After
    public void close() {
        for (Peer p : new Peer[]{he, gao, xu}) {
            if (p != null) p.close();
        }
        if (s != null) s.end();
    }

    private AppStart.Screens start() {
        s = AppStart.Screens.loginAs("13800000011", "123456");
        // the organisations load after every user; asking for them earlier would make an empty table that stops that
        return s.until(() -> SQLiteUtils.hasTable(TableOrg.class), 20000);
    }

    @Test
    public void createFromThePlusMenuPickingBySearchAndOrganisation() throws Exception {
        he = Peer.login("13800000012", "123456");
        gao = Peer.login("13800000014", "123456");
        start();
        s.click(R.id.iv_pius).popup(R.id.menu_createTeam);
        s.until(() -> s.top() instanceof CretaMulChatAct, 15000);
        s.type(R.id.inputValue, "hejun");
        show(s, "何军").clickText("何军");
        s.type(R.id.inputValue, "");
        s.click(R.id.orgPart);
        show(s, "高峰").clickText("高峰");
        s.click(R.id.topimg).click(R.id.orgNext);
        s.clickText(shown(s, "综合部"));
        show(s, "许丽").clickText("许丽");
        assertTrue(s.texts().contains("已选择: 3人>"));
        s.click(R.id.tvBnMsg);
        assertTrue(s.texts().containsAll(Arrays.asList("何军", "高峰", "许丽")));
        s.click(R.id.btnCreta).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomChatAct, 20000);
        String room = rooms(ME).getJSONObject(0).getString("jid");
        assertTrue(room(room).getString("userJids").matches("(?=.*fengxue)(?=.*hejun)(?=.*gaofeng)(?=.*xuli).*"));
        assertTrue(he.next(room, 15000).contains("\"4012\""));
        MultiUserChat muc = join(gao, room);
        s.until(() -> inRoom(muc, ME), 15000);
        s.until(() -> s.texts().toString().contains("加入了群聊"), 15000);

        s.settle(2000).click(R.id.topimg); // a second tap within 2 s is dropped as a double tap
        s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.Style3Activity, 15000);
        String name = room(room).getString("name");
        show(s, name);
        s.click(R.id.record_tab);
        s.click(R.id.getRoup);
        s.until(() -> s.top() instanceof GroupUserList, 15000);
        show(s, name);
    }

    /** From a one-to-one chat's settings: the contact is in the new room with me and the one picked. */
    @Test
    public void createFromAChatsSettingsTakesTheContact() throws Exception {
        start();
        s.click(R.id.record_tab).click(R.id.orgNext);
        s.clickText(shown(s, "市场部("));
        show(s, "何军").clickText("何军");
        s.until(() -> s.top() instanceof hk.ec.act.AcOtherUser, 15000).click(R.id.imgChat);
        s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.XChatAct, 15000).click(R.id.catfreiend);
        s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.FriendInfoAct, 15000).click(R.id.cretaRoom);
        s.until(() -> s.top() instanceof CretaMulChatAct, 15000).type(R.id.inputValue, "xuli");
        show(s, "许丽").clickText("许丽");
        s.click(R.id.btnSure).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomChatAct, 20000);
        String users = rooms(ME).getJSONObject(0).getString("userJids");
        assertTrue(users, users.matches("(?=.*fengxue)(?=.*hejun)(?=.*xuli).*"));
    }

    /** A new group needs two others besides me: with one picked nothing is sent. */
    @Test
    public void aNewGroupNeedsTwoOthersPicked() throws Exception {
        start();
        s.click(R.id.iv_pius).popup(R.id.menu_createTeam);
        s.until(() -> s.top() instanceof CretaMulChatAct, 15000).type(R.id.inputValue, "hejun");
        show(s, "何军").clickText("何军");
        s.click(R.id.btnSure);
        assertEquals("创建群聊必须3人以上", ShadowToast.getTextOfLatestToast());
        s.settle(1500);
        assertTrue(s.top() instanceof CretaMulChatAct);
        assertEquals(0, rooms(ME).size());
        s.type(R.id.inputValue, "xuli");
        show(s, "许丽").clickText("许丽");
        s.click(R.id.btnSure).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomChatAct, 20000);
        assertEquals(1, rooms(ME).size());
    }

    /** The settings' add tile opens the picker for the room; the picked are added and told, and the room shows it. */
    @Test
    public void inviteFromTheGroupSettings() throws Exception {
        String room = create(ME, HE);
        xu = Peer.login("13800000013", "123456");
        start();
        s.until(() -> InfoRoomUser.getInfoRoomUser(room) != null, 15000); // the group list shows the rooms stored when it opens
        s.click(R.id.record_tab).click(R.id.getRoup);
        show(s, "冯雪、何军").clickText("冯雪、何军");
        s.until(() -> s.top() instanceof RoomChatAct, 15000).click(R.id.catfreiend);
        s.until(() -> s.top() instanceof RoomChatInfo, 15000);
        tile(s, "[add]");
        s.until(() -> s.top() instanceof CretaMulChatAct, 15000).type(R.id.inputValue, "xuli");
        show(s, "许丽").clickText("许丽");
        s.click(R.id.btnSure).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(room(room).getString("userJids").contains(XU));
        assertTrue(xu.next(room, 15000).contains("\"4012\""));
        MultiUserChat muc = join(xu, room);
        s.until(() -> inRoom(muc, ME), 15000);
        show(s, "你邀请许丽加入了群聊");
        show(s, "(3人)");
    }

    /** The group list: every room I am in on the first tab, those I created on the second, and search by name. */
    @Test
    public void groupListShowsJoinedAndCreatedWithSearch() throws Exception {
        create(ME, HE, GAO);
        create(HE, ME, XU);
        start();
        s.until(() -> SQLiteUtils.qureyData(InfoRoomUser.class).size() == 2, 15000); // the group list shows the rooms stored when it opens
        s.click(R.id.record_tab).click(R.id.getRoup);
        s.until(() -> s.top() instanceof GroupUserList, 15000);
        ViewGroup pages = s.top().findViewById(R.id.viewPager);
        assertEquals(sorted(Arrays.asList("冯雪、何军、高峰", "何军、冯雪、许丽")), sorted(texts(pages.getChildAt(0))));
        assertEquals(Arrays.asList("冯雪、何军、高峰"), texts(pages.getChildAt(1)));
        s.type(R.id.inputValue, "许丽");
        show(s, "何军、冯雪、许丽");
        assertFalse(s.texts().contains("冯雪、何军、高峰"));
        s.clickText("何军、冯雪、许丽");
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
    }
}
