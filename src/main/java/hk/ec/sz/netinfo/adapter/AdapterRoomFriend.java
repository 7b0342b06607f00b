/*
 * Lists chat rooms with their name and icon. Tapping a row pops the current activity, optionally
 * switches the main screen to the message list, then opens RoomChatAct with the room's jid. Row
 * views are recycled through a FriendHold holder kept in the view tag.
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
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class AdapterRoomFriend extends BaseAdapter {
    List<InfoRoomUser> list;
    Context context;
    /**
     * Default 0; ExamplePagerAdapter sets 2, which makes a tap also call mainToMsgList.
     */
    int from=0;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public AdapterRoomFriend(List<InfoRoomUser> list, Context context) {
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            // Inflated with parent but not attached, so the parent's layout params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_friend, parent, false);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.mainonclick = (FrameLayout) convertView.findViewById(R.id.mainonclick);
            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        friendHold.nameTv.setText(list.get(position).getName());

        // An icon is requested only when the room has one.
        if (list.get(position).getRoomIcon() != null) {
            MyGlide.displayImage(context, friendHold.imgview, list.get(position).getRoomIcon());
        }

        AdapterRoomFriend friend = this;

        friendHold.mainonclick.setOnClickListener(v -> {

            Nlog.show("setOnClickListener"+friend.from);
            // The current screen is popped first; with from 2 the main screen is switched to the
            // message list before the chat activity is opened.
            BaseStack.newIntance().popActivity();
            if(friend.from==2){
                BaseStack.newIntance().mainToMsgList();
            }
            // The room jid is the argument passed to RoomChatAct.
            ActJump.nextAct(friend.context, RoomChatAct.class, friend.list.get(position).getJid());
        });

        return convertView;
    }

    class FriendHold {

        TextView nameTv;
        ImageView imgview;
        FrameLayout mainonclick;

    }


    private NCallBack nCallBack;

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }

    public interface NCallBack {
        void NcallBack(USer jidcode);
    }


}
