/*
 * List adapter that shows ChBean rows with a name, an optional org line and an icon loaded through
 * MyGlide. In multi-choose mode each row also shows a tick that reflects the bean's status. Each
 * bind gives the row's clickable area a new ChooseONcli tied to that bean and to the mode in force
 * at that moment. The adapter keeps the caller's list reference, so each getView reads whatever
 * the list holds then.
 */
package hk.ec.act.choose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;

import java.util.List;

public class AdapterChoose extends BaseAdapter {
    List<ChBean> list;
    Context context;
    /**
     * Defaults to single choice. Rows already drawn keep the listener and tick state of the old
     * mode until they are bound again.
     */
    boolean isMulChoose = false;

    public AdapterChoose(List<ChBean> list, Context context) {
        this.list = list;
        this.context = context;

    }

    public boolean isMulChoose() {
        return isMulChoose;
    }

    public void setMulChoose(boolean mulChoose) {
        isMulChoose = mulChoose;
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
        // Inflates and looks up views only when no recycled row is offered. The holder is stored
        // as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_room_choose, parent, false);
            friendHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.imgChoose = (ImageView) convertView.findViewById(R.id.imgChoose);
            friendHold.topMain = (LinearLayout) convertView.findViewById(R.id.topMain);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.orgPart = (TextView) convertView.findViewById(R.id.orgPart);

            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        // The listener is replaced on every bind because a recycled row can show a different
        // position. It captures isMulChoose as it is now.
        friendHold.topMain.setOnClickListener(new ChooseONcli(friendHold.imgChoose,list.get(position),isMulChoose));

        if (isMulChoose) {
            friendHold.imgChoose.setVisibility(View.VISIBLE);
            // Any status above 0 counts as chosen. For example, status 1 shows icon_xz and status
            // 0 shows icon_mrzt.
            if (list.get(position).getStatus() > 0) {
                friendHold.imgChoose.setBackgroundResource(R.mipmap.icon_xz);
            }else {
                friendHold.imgChoose.setBackgroundResource(R.mipmap.icon_mrzt);
            }

        } else {
            friendHold.imgChoose.setVisibility(View.GONE);
        }
        friendHold.nameTv.setText(list.get(position).getName());
        // Only a null org hides the line; an empty string still leaves it visible but blank.
        if (list.get(position).getOrg() !=null){
            friendHold.orgPart.setVisibility(View.VISIBLE);
            friendHold.orgPart.setText(list.get(position).getOrg());
        }else {
            friendHold.orgPart.setVisibility(View.GONE);
        }
        MyGlide.displayImage(context, friendHold.imgIcon,list.get(position).getIcon());
        return convertView;
    }

    CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void callBack(ChBean chBean, boolean isCheck, int change);
    }

    /**
     * Caches one row's views so each bind avoids repeated lookups.
     */
    class FriendHold {
        ImageView imgIcon;
        ImageView imgChoose;
        LinearLayout topMain;
        TextView nameTv, orgPart;

    }


    class ChooseONcli implements View.OnClickListener {
        ImageView img;
        ChBean chBean;
        boolean isCheck;

        public ChooseONcli(ImageView img, ChBean chBean, boolean idCheck) {
            this.img = img;
            this.chBean=chBean;
            this.isCheck=idCheck;
        }

        @Override
        public void onClick(View v) {//0表示不选中，1表示选中
            // In multi mode a status of 0 becomes 1 with change +1, and any status above 0 becomes
            // 0 with change -1. In single mode the status is untouched and the callback gets
            // (bean, false, 0).
            int change=0;
            if (isCheck) {
                if (chBean.getStatus() > 0) {
                    chBean.setStatus(0);
                    change = -1;
                    img.setBackgroundResource(R.mipmap.icon_mrzt);
                } else {
                    change = 1;
                    chBean.setStatus(1);
                    img.setBackgroundResource(R.mipmap.icon_xz);
                }
            }
            if (callBack!=null){
                callBack.callBack(chBean,isCheck,change);

            }
        }
    }
}
