/*
 * Shows only the users from a shared list whose check status is 1, each row with avatar, name, an
 * organisation/post tag and a delete icon. getCount filters myUsers into the private list, and
 * getView reads rows from that filtered list by position, so both must see the same data. Tapping
 * delete marks the user -1 and hands it to the registered NCallBack.
 */
package hk.ec.act.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class AdaDelUser extends BaseAdapter {
    /**
     * Filtered list of the checked users; it holds the same USer objects as myUsers, so a status
     * change made through it is seen in myUsers too.
     */
    List<USer> list=new ArrayList<>();
     List<USer> myUsers;
     Context context;

    /**
     * myUsers is kept by reference, so later changes to it show up at the next getCount.
     */
    public AdaDelUser( List<USer> myUsers, Context context) {
        this.myUsers = myUsers;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Rebuild the list of checked users on every count
        list.clear();
        for(int i = 0; i<myUsers.size(); i++){
            if(myUsers.get(i).getCheckStatus()==1) {
                list.add( myUsers.get(i));
            }
        }
        return list.size();
    }

    @Override
    public Object getItem(int po) {
        return null;
    }

    @Override
    public long getItemId(int po) {
        return po;
    }
    /**
     * Joins organisation and post with a dash when both are present, e.g. "Sales" and "Manager"
     * give "Sales-Manager"; with one present it returns that one, with neither an empty string.
     */
    public String getOrgString(USer uSer){
        if(uSer.getOrgName()!=null&&uSer.getPstName()!=null){
            return uSer.getOrgName()+"-"+uSer.getPstName();
        }else if(uSer.getOrgName()!=null){
            return uSer.getOrgName();
        }else if(uSer.getPstName()!=null){
            return uSer.getPstName();
        }
        return "";
    }

    @Override
    public View getView(final int po, View convertView, ViewGroup parent) {
        if (convertView == null) {
            FriendHold hold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.del_user, parent, false);
            hold.nameTv = (TextView)  convertView.findViewById(R.id.nameTv);
            hold.imgview = (ImageView)  convertView.findViewById(R.id.imgview);
            hold.imgdel = (ImageView)  convertView.findViewById(R.id.imgdel);
            hold.tagTv = (TextView)  convertView.findViewById(R.id.tagTv);

            convertView.setTag(hold);
        }
         FriendHold hold = (FriendHold) convertView.getTag();
        hold.nameTv.setText(list.get(po).getUserName());
        hold.tagTv.setText(getOrgString(list.get(po)));
        // Setting the status to -1 makes the next getCount leave this user out; nCallBack is
        // called without a null check, so it must be set before a delete can be tapped.
        hold.imgdel.setOnClickListener(v -> {
            USer uSer = list.get(po);
            uSer.setCheckStatus(-1);
            nCallBack.NcallBack(uSer);
        });
        MyGlide.displayImage(context, hold.imgview, list.get(po).getUserIcon());
        return convertView;
    }

    class FriendHold {
        TextView nameTv;
        TextView tagTv;
        ImageView imgview;
        ImageView imgdel;
    }
    private NCallBack nCallBack ;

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
