/*
 * Fills a grid with room members plus two marker entries named "[add]" and "[del]". Markers show a
 * fixed icon and, when tapped, pop the current activity and open CretaMulChatAct or DelRoomUser
 * with roomid. Other users show a rounded avatar loaded by Glide and their name, and open
 * LookOtherUser when tapped. Cells are recycled through a TvImg holder kept in the view tag.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hk.ec.act.DelRoomUser;
import hk.ec.act.callback.LookOtherUser;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.CretaMulChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class GridSimpleAdapter extends BaseAdapter {

    public String listToString() {
        StringBuilder stringBuilder=new StringBuilder();

        return  stringBuilder.toString();
    }

    List<USer> ids;
    Context context;


    public GridSimpleAdapter(List<USer> ids, Context context) {
        this.ids = ids;
        this.context = context;

    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    /**
     * Read when a marker is tapped, so it must be set before then; it is the argument for both
     * marker screens.
     */
    public String roomid; // 群组的id

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the USer at that position, marker entries included.
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            TvImg tv = new TvImg();

            convertView = LayoutInflater.from(context).inflate(R.layout.griditem, null);
            tv.textView = (TextView) convertView.findViewById(R.id.name);
            tv.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(tv);

        }
        TvImg mTv = (TvImg) convertView.getTag();
        // A recycled cell may still have a pending load or a previous user's image and text;
        // clearing them first stops those from showing in this cell.
        Glide.with(context).clear(mTv.img);
        mTv.img.setImageDrawable(null);
        mTv.textView.setText("");

        // Markers are recognised only by exact name, and getUserName must not be null here.
        if (ids.get(i).getUserName().equals("[add]") ){
            // The marker icon goes into the background; the image itself was cleared above.
            mTv.img.setBackgroundResource(R.mipmap.icon_yqpy);
            GridSimpleAdapter  gridSimpleAdapter=this;
            mTv.img.setOnClickListener(v -> {
                BaseStack.newIntance().popActivity();
                ActJump.nextAct(gridSimpleAdapter.context, CretaMulChatAct.class,  gridSimpleAdapter.roomid);
            });
        }

        else if(ids.get(i).getUserName().equals("[del]")){
            mTv.img.setBackgroundResource(R.mipmap.icon_sccy);
            GridSimpleAdapter  gridSimpleAdapter=this;
            mTv.img.setOnClickListener(v -> {
                BaseStack.newIntance().popActivity();
                ActJump.nextAct(gridSimpleAdapter.context, DelRoomUser.class,  gridSimpleAdapter.roomid);
            });
        }

        else{
            // The dimension in pixels is used as both override width and height, so avatars decode
            // at that square size.
            int round = (int) Qapp.qapp.getResources().getDimension(R.dimen.ten50);

            // Corners are rounded by 5 pixels. RESOURCE caches only the decoded and transformed
            // result on disk, and the default logo shows while loading and on error.
            RequestOptions options =  new RequestOptions().transform(new RoundedCorners(5)).placeholder(R.drawable.logo_ec_default).error(R.drawable.logo_ec_default).priority(Priority.HIGH).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(round,round);
            Glide.with(context).load(ids.get(i).getUserIcon()).apply(options).into(mTv.img);
            mTv.textView.setText(ids.get(i).getUserName());
            // The profile screen is opened with getName, not with the name shown under the avatar.
            mTv.img.setOnClickListener(new LookOtherUser(context, ids.get(i).getName()));

        }



        return convertView;
    }



    class TvImg {
        TextView textView;
        ImageView img;
    }
}
