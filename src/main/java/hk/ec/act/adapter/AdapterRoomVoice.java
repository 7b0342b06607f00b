/*
 * Lists invitation candidates with avatar, name, an organisation/post tag and a check icon for
 * three states: 0 fixed, -1 not chosen and 1 chosen. Tapping a row toggles between -1 and 1 on the
 * shared USer, swaps the icon directly and reports the user to the optional NCallBack.
 * getUserCount counts fixed plus chosen users. setList swaps the list that rows and click handlers
 * read from.
 */
package hk.ec.act.adapter;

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
import hk.ec.sz.netinfo.bean.USer;

import java.util.List;

public class AdapterRoomVoice extends BaseAdapter {
    List<USer> list;
    Context context;

    public AdapterRoomVoice( List<USer> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public  List<USer> getList() {
        return list;
    }

    public void setList( List<USer> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    /**
     * For example, only a post of "Engineer" gives "Engineer", and neither value gives "".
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        USer uSer = list.get(position);
        if (convertView == null) {
            FriendHold hold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.invation_friend, parent, false);
            hold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            hold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            hold.checkimg = (ImageView) convertView.findViewById(R.id.checkimg);
            hold.mainonclick = (FrameLayout) convertView.findViewById(R.id.mainonclick);
            hold.tagTv = convertView.findViewById(R.id.tagTv);

            convertView.setTag(hold);
        }
        FriendHold hold = (FriendHold) convertView.getTag();
        hold.nameTv.setText(uSer.getUserName());
        hold.tagTv.setText(getOrgString(uSer));
        MyGlide.displayImage(context, hold.imgview, uSer.getUserIcon());
        // Each of the three states picks its own icon; the click handler below uses the same icons
        // for -1 and 1, so both paths stay in step.
        if (uSer.getCheckStatus() == 0) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_bkxzt);
        } else if (uSer.getCheckStatus() == -1) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_mrzt);
        } else if (uSer.getCheckStatus() == 1) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_xz);
        }
        // A new listener is attached on every bind so the captured position and icon match the
        // user now shown in this recycled row.
        hold.mainonclick.setOnClickListener(new ImgfriendHold(hold.checkimg, position));
        return convertView;
    }

    /**
     * Counts users in state 0 or 1; for statuses 0, 1, -1, 1 it returns 3.
     */
    public int getUserCount(){
        int count = 0;
        for(int i=0;i<list.size();i++){
            if(list.get(i).getCheckStatus() == 0||list.get(i).getCheckStatus() == 1){
                count++;
            }
        }
        return count;
    }

    class FriendHold {
        TextView nameTv;
        TextView tagTv;
        ImageView imgview;
        ImageView checkimg;

        FrameLayout mainonclick;
    }

    /**
     * Click handler tied to one row position and its check icon; it reads the live list at click
     * time, so after setList it toggles the user at that position in the new list.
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
            // State 0 rows ignore clicks and do not reach the callback.
            if (list.get(po).getCheckStatus() == 0) {
                return;
            } else if (list.get(po).getCheckStatus() == -1) {
                list.get(po).setCheckStatus(1);
                img.setBackgroundResource(R.mipmap.icon_xz);
            } else {
                list.get(po).setCheckStatus(-1);
                img.setBackgroundResource(R.mipmap.icon_mrzt);
            }
            // Runs after the status change, so the callback sees the new value.
            if(nCallBack!=null){
                nCallBack.NcallBack(list.get(po));
            }
        }
    }
    private NCallBack nCallBack ;

    public interface NCallBack {
        public void NcallBack(USer u);
    }

    public NCallBack getnCallBack() {
        return nCallBack;
    }

    public void setnCallBack(NCallBack nCallBack) {
        this.nCallBack = nCallBack;
    }

}
