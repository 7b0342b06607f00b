/*
 * Lists DelUser entries by name in rows inflated from del_user_sub, reusing each row through a
 * FriendHold tag. The item list is kept by reference, so rows show whatever it holds when the list
 * view next asks.
 */
package hk.ec.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.act.bean.DelUser;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;

import java.util.List;

public class AdapterDelUser extends BaseAdapter {
     List< DelUser> list;
     Context context;

    public AdapterDelUser( List< DelUser> friends, Context context) {
        this.list = friends;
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
            FriendHold hold = new FriendHold();
            // Inflated with no parent, so the root layout parameters from the XML are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.del_user_sub, null);
            hold.nameTv = (TextView)  convertView.findViewById(R.id.nameTv);
            hold.imgview = (ImageView)  convertView.findViewById(R.id.imgview);
             convertView.setTag(hold);
        }
         FriendHold hold = (FriendHold) convertView.getTag();
        hold.nameTv.setText(list.get(position).getName());
        hold.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    class FriendHold {
        TextView nameTv;
        ImageView imgview;
    }
    private NCallBack nCallBack ;

    /**
     * Callback contract taking a USer; setnCallBack stores the implementation in nCallBack.
     */
    public interface NCallBack {
        public void NcallBack(USer uSer);
    }

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }

}
