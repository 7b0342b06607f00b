/*
 * Grid adapter that shows a thumbnail for each media entry in a list it shares with its owner. The
 * isCheck flag switches every cell between two modes: in selection mode a tick icon toggles the
 * entry's choose flag in place; otherwise tapping the cell looks up the stored message by its
 * msgid and opens it as an image or a video. The table is chosen per entry: DbMsgRoom when its
 * type is 3, DbMsgUser for any other type. Callers must call notifyDataSetChanged after setCheck
 * or after changing the list for the cells to redraw.
 */
package hk.ec.act.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.ec.common.click.ImageClick;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.VideoInterface;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ImageUtils;

import java.util.List;

public class GridMedia extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied, so the adapter sees entries the owner adds or removes, and
     * the owner sees choose flags set here.
     */
    List<JMediaType> list;
    /**
     * When true, cells show the tick and get no open action; it is read on every getView call.
     */
    boolean isCheck = false;

    public GridMedia(List<JMediaType> list, Context context) {
        this.list = list;
        this.context = context;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is given, and its child views are cached
        // in a holder stored as the view's tag.
        if (convertView == null) {
            final FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_media, parent, false);
            friendHold.imgIcon = convertView.findViewById(R.id.imgIcon);
            friendHold.imgChoose = convertView.findViewById(R.id.imgChoose);
            friendHold.imgTpye = convertView.findViewById(R.id.imgTpye);
            friendHold.mainLayout = convertView.findViewById(R.id.mainLayout);
            // This runs only for newly inflated views, so recycled cells keep the sizing applied
            // here.
            ImageUtils.setViewHeightByWidth(friendHold.imgIcon);
            convertView.setTag(friendHold);
        }
        final FriendHold friendHold = (FriendHold) convertView.getTag();
        // Recycled views keep their old listener, so it is cleared first; if no stored message is
        // found below, the cell stays without a click action.
        friendHold.mainLayout.setOnClickListener(null);
        if (isCheck) {
            friendHold.imgChoose.setVisibility(View.VISIBLE);
            friendHold.imgChoose.setSelected(list.get(position).isChoose());
            // The lambda reads the list at click time, so it flips the flag of whichever entry
            // sits at this position and mirrors it in the icon's selected state.
            friendHold.imgChoose.setOnClickListener(view ->
            {
                if (list.get(position).isChoose()) {
                    list.get(position).setChoose(false);
                } else {
                    list.get(position).setChoose(true);
                }
                view.setSelected(list.get(position).isChoose());
            });
        } else {
            friendHold.imgChoose.setVisibility(View.GONE);
            // Any message type other than "image" is treated as a video and shows the type
            // overlay.
            if (list.get(position).getMsgType().equals("image")) {
                friendHold.imgTpye.setVisibility(View.GONE);
                if (list.get(position).getType() == 3) {
                    // Only the first record with this msgid is used, and an empty result leaves
                    // the cell unclickable.
                    List<DbMsgRoom> dbMsgRooms = SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", list.get(position).getMsgId());
                    if (dbMsgRooms.size() > 0) {
                        friendHold.mainLayout.setOnClickListener(new ImageClick(dbMsgRooms.get(0), context));
                    }
                } else {
                    List<DbMsgUser> dbMsgRooms = SQLiteUtils.qureyData(DbMsgUser.class, "msgid", list.get(position).getMsgId());
                    if (dbMsgRooms.size() > 0) {
                        friendHold.mainLayout.setOnClickListener(new ImageClick(dbMsgRooms.get(0), context));
                    }
                }


            } else {
                friendHold.imgTpye.setVisibility(View.VISIBLE);
                if (list.get(position).getType() == 3) {
                    List<DbMsgRoom> dbMsgRooms = SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", list.get(position).getMsgId());
                    if (dbMsgRooms.size() > 0) {
                        friendHold.mainLayout.setOnClickListener(new VideoInterface<DbMsgRoom>(context, dbMsgRooms.get(0)));
                    }
                } else {
                    List<DbMsgUser> dbMsgRooms = SQLiteUtils.qureyData(DbMsgUser.class, "msgid", list.get(position).getMsgId());
                    if (dbMsgRooms.size() > 0) {
                        friendHold.mainLayout.setOnClickListener(new VideoInterface<DbMsgUser>(context, dbMsgRooms.get(0)));
                    }
                }
            }
        }

        MyGlide.displayImage(context, friendHold.imgIcon, list.get(position).getUrl());
        return convertView;
    }


    class FriendHold {
        ImageView imgChoose, imgIcon, imgTpye;
        ViewGroup mainLayout;
    }

}
