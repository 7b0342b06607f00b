/*
 * Binds stored DbMsgUser messages to RecyclerView rows showing sender, text and time.
 * onBindViewHolder picks the name by message type and formats the time with getStringTime.
 * getStringTime compares the message time with the start of the current day, which get12Point
 * works out. Both helpers build new SimpleDateFormat objects on each call, so they use the
 * device's default locale and time zone.
 */
package hk.ec.sz.netinfo.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.utils.UtilsTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgFindAdapter extends RecyclerView.Adapter<MsgFindAdapter.ViewHolder> {

    private List<DbMsgUser> msgList;

    //创建适配器对象
    public MsgFindAdapter(List<DbMsgUser> msgList) {
        this.msgList = msgList;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        //每个item的 子控件
        TextView name;
        TextView content;
        TextView time;

        //绑定子控件
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it to the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_itemx, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        DbMsgUser msg = msgList.get(position);  // 根据位置获取消息对象
        // Type 0 shows the stored sender. Any other type is shown as sent by the current user,
        // whose name comes from USerUtils.
        if (msg.getType() == 0) {
            viewHolder.name.setText(msg.getMsgFrom());
        } else {
            viewHolder.name.setText(USerUtils.getUserName());

        }
        viewHolder.content.setText(msg.getMsg());
        viewHolder.time.setText(getStringTime(msg.getTime()));//时间

    }

    //这里判断的是时间比当天0点早还是晚
    public String getStringTime(long cc_time) {
        String re_time = null;
        long tx = get12Point();
        // A time exactly at midnight counts as earlier and gets the month and day. Example: a
        // message from yesterday at 23:40 shows month-day, two spaces, then 23:40, while one from
        // today at 09:05 shows just 09:05.
        if (cc_time <= tx) {
            //如果比当天0点早
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
            re_time = sdf.format(new Date(cc_time));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            re_time = sdf.format(new Date(cc_time));
        }
        return re_time;
    }

    //得到当天0点的毫秒数
    public long get12Point() {
        long time = UtilsTime.getSystemTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting the time and reparsing only the date part drops hours, minutes and seconds,
        // so the parse yields local midnight of the current day.
        String[] s = sdf.format(new Date(time)).split(" ");  // 把时间字符串分割
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date de = sdf2.parse(s[0]); // 只按日期解析, 得到当天0点
            //返回毫秒数
            return de.getTime();
        } catch (ParseException e) {
            // On a parse error 0 is returned, so getStringTime then shows every positive time as
            // HH:mm only.
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

}
