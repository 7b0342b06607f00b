/*
 * Shows users as a grid of square tiles whose side is the screen width divided by a column count
 * set through setSize. Each tile shows the avatar. Users with check status 1 are drawn fully
 * opaque with a voice icon. Other users are dimmed to half opacity and show a message text
 * instead. Tapping the voice icon only flips its selected state.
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
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;

import java.util.List;

public class AdapterRVoice extends BaseAdapter {
     List<USer> uSers ;
     Context context;
     /**
      * Column count used by getLasize; it must be set to a positive value before the first
      * getView, since it is a divisor.
      */
     int size=0;

     public int getSize() {
          return size;
     }

     public void setSize(int size) {
          this.size = size;
     }

     public AdapterRVoice( List<USer> uSers, Context context) {
          this.uSers = uSers;
          this.context = context;
     }
     @Override
     public int getCount() {
          return uSers.size();
     }

     @Override
     public Object getItem(int position) {
          return uSers.get(position);
     }

     @Override
     public long getItemId(int position) {
     return position;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHold hold;
          if (convertView == null) {
               hold = new ViewHold();
               convertView = LayoutInflater.from(context).inflate(R.layout.nconverview, parent, false);

               hold.imgIcon = convertView.findViewById(R.id.imgIcon);

               hold.mainLayout = convertView.findViewById(R.id.mainLayout);


               hold.imgVoice = convertView.findViewById(R.id.imgVoice);
               hold.tvMsg=convertView.findViewById(R.id.tvMsg);
               convertView.setTag(hold);
          }
          hold = (ViewHold) convertView.getTag();
           // Width and height get the same value so each tile is square, e.g. a 1080-pixel screen
           // with size 4 gives 270 by 270.
           ViewGroup.LayoutParams layoutParams = hold.mainLayout.getLayoutParams();
           layoutParams.width=getLasize(size);
           layoutParams.height=layoutParams.width;
           hold.mainLayout.setLayoutParams(layoutParams);
           MyGlide.displayImage(context, hold.imgIcon, uSers.get(position).getUserIcon());
           // Flips only the selected flag of the icon view; the USer is not changed and no
           // callback runs.
           hold.imgVoice.setOnClickListener((view)->{
                if(view.isSelected()){
                     view.setSelected(false);
                }else{
                     view.setSelected(true);
                }
           });
           if(uSers.get(position).getCheckStatus()==1){
                hold.imgIcon.setAlpha(1.0f);
                hold.imgVoice.setVisibility(View.VISIBLE);
           }else{
                hold.imgVoice.setVisibility(View.GONE);
                hold.imgIcon.setAlpha(0.5f);
              }
           // Reads back the alpha set just above, so the message text is hidden exactly when the
           // status is 1 and shown otherwise.
           if(hold.imgIcon.getAlpha()==1.0f){
                hold.tvMsg.setVisibility(View.GONE);
           }else{
                hold.tvMsg.setVisibility(View.VISIBLE);
           }

           return convertView;
     }

     /**
      * Integer division, so any remainder pixels of the screen width are dropped.
      */
     public int getLasize(int size){
          return Qapp.getScreenWidth()/size;
     }


     class ViewHold {
          FrameLayout mainLayout;
          ImageView imgIcon;
          ImageView imgVoice;
          TextView tvMsg;
     }
}
