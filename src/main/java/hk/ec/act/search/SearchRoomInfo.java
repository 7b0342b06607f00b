/*
 * Adapter that fills a list view with room search results. Each row shows the room name and, when
 * present, the creation-date field prefixed with "包含:", with the search word highlighted by
 * WordUtils.getColorString and the room icon loaded through MyGlide. When isMore is set and there
 * are more than three rooms, getCount caps the list at four rows and sets isOpen, and getView then
 * draws position 3 as a "more" entry instead of a room. Taps go to the SeachCallBack: a room row
 * passes its InfoRoomUser to serachCallBack, and the more row passes 3 to choosePosition. isOpen
 * is written only in getCount, so getView depends on getCount having run for the current list.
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
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.utils.WordUtils;

import java.util.List;

public class SearchRoomInfo extends BaseAdapter {
    /**
     * The caller's list is stored as given, and getCount and getView read it on every call.
     */
    List<InfoRoomUser> list;
    /**
     * Search term used for highlighting; it stays null until setWord is called.
     */
    String word;
    Context context;
    /**
     * Written only by getCount; when true, row 3 is drawn as the more entry.
     */
    boolean isOpen = false;
    /**
     * Collapsed mode, set through setMore or setStatus.
     */
    boolean isMore = false;
    SeachCallBack seachCallBack;
    public SearchRoomInfo(List<InfoRoomUser> list, Context context){
        this.list = list;
        this.context = context;
    }

    public boolean isMore() {
        return isMore;
    }
    public void setMore(boolean isMore) {
        this.isMore = isMore;
    }
    /**
     * Has the same effect as setMore.
     */
    public void setStatus(boolean isMore){
        this.isMore = isMore;
    }
    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public SeachCallBack getSeachCallBack() {
        return seachCallBack;
    }

    public void setSeachCallBack(SeachCallBack seachCallBack) {
        this.seachCallBack = seachCallBack;
    }

    /**
     * With isMore and 5 rooms this returns 4 and sets isOpen, so three rooms and the more row are
     * drawn. With isMore and 3 rooms it returns 3 and clears isOpen. With isMore false and 5 rooms
     * it returns 5.
     */
    @Override
    public int getCount() {

        if(isMore == false){
            isOpen = false;
            return list.size();
        }else {
            if(isMore == true){
                // With exactly four rooms the count is still 4, but the fourth room is replaced by
                // the more row.
                if(list.size() > 3){
                    isOpen = true;
                    return 4;
                }else {
                    isOpen = false;
                    return list.size();
                }
            }
        }
        isOpen = false;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for new rows, and recycled rows reuse the
        // FriendHold kept in their tag. Each branch below therefore sets the visibility of the
        // views it depends on.
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_room_adt, parent, false);  //指定Item的样式文件
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.orgPart = (TextView) convertView.findViewById(R.id.orgPart);
            friendHold.layoutContent = (ViewGroup) convertView.findViewById(R.id.layoutContent);
            friendHold.moreName = (TextView) convertView.findViewById(R.id.moreName);
            friendHold.topMain = (FrameLayout) convertView.findViewById(R.id.topMain);
            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        // The more row hides the content block and the icon and shows only moreName.
        if(isOpen && position == 3){
            friendHold.moreName.setVisibility(View.VISIBLE);
            friendHold.layoutContent.setVisibility(View.GONE);
            friendHold.moreName.setOnClickListener(v -> {
                if(seachCallBack != null){
                    seachCallBack.choosePosition(3);
                }
            });
            friendHold.imgview.setVisibility(View.GONE);
        }else {
            // Shows again the views that a recycled more row may have hidden.
            friendHold.imgview.setVisibility(View.VISIBLE);
            friendHold.nameTv.setText(WordUtils.getColorString(list.get(position).getName(),word));
            friendHold.moreName.setVisibility(View.GONE);
            // An empty creation date clears the text, so a recycled row does not keep the previous
            // room's line.
            if (!TextUtils.isEmpty(list.get(position).getCreationDate())) {
                friendHold.orgPart.setText("包含:" + WordUtils.getColorString(list.get(position).getCreationDate(), word));
            } else {
                friendHold.orgPart.setText("");
            }
            friendHold.layoutContent.setVisibility(View.VISIBLE);
            // position is captured as final, so each tap reports the room this row was last bound
            // to.
            friendHold.topMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(seachCallBack != null){
                        seachCallBack.serachCallBack(list.get(position));
                    }
                }
            });
            MyGlide.displayImage(context,friendHold.imgview,list.get(position).getRoomIcon());
        }
        return convertView;
    }
    /**
     * View holder stored in each row's tag so that findViewById runs once per inflated row.
     */
    class FriendHold {
        TextView moreName;
        TextView nameTv;
        ImageView imgview;
        TextView orgPart;
        ViewGroup layoutContent;
        FrameLayout topMain;
    }
}
