/*
 * Adapter that fills a list view with user search results. Each row shows the user name and the
 * org-and-post text, both highlighted for the search word by WordUtils.getColorString, plus the
 * user icon loaded through MyGlide. When isMore is set and there are more than three users,
 * getCount returns four and sets isOpen, and getView then turns position 3 into a "more" row. Taps
 * on the row container go to the SeachCallBack: a user row passes its USer to serachCallBack, and
 * the more row passes 2 to choosePosition. getView reads isOpen, which only getCount updates.
 */
package hk.ec.act.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.utils.WordUtils;

import java.util.List;

public class SerachFriend extends BaseAdapter {
    /**
     * Stored as given, and read again on each getCount and getView call.
     */
    List<USer> list;
    /**
     * Search term used for highlighting; it is null until setWord is called.
     */
    String word;
    Context context;
    /**
     * Derived in getCount; true means position 3 is the more row.
     */
    boolean isOpen = false;
    boolean isMore = false;
    SeachCallBack seachCallBack;
    public SerachFriend(List<USer> list, Context context){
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
     * With isMore and 6 users this gives 4 rows with isOpen set. With isMore and 2 users it gives
     * 2 rows. With isMore false, every user gets a row.
     */
    @Override
    public int getCount() {

        if(isMore == false){
            isOpen = false;
            return list.size();
        }else {
            if(isMore == true){
                // Four or more users trigger the cap. With exactly four, the fourth user is
                // replaced by the more row.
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
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. Recycled rows reuse the FriendHold in their tag, which is
        // why both branches set all four views' visibility.
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_friend2, parent, false);  //指定Item的样式文件
            friendHold.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            friendHold.tagTv = (TextView) convertView.findViewById(R.id.tagTv);
            friendHold.imgview = (ImageView) convertView.findViewById(R.id.imgview);
            friendHold.mainonclick = (ViewGroup) convertView.findViewById(R.id.mainonclick);
            friendHold.moreName = (TextView) convertView.findViewById(R.id.moreName);
            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        // The more row hides the name, tag and icon and shows only moreName.
        if(isOpen && position == 3){
            friendHold.moreName.setVisibility(View.VISIBLE);
            friendHold.nameTv.setVisibility(View.GONE);
            friendHold.tagTv.setVisibility(View.GONE);
            friendHold.imgview.setVisibility(View.GONE);
            // Both branches set a listener on mainonclick, so a recycled row always drops the
            // listener from its previous binding.
            friendHold.mainonclick.setOnClickListener(v -> {
                if(seachCallBack != null){
                    // Passes the fixed value 2, where the room adapter passes 3.
                    seachCallBack.choosePosition(2);
                }
            });
        }else {
            friendHold.moreName.setVisibility(View.GONE);
            friendHold.nameTv.setVisibility(View.VISIBLE);
            friendHold.tagTv.setVisibility(View.VISIBLE);
            friendHold.imgview.setVisibility(View.VISIBLE);
            // Name and org text are highlighted with the same word, and a null word is passed
            // through as is.
            friendHold.nameTv.setText(WordUtils.getColorString(list.get(position).getUserName(),word));
            friendHold.tagTv.setText(WordUtils.getColorString(list.get(position).getOrgAndpstName(),word));
            friendHold.mainonclick.setOnClickListener(v -> {
                if(seachCallBack != null){
                    seachCallBack.serachCallBack(list.get(position));
                }
            });
            // The icon is loaded after the texts are bound.
            MyGlide.displayImage(context,friendHold.imgview,list.get(position).getUserIcon());
        }
        return convertView;
    }
    /**
     * View holder cached in each row's tag.
     */
    class FriendHold {
        TextView moreName;
        TextView nameTv;
        ImageView imgview;
        TextView tagTv;
        ViewGroup mainonclick;
    }
}
