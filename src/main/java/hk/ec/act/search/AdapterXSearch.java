/*
 * List adapter for search results held as RecordMsg records. Each row shows the record's message
 * text and formatted time, beside a single name and icon that every row shares and that are set
 * through setters. Rows reuse their inflated views through a FriendHold holder stored as the
 * view's tag. Tapping a row opens the history at that message: type 1 goes to jumpHistoryUSer and
 * type 3 to jumpHistoryRoom, each with the record's id and message id. Any other type does
 * nothing.
 */
package hk.ec.act.search;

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
import hk.ec.sz.netinfo.bean.RecordMsg;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.utils.UtilsTime;

import java.util.List;

public class AdapterXSearch extends BaseAdapter {

    List<RecordMsg> list;
    Context context;
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    String icon;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    String userName;
    public AdapterXSearch(List<RecordMsg> list,Context context) {
        this.list = list;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so code that needs a row's record must read list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FriendHold holder = null;
        // convertView is null when no recycled row is offered. Only then is the layout inflated
        // and its child views looked up, once per row view.
        if (convertView == null) {
            holder = new FriendHold();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adp_room_adt, parent, false);
            holder.imgview = convertView.findViewById(R.id.imgview);
            holder.nameTv = convertView.findViewById(R.id.nameTv);
            holder.orgPart = convertView.findViewById(R.id.orgPart);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.topMain = convertView.findViewById(R.id.topMain);
            convertView.setTag(holder);
        } else {
            holder = (FriendHold) convertView.getTag();
        }
        // The listener is set again on every bind and replaces the one left from the view's
        // earlier position, so a recycled row always jumps for its current position.
        holder.topMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Nlog.show(list.get(position).getMsgid()+"-------------------test");
              if(list.get(position).getType()==1){
                  ActJump.jumpHistoryUSer(list.get(position).getId(),list.get(position).getMsgid());
              }else if(list.get(position).getType()==3){
                  ActJump.jumpHistoryRoom(list.get(position).getId(),list.get(position).getMsgid());
              }
            }
        });
        // Every row shows the same userName and icon, taken from the adapter fields and not from
        // the record.
        holder.nameTv.setText(userName);
        holder.tvTime.setText(UtilsTime.getStringTime(list.get(position).getTime()));
        holder.orgPart.setText(list.get(position).getMsg());
        //网络图片
        MyGlide.displayImage(context, holder.imgview, icon);

        return convertView;
    }


    class FriendHold {
        ImageView imgview;
        TextView nameTv;
        TextView orgPart, tvTime;
        FrameLayout topMain;
    }
}
