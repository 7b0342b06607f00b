/*
 * Lists users with avatar, name and organisation, and lets one be picked as an activity result.
 * Tapping a row's top layout puts that USer into a result Intent and sets it on the activity
 * currently on top of BaseStack. That activity is then popped, so the caller reads the user in
 * onActivityResult under the key AdapterTipInfo.
 */
package hk.ec.act.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class AdapterTipInfo extends BaseAdapter {
     List<USer> list;
     Context context;

    public AdapterTipInfo( List<USer> journals, Context context) {
        this.list = journals;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_tip2_adt, parent, false);
            hold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            hold.nameTv = (TextView)  convertView.findViewById(R.id.nameTv);
            hold.topMain = (LinearLayout)  convertView.findViewById(R.id.topMain);
            hold.orgPart = (TextView)  convertView.findViewById(R.id.orgPart);
            convertView.setTag(hold);
        }
         // The listener is replaced on each bind, so position refers to the user now shown in this
         // row.
         AdapterTipInfo.FriendHold hold = (AdapterTipInfo.FriendHold) convertView.getTag();
        hold.topMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The extra key is the adapter's simple class name, "AdapterTipInfo", so the
                // receiving side must read it with that same key; USer must be Serializable or
                // Parcelable for this putExtra call to compile.
                intent.putExtra(AdapterTipInfo.class.getSimpleName(),list.get(position));
                // The result is set before the pop so the calling activity receives it.
                BaseStack.newIntance().currentActivity().setResult(Activity.RESULT_OK, intent);
                BaseStack.newIntance().popActivity();
            }
        });
        // Null names and organisations are replaced by empty strings so a recycled row does not
        // keep the previous user's text.
        if(list.get(position).getUserName()!=null)
        hold.nameTv.setText(list.get(position).getUserName());
        else
        hold.nameTv.setText("");
        if(list.get(position).getOrgName()!=null)
        hold.orgPart.setText(list.get(position).getOrgName());
        else
        hold.orgPart.setText("");
        MyGlide.displayImage(context, hold.imgview, list.get(position).getUserIcon());

        return convertView;
    }
    class FriendHold {
        TextView nameTv;
        LinearLayout topMain;
        ImageView imgview;
        TextView orgPart;
    }
}
