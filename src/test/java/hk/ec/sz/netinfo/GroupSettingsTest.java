package hk.ec.sz.netinfo;

import android.view.View;
import android.widget.GridView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.ec.act.DelRoomUser;
import hk.ec.act.MoreRoomUser;
import hk.ec.sz.netinfo.act.FindRoomChatContent;
import hk.ec.sz.netinfo.act.GroupUserList;
import hk.ec.sz.netinfo.act.ModifyRoomName;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.RoomChatInfo;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.RoomSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group settings (RoomChatInfo and the screens it opens) as 冯雪, with 何军 in the room as a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
    private Peer he;
    private MultiUserChat muc;
    private AppStart.Screens s;

    @Before
    public void clean() throws Exception {
        dropRooms();
        he = Peer.login("13800000012", "123456");
    }

    @After
    public void close() {
        he.close();
        if (s != null) s.end();
    }

    /** Logs in and opens the room from the conversation list. */
    private void chat(String room) throws Exception {
        muc = join(he, room);
        s = AppStart.Screens.loginAs("13800000011", "123456");
        s.until(() -> USer.getQueryUser(GAO) != null && inRoom(muc, ME), 20000);
        String name = room(room).getString("name");
        show(s, name).settle(2100).clickText(name);
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
    }

    /** Logs in, opens the room, then its settings. */
    private void settings(String room) throws Exception {
        chat(room);
        s.click(R.id.catfreiend).until(() -> s.top() instanceof RoomChatInfo, 15000);
    }

    /** Goes back one screen (a second tap within 2 s is dropped as a double tap). */
    private void back() {
        s.settle(2100).click(R.id.topimg);
    }

    private List<String> tiles() {
        List<String> names = new ArrayList<>();
        GridView grid = s.top().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((USer) grid.getAdapter().getItem(i)).getUserName());
        }
        return names;
    }

    /** The grid shows the creator first and up to 20 tiles; "more members" lists all of them. */
    @Test
    public void memberGridAndAllMembers() throws Exception {
        List<String> members = new ArrayList<>(Arrays.asList(ME, XU, GAO));
        for (int i = 0; i < 18; i++) {
            members.add("guest" + i + "@chat.example"); // members the app has no details of
        }
        settings(create(HE, members.toArray(new String[0])));
        s.until(() -> tiles().contains("[add]"), 15000);
        assertEquals(Arrays.asList("何军", "冯雪", "许丽", "高峰", "[add]"), tiles());
        s.until(() -> s.top().findViewById(R.id.tvMoreUser).getVisibility() == View.VISIBLE, 15000);
        s.click(R.id.tvMoreUser).until(() -> s.top() instanceof MoreRoomUser, 15000);
        s.until(() -> tiles().contains("[add]"), 15000);
        assertEquals(Arrays.asList("何军", "冯雪", "许丽", "高峰", "[add]"), tiles());
    }

    /** Do-not-disturb and pin show in the conversation list; clear empties the chat. */
    @Test
    public void doNotDisturbPinAndClear() throws Exception {
        String room = create(HE, ME, XU);
        create(HE, ME, GAO);
        chat(room);
        say(muc, "text", "别的话");
        show(s, "别的话").click(R.id.catfreiend).until(() -> s.top() instanceof RoomChatInfo, 15000);
        s.loaded().click(R.id.msgdisturb).click(R.id.msgTop).click(R.id.clearRecord); // the switches' stored state lands first
        assertEquals(0, SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", room).size());
        back();
        s.until(() -> s.top() instanceof RoomChatAct && !s.texts().contains("别的话"), 15000);
        back();
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        View first = row(s, "何军、冯雪、许丽");
        assertEquals(0, ((android.view.ViewGroup) first.getParent()).indexOfChild(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.disturb).getVisibility());
    }

    /** The history search lists the room's text messages with the word; a hit opens the chat at it. */
    @Test
    public void searchTheHistory() throws Exception {
        String room = create(HE, ME, XU);
        chat(room);
        say(muc, "text", "会议纪要在这里");
        say(muc, "text", "别的话");
        show(s, "别的话").click(R.id.catfreiend).until(() -> s.top() instanceof RoomChatInfo, 15000);
        s.click(R.id.findRecord).until(() -> s.top() instanceof FindRoomChatContent, 15000);
        s.loaded().type(R.id.inputValue, "纪要"); // a word typed before the history is read finds nothing
        show(s, "会议纪要在这里");
        assertFalse(s.texts().contains("别的话"));
        s.clickText("会议纪要在这里");
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        show(s, "会议纪要在这里");
        s.settle(2100).clickText("返回"); // closes the chat it is pressed on, not the one below
        s.until(() -> s.top() instanceof FindRoomChatContent, 15000);
    }

    /** A blank name is not sent; a new name is kept by the server and told to every member. */
    @Test
    public void renameReachesEveryMemberButABlankNameIsNot() throws Exception {
        String room = create(HE, ME, XU);
        settings(room);
        s.click(R.id.modifyName).until(() -> s.top() instanceof ModifyRoomName, 15000);
        s.type(R.id.edtName, "   ").click(R.id.head_tvBeizhu).settle(1000);
        assertTrue(s.top() instanceof ModifyRoomName);
        assertEquals("何军、冯雪、许丽", room(room).getString("name"));
        s.type(R.id.edtName, "项目 组").click(R.id.head_tvBeizhu);
        s.until(() -> s.top() instanceof RoomChatInfo, 15000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("项目组", room(room).getString("name"));
        assertTrue(notice(he, "1002", room).contains("项目组"));
        show(s, "项目组");
        back();
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        show(s, "你修改群名为\"项目组\"");
    }

    /** A rename that the server refuses can be saved again. */
    @Test
    public void aRefusedRenameCanBeSavedAgain() throws Exception {
        String room = create(HE, ME, XU);
        settings(room);
        s.click(R.id.modifyName).until(() -> s.top() instanceof ModifyRoomName, 15000);
        dropRooms(HE);
        s.type(R.id.edtName, "新名字").click(R.id.head_tvBeizhu);
        s.until(() -> "群不存在".equals(ShadowToast.getTextOfLatestToast()), 15000);
        int shown = ShadowToast.shownToastCount();
        s.click(R.id.head_tvBeizhu).until(() -> ShadowToast.shownToastCount() > shown, 15000);
        assertEquals("群不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Only the creator gets the remove tile; the removed are told and leave the room's list of members. */
    @Test
    public void onlyTheCreatorRemovesMembers() throws Exception {
        String theirs = create(HE, ME, XU);
        String mine = create(ME, HE, XU);
        settings(theirs);
        s.until(() -> tiles().contains("[add]"), 15000);
        assertFalse(tiles().contains("[del]"));
        back();
        back();
        String name = room(mine).getString("name");
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        show(s, name).settle(2100).clickText(name);
        s.until(() -> s.top() instanceof RoomChatAct, 15000).click(R.id.catfreiend);
        s.until(() -> s.top() instanceof RoomChatInfo, 15000);
        tile(s, "[del]");
        s.until(() -> s.top() instanceof DelRoomUser, 15000);
        show(s, "许丽");
        assertFalse(s.texts().contains("冯雪"));
        s.clickText("许丽");
        show(s, "删除(1)");
        s.click(R.id.delBtn).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        assertFalse(room(mine).getString("userJids").contains(XU));
        show(s, "你将许丽移出了群聊");
        show(s, "(2人)");
    }

    /** Leaving takes the room out of my conversation list and group list, and the app leaves its chat room. */
    @Test
    public void leavingTheGroupDropsItFromMyLists() throws Exception {
        String room = create(HE, ME, XU);
        settings(room);
        s.click(R.id.getoffroom).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(room(room).getString("userJids").contains(ME));
        s.until(() -> !inRoom(muc, ME) && InfoRoomUser.getInfoRoomUser(room) == null, 15000); // the group list reads the stored rooms
        s.until(() -> !s.texts().contains("何军、冯雪、许丽"), 15000);
        s.click(R.id.record_tab).click(R.id.getRoup);
        s.until(() -> s.top() instanceof GroupUserList, 15000);
        assertFalse(s.texts().contains("何军、冯雪、许丽"));
    }
}
