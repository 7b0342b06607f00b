/*
 * Shows friends that can be invited, each with a name, an avatar and a check image whose look
 * follows the friend's check status. Status 0 shows the warning image and takes no taps. Statuses
 * -1 and 1 get an ImgfriendHold listener that flips the status in place. The new status is written
 * back into the shared list, so a recycled row redraws the right image on its next bind.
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

public class InvationFriends extends BaseAdapter {

    List<USer> list;
    Context context;
    private NCallBack nCallBack;

    public InvationFriends(List<USer> list, Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        USer uUser = list.get(position);
        FriendHold friendHold;
        // Only a new row is inflated and has its three views looked up; recycled rows reuse the
        // FriendHold stored in their tag.
        if (convertView == null) {
            friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.invation_friend, null);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.checkimg = (ImageView) convertView.findViewById(R.id.checkimg);

            convertView.setTag(friendHold);
        }
        friendHold = (FriendHold) convertView.getTag();
        friendHold.nameTv.setText(uUser.getUserName());
        MyGlide.displayImage(context, friendHold.imgview, uUser.getUserIcon());
        if (uUser.getCheckStatus() == 0) {
            friendHold.checkimg.setBackgroundResource(R.drawable.warning);
            // 复用的视图可能还带着其他行的点击监听
            friendHold.checkimg.setOnClickListener(null);
        } else if (list.get(position).getCheckStatus() == -1) {
            friendHold.checkimg.setBackgroundResource(R.drawable.xuanze);
            // Both -1 and 1 get a toggle listener bound to this position. The image is re-applied
            // from the list on every bind, so the listener only has to update the one view now on
            // screen.
            friendHold.checkimg.setOnClickListener(new ImgfriendHold(friendHold.checkimg, position));
        } else if (list.get(position).getCheckStatus() == 1) {
            friendHold.checkimg.setBackgroundResource(R.drawable.xuanzhong);
            friendHold.checkimg.setOnClickListener(new ImgfriendHold(friendHold.checkimg, position));
        }
        return convertView;
    }

    class FriendHold {
        TextView nameTv;
        ImageView imgview, checkimg;

    }

    /**
     * Click handler for one row's check image, holding that image and the row position it was
     * bound with.
     */
    class ImgfriendHold implements View.OnClickListener {
        ImageView img;
        int po;

        public ImgfriendHold(ImageView img, int po) {
            this.img = img;
            this.po = po;
        }

        @Override
        public void onClick(View v) {
            // Flips -1 to 1 and any other status to -1, updating the list item first and then the
            // image. Example: a row at status 1 that is tapped becomes -1 and shows the xuanze
            // drawable.
            if (list.get(po).getCheckStatus() == -1) {
                list.get(po).setCheckStatus(1);
                img.setBackgroundResource(R.drawable.xuanzhong);
            } else {
                list.get(po).setCheckStatus(-1);
                img.setBackgroundResource(R.drawable.xuanze);

            }
        }
    }

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }

    public interface NCallBack {
        void NcallBack(USer uh);
    }

}
