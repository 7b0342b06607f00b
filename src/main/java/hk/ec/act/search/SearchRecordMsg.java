/*
 * List adapter for chat-record search results. Each row shows the chat's name and icon, plus
 * either the matched message with the search word highlighted or a count of matches. In collapsed
 * mode it shows at most 3 records followed by a fourth more row. Row taps are passed to the
 * SeachCallBack.
 */
package hk.ec.act.search;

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
import hk.ec.sz.netinfo.bean.RecordMsg;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.WordUtils;

import java.util.List;

public class SearchRecordMsg extends BaseAdapter {

      /**
       * getCount sets this and getView reads it for the row at index 3, so it is only correct once
       * the list has asked for the count.
       */
      boolean isOpen = false;
      Context context;
     SeachCallBack seachCallBack;
    boolean isMore = false;

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    /**
     * Same as setMore: true selects collapsed mode.
     */
    public void setStatus(boolean more){
        this.isMore=more;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    String word;
     List<RecordMsg> list;

    public SearchRecordMsg( List<RecordMsg> list,Context context) {
        this.list = list;
        this.context=context;
    }

    public SeachCallBack getSeachCallBack() {
        return seachCallBack;
    }

    public void setSeachCallBack(SeachCallBack seachCallBack) {
        this.seachCallBack = seachCallBack;
    }

    /**
     * When collapsed with more than 3 records, it returns 4 so that index 3 becomes the more row;
     * otherwise it returns every record. Example: 7 records in collapsed mode give 4 rows, and 2
     * records give 2 rows with isOpen false.
     */
    @Override
    public int getCount() {
        if (isMore == false) {
            isOpen = false;
            return list.size();
        }
        if (isMore == true && list.size() > 3) {
            isOpen = true;
            return 4;
        } else {
            isOpen = false;
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null; clicks get their record through the listeners set in getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            FriendHold hold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_record_friend, parent, false);
            hold.nameTv = (TextView) convertView.findViewById(R.id.tvName);
            hold.msgTv = (TextView) convertView.findViewById(R.id.tvMsg);
            hold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            hold.topMain = convertView.findViewById(R.id.topMain);
            hold.moreName = convertView.findViewById(R.id.moreName);
            hold.layoutContent = convertView.findViewById(R.id.layoutContent);
            convertView.setTag(hold);
        }
        FriendHold holder = (FriendHold) convertView.getTag();
        // The more row hides the content and asks the callback for position 4.
        if (isOpen && position == 3) {//条目折叠
            holder.moreName.setVisibility(View.VISIBLE);
            holder.layoutContent.setVisibility(View.GONE);
            holder.moreName.setOnClickListener(v -> {
                if (seachCallBack != null)
                    seachCallBack.choosePosition(4);
            });
        } else {
            holder.moreName.setVisibility(View.GONE);
            holder.layoutContent.setVisibility(View.VISIBLE);
            holder.nameTv.setText(list.get(position).getName());
            // A count of 1 means a single message matched, so its text is shown with the word
            // highlighted; larger counts show only the number.
            if (list.get(position).getCount()==1){
                holder.msgTv.setText(WordUtils.getColorString(list.get(position).getMsg(),word));
            }else{
                int len=list.get(position).getCount();
                holder.msgTv.setText(String.format("%d条相关消息",len));

            }
            // Rows are reused, so the listener is set again on each bind to capture this row's
            // position.
            holder.topMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seachCallBack != null)
                        seachCallBack.serachCallBack(list.get(position));
                }
            });
            Nlog.show("icon:"+list.get(position).getIcon());
            if (!TextUtils.isEmpty(list.get(position).getIcon())) {
                MyGlide.displayImage(context, holder.imgview,list.get(position).getIcon());
            } else {
                // A null url still goes through Glide, which drops the row's earlier load and
                // shows the default logo.
                MyGlide.displayImage(context, holder.imgview, null);
            }
        }

        return convertView;
    }

    /**
     * View holder kept in each row's tag, so reused rows skip the findViewById lookups.
     */
    class FriendHold {
        public TextView nameTv;
        public TextView msgTv;
        public ImageView imgview;
        public TextView moreName;
        public ViewGroup layoutContent;
        public FrameLayout topMain;
    }
}
