/*
 * Lists room members by name in an AdapterView, reusing each row view through a holder kept in its
 * tag. getView reads the member at the given position from the shared list each time, so the list
 * contents decide what every row shows. Tapping a name opens RoomChatAct for that member's jid.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;

import java.util.List;

public class GroupUserAdapter extends BaseAdapter {

    List<InfoRoomUser> list;
    Context context;

    public GroupUserAdapter(List<InfoRoomUser> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public GroupUserAdapter(List<InfoRoomUser> persons, Context context, DbMsgUser dbMsgUser) {
        this.list = persons;
        this.context = context;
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
        // Row ids are just positions, so an id follows the slot, not the member, and changes when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendHold friendHold;
        // Only a new row is inflated and has its children looked up; a recycled row brings its
        // FriendHold back through getTag, which the next step reads in both cases.
        if (convertView == null) {
            friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_friend, null);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.mainonclick = (ViewGroup) convertView.findViewById(R.id.mainonclick);
            convertView.setTag(friendHold);
        }
        friendHold = (FriendHold) convertView.getTag();
        friendHold.nameTv.setText(list.get(position).getName());
        // A fresh listener is set on every bind, replacing the one a recycled row carried, so a
        // tap uses the position given to the current bind.
        friendHold.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActJump.nextAct(context, RoomChatAct.class, list.get(position).getJid());
            }
        });

        return convertView;
    }

    class FriendHold {
        TextView nameTv;
        ImageView imgview;
        ViewGroup mainonclick;
    }
}
