/*
 * Shows the images and videos of one conversation in a four-column grid and lets the user select
 * some to forward, save or delete. onCreate reads the conversation descriptor from the intent,
 * scans its stored messages on a pool thread, and posts the matches to the UI thread, where they
 * join the list the adapter shares. The header label toggles the adapter's selection mode and
 * shows or hides the bottom bar. The bar's callbacks trasmit, down and del act on entries whose
 * choose flag is set. The conversation type picks the tables: 1 reads DbMsgUser and 3 reads
 * DbMsgRoom.
 */
package hk.ec.act.media;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.common.popchoose.PopUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.Efrom;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.widget.BottomTramit;

import java.util.ArrayList;
import java.util.List;

// 会话中的图片及视频列表，可选择后转发、保存或删除
public class SMediaChoose extends BaseActvity implements BottomTramit.CallBack {

    GridView ngridView;
    TextView tvChoose;
    GridMedia gridMedia;
    BottomTramit bottomTramit;
    /**
     * Shared by reference with GridMedia, so any change to it needs a notifyDataSetChanged
     * afterwards.
     */
    List<JMediaType> imgs = new ArrayList<>();
    /**
     * Conversation descriptor from the intent; its type and id decide which stored messages are
     * listed and which table forwarding reads.
     */
    Efrom efrom;


    public void initTop() {
        tvChoose = findViewById(R.id.head_tvBeizhu);
        tvChoose.setText("选择");
        tvChoose.setOnClickListener(this);
        setHeadleftTitle("图片及视频");
        findViewById(R.id.topHead).setBackgroundColor(Color.BLACK);
    }

    private void initImgs() {
        ngridView = findViewById(R.id.ngridView);
        ngridView.setNumColumns(4);
        gridMedia = new GridMedia(imgs, this);
        ngridView.setAdapter(gridMedia);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_media_choose);
        bottomTramit = findViewById(R.id.bottomTramit);
        bottomTramit.setCallBack(this);
        // The action bar stays hidden until selection mode is turned on in onClick.
        bottomTramit.setVisibility(View.GONE);
        // The adapter must exist before the loader below can post results to it.
        initImgs();
        efrom = getIntent().getParcelableExtra(SMediaChoose.class.getSimpleName());
        // History is read off the UI thread. The entries found are added and the grid refreshed on
        // the UI thread only when at least one entry was found.
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<JMediaType> found = new ArrayList<>();
                if (efrom.getType() == 1) {
                    List<DbMsgUser> dbMsgUsers = DbMsgUser.getUserDbMsguser(efrom.getId());
                    if (dbMsgUsers == null) return;
                    for (int i = 0; i < dbMsgUsers.size(); i++) {
                        // Keeps image and video messages that have a URL, skipping any URL ending
                        // in .gif. The 1 passed in is the type that down and del compare against
                        // to pick the DbMsgUser table.
                        if ((dbMsgUsers.get(i).getMsgType().equals("image") || dbMsgUsers.get(i).getMsgType().equals("video")) && dbMsgUsers.get(i).getUrl() != null && !dbMsgUsers.get(i).getUrl().endsWith(".gif"))
                            found.add(new JMediaType(dbMsgUsers.get(i).getUrl(), 1, false, dbMsgUsers.get(i).getMsgid(), dbMsgUsers.get(i).getMsgType()));
                    }
                    if (found.size() > 0)
                        showLoaded(found);
                } else if (efrom.getType() == 3) {
                    // Room history is found by matching the conversation id against the msgFrom
                    // column.
                    List<DbMsgRoom> dbMsgRooms = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", efrom.getId());
                    if (dbMsgRooms == null) return;
                    for (int i = 0; i < dbMsgRooms.size(); i++) {
                        // Room messages with no type are skipped before the string comparisons.
                        if (dbMsgRooms.get(i).getMsgType() == null) continue;
                        if ((dbMsgRooms.get(i).getMsgType().equals("image") || dbMsgRooms.get(i).getMsgType().equals("video")) && dbMsgRooms.get(i).getUrl() != null && !dbMsgRooms.get(i).getUrl().endsWith(".gif"))
                            found.add(new JMediaType(dbMsgRooms.get(i).getUrl(), 3, false, dbMsgRooms.get(i).getMsgid(), dbMsgRooms.get(i).getMsgType()));
                    }
                    Nlog.show("imgssize:" + found.size());
                    if (found.size() > 0)
                        showLoaded(found);
                }
            }
        });

        initTop();
    }

    /**
     * Appends rather than replaces, and only on the main looper, because the list is the adapter's
     * backing data.
     */
    private void showLoaded(final List<JMediaType> found) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imgs.addAll(found);
                gridMedia.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void baseHandleMessage(Message msg) {
        // Message 0 refreshes the grid.
        if (msg.what == 0) {
            gridMedia.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.head_tvBeizhu) {
            // The mode is read from the label itself: the select label enters selection mode, and
            // any other label leaves it.
            if (tvChoose.getText().equals("选择")) {
                tvChoose.setText("取消");
                gridMedia.setCheck(true);
                gridMedia.notifyDataSetChanged();
                bottomTramit.setVisibility(View.VISIBLE);
            } else {
                // Leaving selection mode hides the ticks but keeps each entry's choose flag, so
                // earlier choices are still set when the mode is entered again.
                tvChoose.setText("选择");
                gridMedia.setCheck(false);
                gridMedia.notifyDataSetChanged();
                bottomTramit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void trasmit() {
        // The table follows the conversation type, not each entry's type. Chosen entries whose
        // msgid matches no record are left out, and nothing is started when none remain.
        if (efrom.getType() == 3) {
            List<DbMsgRoom> dbMsgRooms = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {
                if (imgs.get(i).isChoose()) {
                    List<DbMsgRoom> dbs = SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", imgs.get(i).getMsgId());
                    if (dbs.size() > 0)
                        dbMsgRooms.add(dbs.get(0));
                }
            }
            if (dbMsgRooms.size() > 0) {
                DbMsgRoom[] dbMsgUser = new DbMsgRoom[dbMsgRooms.size()];
                dbMsgRooms.toArray(dbMsgUser);
                // The chosen records are passed as an array to ActJump.chooseUser, together with
                // the activity on top of BaseStack.
                ActJump.chooseUser(BaseStack.newIntance().currentActivity(), dbMsgUser);
            }
        } else {
            List<DbMsgUser> dbMsgRooms = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {
                if (imgs.get(i).isChoose()) {
                    List<DbMsgUser> dbs = SQLiteUtils.qureyData(DbMsgUser.class, "msgid", imgs.get(i).getMsgId());
                    if (dbs.size() > 0)
                        dbMsgRooms.add(dbs.get(0));
                }
            }
            if (dbMsgRooms.size() > 0) {
                DbMsgUser[] dbMsgUser = new DbMsgUser[dbMsgRooms.size()];
                dbMsgRooms.toArray(dbMsgUser);
                ActJump.chooseUser(BaseStack.newIntance().currentActivity(), dbMsgUser);
            }
        }
    }

    @Override
    public void down() {
        // The background thread works on a snapshot, so removals by del while it runs do not shift
        // the indices it loops over.
        final List<JMediaType> imgs = new ArrayList<>(SMediaChoose.this.imgs);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < imgs.size(); i++) {
                    if (imgs.get(i).isChoose()) {
                        // Type 1 entries are looked up in DbMsgUser, and all others in DbMsgRoom.
                        if (imgs.get(i).getType() == 1) {
                            List<DbMsgUser> msgid = SQLiteUtils.qureyData(DbMsgUser.class, "msgid", imgs.get(i).getMsgId());
                            if (msgid == null || msgid.isEmpty() || msgid.get(0) == null)
                                continue;
                            DbMsgUser dbMsgUser = msgid.get(0);
                            // A type ending in "image" is saved through downImgFile when a local
                            // URL is recorded. Anything else is saved through downVideoFile when a
                            // local video is recorded.
                            if (dbMsgUser.getMsgType().endsWith("image")) {
                                if (dbMsgUser.getLocalurl() != null)
                                    PopUtils.downImgFile(dbMsgUser);
                            } else {
                                if (dbMsgUser.getLocalVideo() != null)
                                    PopUtils.downVideoFile(dbMsgUser);
                            }
                        } else {
                            List<DbMsgRoom> msgid = SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", imgs.get(i).getMsgId());
                            if (msgid == null || msgid.isEmpty() || msgid.get(0) == null)
                                continue;
                            DbMsgRoom dbMsgUser = msgid.get(0);
                            if (dbMsgUser.getMsgType().endsWith("image")) {
                                if (dbMsgUser.getLocalurl() != null)
                                    PopUtils.downImgFile(dbMsgUser);
                            } else {
                                if (dbMsgUser.getLocalVideo() != null)
                                    PopUtils.downVideoFile(dbMsgUser);
                            }
                        }
                    }
                }

            }
        }.start();
    }

    @Override
    public void del() {
        int b = 0;
        Nlog.show("正在删除:");
        // The index only advances past kept entries, because remove shifts later ones down. For
        // example, with entries 0 and 1 both chosen, removing 0 moves the old entry 1 to index 0,
        // which is checked next.
        for (int i = 0; i < imgs.size(); ) {
            if (imgs.get(i).isChoose()) {
                // The stored message row is deleted by msgid from the table matching the entry's
                // type, and then the entry leaves the grid list.
                if (imgs.get(i).getType() == 1) {
                    SQLiteUtils.deleteItem(DbMsgUser.class, "msgid", imgs.get(i).getMsgId());
                } else {
                    SQLiteUtils.deleteItem(DbMsgRoom.class, "msgid", imgs.get(i).getMsgId());
                }
                imgs.remove(i);
            } else {
                i++;
            }

        }
        for (int i = 0; i < imgs.size(); i++)
            Nlog.show("---------------" + imgs.size() + "--:" + imgs.get(i).toString());
        Nlog.show("删除:" + b);

        // The grid refresh is posted to the main looper after all list edits are done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gridMedia.notifyDataSetChanged();
            }
        });
    }

}
