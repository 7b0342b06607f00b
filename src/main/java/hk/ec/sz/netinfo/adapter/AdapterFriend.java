/*
 * Lists users with their name, an organisation and position line, and their avatar. A tap hands
 * the tapped USer to an optional NCallBack. Row views are recycled through a FriendHold holder
 * kept in the view tag.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;

import java.util.List;

public class AdapterFriend extends BaseAdapter {
    List<USer> list;
    Context context;

    public AdapterFriend(List<USer> list, Context context) {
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
            // Passing parent with false applies the parent's layout params without attaching the
            // row, which the list does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.org_friend, parent, false);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.mainonclick = (ViewGroup) convertView.findViewById(R.id.mainonclick);
            friendHold.tvOrg = (TextView) convertView.findViewById(R.id.tvOrg);
            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        friendHold.nameTv.setText(list.get(position).getUserName());
        friendHold.tvOrg.setText(getOrgString(list.get(position)));
        // The lambda reads nCallBack when clicked, so a callback set after binding still works;
        // with none set, taps do nothing.
        AdapterFriend friend = this;
        friendHold.mainonclick.setOnClickListener(v -> {
            if (friend.nCallBack != null) {
                friend.nCallBack.NcallBack(friend.list.get(position));
            }
        });
        MyGlide.displayImage(context, friendHold.imgview, list.get(position).getUserIcon());
        return convertView;
    }

    /**
     * Builds the line from whichever parts are non-null. For example, org "Sales" and position
     * "Lead" give "Sales-Lead", org alone gives "Sales", and neither gives "".
     */
    public String getOrgString(USer uSer) {
        if (uSer.getOrgName() != null && uSer.getPstName() != null) {
            return uSer.getOrgName() + "-" + uSer.getPstName();
        }
        else if (uSer.getOrgName() != null) {
            return uSer.getOrgName();
        }

        else if (uSer.getPstName() != null) {
            return uSer.getPstName();
        }
        else {
            return "";
        }
    }

    class FriendHold {

        TextView nameTv;
        ImageView imgview;
        ViewGroup mainonclick;
        TextView tvOrg;

    }


    private NCallBack nCallBack;

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }

    /**
     * Receives the USer object of the tapped row.
     */
    public interface NCallBack {
        void NcallBack(USer jidcode);
    }
}
