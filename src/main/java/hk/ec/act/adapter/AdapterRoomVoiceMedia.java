/*
 * Three-state invitation list like AdapterRoomVoice, drawn from invation_friend_media, with the
 * tag showing only the organisation name. Before a user moves from -1 to 1, it asks the activity
 * on top of BaseStack for its user count. It does this only when that activity is an AcRoomVideo
 * or an AcRoomVoice, and it rejects the pick once that count exceeds 15. Accepted toggles update
 * the shared USer, the icon and the optional NCallBack.
 */
package hk.ec.act.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.act.AcRoomVideo;
import hk.ec.act.AcRoomVoice;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class AdapterRoomVoiceMedia extends BaseAdapter {
    List<USer> list;
    Context context;

    public AdapterRoomVoiceMedia( List<USer> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Returns the live list, so callers see the statuses toggled by clicks.
     */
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        USer uSer = list.get(position);
        if (convertView == null) {
            FriendHold hold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.invation_friend_media, parent, false);
            hold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            hold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            hold.checkimg = (ImageView) convertView.findViewById(R.id.checkimg);
            hold.mainonclick = (FrameLayout) convertView.findViewById(R.id.mainonclick);
            hold.tagTv = convertView.findViewById(R.id.tagTv);
            convertView.setTag(hold);
        }
        FriendHold hold = (FriendHold) convertView.getTag();
        hold.nameTv.setText(uSer.getUserName());
        // Only the organisation name is shown here, without the post.
        hold.tagTv.setText(uSer.getOrgName());
        MyGlide.displayImage(context, hold.imgview, uSer.getUserIcon());
        if (uSer.getCheckStatus() == 0) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_bkxzt);
        } else if (uSer.getCheckStatus() == -1) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_mrzt);
        } else if (uSer.getCheckStatus() == 1) {
            hold.checkimg.setBackgroundResource(R.mipmap.icon_xz);
        }
        // Rebound on every getView so the listener's position matches the user now in this
        // recycled row.
        hold.mainonclick.setOnClickListener(new ImgfriendHold(hold.checkimg, position));
        return convertView;
    }

    /**
     * Counts users in state 0 or 1, i.e. those already fixed or chosen.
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

    class ImgfriendHold implements View.OnClickListener {
        ImageView img;
        int po;

        public ImgfriendHold(ImageView img, int po) {
            this.img = img;
            this.po = po;
        }

        @Override
        public void onClick(View v) {
            // Status 0 users cannot be toggled and produce no callback.
            if (list.get(po).getCheckStatus() == 0) {
                return;
            } else if (list.get(po).getCheckStatus() == -1) {
                // The limit comes from whichever activity BaseStack reports as current; for any
                // other activity type no limit is applied.
                Activity activity = BaseStack.newIntance().currentActivity();
                if(activity instanceof AcRoomVideo){
                    AcRoomVideo video = (AcRoomVideo) activity;
                    int count = video.getUserCount();
                    // The check uses the count before this pick: at 16 it rejects the pick and
                    // leaves status and icon unchanged, while at 15 it allows it.
                    if(count>15) {
                        T.show("人数不能超过16人");
                        return;
                    }
                }
                // Same limit and message for the voice room activity.
                if(activity instanceof AcRoomVoice){
                    AcRoomVoice video = (AcRoomVoice) activity;
                    int count = video.getUserCount();
                    if(count>15) {
                        T.show("人数不能超过16人");
                        return;
                    }
                }
                list.get(po).setCheckStatus(1);
                img.setBackgroundResource(R.mipmap.icon_xz);
            } else {
                list.get(po).setCheckStatus(-1);
                img.setBackgroundResource(R.mipmap.icon_mrzt);
            }
            // Reached only after an accepted change; rejected picks return early above.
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
