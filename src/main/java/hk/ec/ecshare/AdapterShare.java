/*
 * Backs a list of share targets from a caller-owned BeanShare list. Each row shows the target's
 * name and an icon loaded through MyGlide. Tapping the name hands that row's BeanShare to the
 * registered NCallBack. Rows are recycled through a view holder stored in the row's tag.
 */
package hk.ec.ecshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;

import java.util.List;

public class AdapterShare extends BaseAdapter {

    /**
     * The list is held by reference, so later additions show up once the adapter is attached or
     * refreshed.
     */
    List<BeanShare> list;

    Context context;

    private NCallBack nCallBack;

    public AdapterShare(List<BeanShare> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null; the callback receives items straight from the list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendHold friendHold;
        AdapterShare me = this;
        // A new row stores a holder in its tag; a recycled row reuses the holder rather than
        // searching for its views again.
        if (convertView == null) {
            friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_friend, parent, false);
            friendHold.nameTv = convertView.findViewById(R.id.nameTv);
            friendHold.imgview = convertView.findViewById(R.id.imgview);
            convertView.setTag(friendHold);
        } else {
            friendHold = (FriendHold) convertView.getTag();
        }


        friendHold.nameTv.setText(list.get(position).getName());
        // The listener is re-bound on every call with the current position, so a recycled row
        // reports its new item. The callback is read at click time, so it can be set after rows
        // are built.
        friendHold.nameTv.setOnClickListener((v) -> {
            if (me.nCallBack != null) {
                Nlog.show("nameTv:" + position);
                me.nCallBack.NcallBack(list.get(position));
            }
        });

        MyGlide.displayImage(context, friendHold.imgview, list.get(position).getIcon());
        return convertView;
    }

    class FriendHold {
        TextView nameTv;
        ImageView imgview;
    }


    public interface NCallBack {
        void NcallBack(BeanShare b);
    }

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }
}
