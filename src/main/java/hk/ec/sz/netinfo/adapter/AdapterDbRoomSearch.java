/*
 * Shows room chat messages found by a search. Each row has the same name, the message's formatted
 * time, its text and the sending room's icon. Tapping a row opens the room history positioned at
 * that message. Row views are recycled through a FriendHold holder kept in the view tag.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.utils.UtilsTime;

import java.util.List;

public class AdapterDbRoomSearch extends BaseAdapter {
    List<DbMsgRoom> list;
    Context context;



    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The same name is shown on every row; it stays null until setUserName is called.
     */
    String  userName;

    public AdapterDbRoomSearch(List<DbMsgRoom> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read list entries by position directly, so nothing is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and looks up child views only when no recycled row is given; the holder is kept
        // as the tag for later binds.
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_room_adt, null);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.orgPart = (TextView) convertView.findViewById(R.id.orgPart);
            friendHold.topMain = (FrameLayout) convertView.findViewById(R.id.topMain);
            friendHold.tvTime=convertView.findViewById(R.id.tvTime);
            convertView.setTag(friendHold);
        }
        final FriendHold friendHold= (FriendHold) convertView.getTag();

        friendHold.nameTv.setText(userName);
        friendHold.tvTime.setText(UtilsTime.getStringTime(list.get(position).getTime()));
        friendHold.orgPart.setText(list.get(position).getMsg());

        // A new listener is set on each bind. It reads the list at click time using the position
        // of this bind.
        friendHold.topMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  msgid=list.get(position).getMsgid();
                // The sender passed here is the room, and msgid selects where the history opens.
                ActJump.jumpHistoryRoom(list.get(position).getMsgFrom(),msgid);
            }
        });
        // The icon is looked up from the sender, not stored on the message.
        MyGlide.displayImage(context, friendHold.imgview, InfoRoomUser.getInfoRoomIcon(list.get(position).getMsgFrom())  );
        return convertView;
    }

    class FriendHold {

        TextView nameTv;
        TextView orgPart;
        ImageView imgview;
        FrameLayout topMain;
        TextView tvTime;
    }

}
