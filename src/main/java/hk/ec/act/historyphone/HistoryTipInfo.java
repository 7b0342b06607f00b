/*
 * Renders call-history rows for HistoryPhone's list view. It holds the list by reference, and
 * HistoryPhone swaps it with setList between the full and searched rows and then redraws. getView
 * reuses row views through a FriendHold stored in the view tag and lets initView fill the name,
 * time, avatar and a call-state line. A tap on the row forwards that row's bean to objectCallBack.
 */
package hk.ec.act.historyphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.chat.ObjectCallBack;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.utils.UtilsTime;

import java.util.List;

public class HistoryTipInfo  extends BaseAdapter {

    List<HistoryToBean> list;


    Context context;
    public HistoryTipInfo(List<HistoryToBean> list, Context context){
        this.list = list;
        this.context = context;
    }

    public List<HistoryToBean> getList() {
        return list;
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<HistoryToBean> list) {
        this.list = list;
    }

    public ObjectCallBack getObjectCallBack() {
        return objectCallBack;
    }

    public void setObjectCallBack(ObjectCallBack objectCallBack) {
        this.objectCallBack = objectCallBack;
    }

    ObjectCallBack objectCallBack;
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null rather than the row; the click handler in getView passes the bean directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {



        // Inflates the row and caches its view references only for a new row; a recycled view
        // reuses its FriendHold.
        if (view == null) {
            FriendHold friendHold = new FriendHold();
            view = LayoutInflater.from(context).inflate(R.layout.adp_his_adt, viewGroup, false);

            friendHold.imgview = (ImageView) view.findViewById(R.id.imgview);
            friendHold.nameTv = (TextView) view.findViewById(R.id.nameTv);
            friendHold.tvTime = (TextView) view.findViewById(R.id.tvTime);

            friendHold.topMain = (ViewGroup) view.findViewById(R.id.topMain);
            friendHold.imgCall = (ImageView) view.findViewById(R.id.imgCall);
            friendHold.orgPart = (TextView) view.findViewById(R.id.orgPart);


            view.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) view.getTag();

        HistoryToBean historyToBean = list.get(i);

        // A failing row is logged and still returned. Because views are recycled, anything
        // initView did not reach keeps the previous row's values, including the icon and state
        // text.
        try {
            initView(friendHold,historyToBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every bind so the listener captures this position's bean, not the one the
        // recycled view showed before.
        friendHold.topMain.setOnClickListener(v -> {
            if (objectCallBack != null) {
                objectCallBack.callBack(historyToBean);
            }
        });
        return view;
    }

    class FriendHold {
        ImageView imgview;
        TextView nameTv;
        TextView tvTime;

        ViewGroup topMain;
        ImageView imgCall;
        TextView orgPart;
    }


    /**
     * Type "1" is voice and "2" video. Status "1" shows a duration line, any other status a
     * not-connected line, and telType "1" selects the alternate icon, with red text for an
     * unconnected telType "1". A null type, status or telType throws, and getView catches it.
     */
    private void initView(FriendHold holder, final HistoryToBean chat) throws Exception{

        holder.nameTv.setText(chat.getName());

        holder.tvTime.setText(UtilsTime.getTStringTime(chat.getStartTime()));

        if(chat.type.equals("1")){


            if(chat.status.equals("1")){//接通了
                if(chat.telType.equals("1")){
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_yyhr);
                }else{
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_yyhc);
                }
                // Duration goes through toString() and Integer.valueOf: 65 or "65" both parse,
                // while 65.0 throws NumberFormatException and the rest of this row is skipped.
                String time=UtilsTime.getVideoTime(Integer.valueOf(chat.getDuration().toString()));
                String message = "通话时长" + time;
                holder.orgPart.setText(message);

                holder.orgPart.setTextColor(context.getResources().getColor(R.color.c999));

            }else{
                if(!chat.telType.equals("1")){//未接通 拨打
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_yyhc);

                    String message = "未接通" ;
                    holder.orgPart.setText(message);

                    holder.orgPart.setTextColor(context.getResources().getColor(R.color.c999));
                }else{
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_wjdh);
                    String message = "未接通" ;
                    holder.orgPart.setText(message);
                    holder.orgPart.setTextColor(context.getResources().getColor(R.color.F03838));
                }

            }
        }else if(chat.type.equals("2")){

            if(chat.status.equals("1")){//接通了
                if(chat.telType.equals("1")){
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_husp);
                }else{
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_spdh);
                }

                String time=UtilsTime.getVideoTime(Integer.valueOf(chat.getDuration().toString()));
                String message = "视频时长" + time;
                holder.orgPart.setText(message);
                holder.orgPart.setTextColor(context.getResources().getColor(R.color.c999));
            }else{
                if(!chat.telType.equals("1")){//未接通 拨打
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_spdh);

                    String message = "未接通" ;
                    holder.orgPart.setText(message);

                    holder.orgPart.setTextColor(context.getResources().getColor(R.color.c999));
                }else{
                    holder.imgCall.setBackgroundResource(R.mipmap.icon_wjsp);
                    String message = "未接视频" ;
                    holder.orgPart.setText(message);
                    holder.orgPart.setTextColor(context.getResources().getColor(R.color.F03838));
                }

            }


        }
        // Loaded last, so any exception above skips the avatar. A type other than "1" or "2" sets
        // no icon or state text but still reaches this line.
        MyGlide. displayImage(context, holder.imgview,chat.getIcon());

    }
}
