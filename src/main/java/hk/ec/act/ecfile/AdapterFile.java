/*
 * Backs a list of file entries: getView inflates a row or reuses a recycled one, caches its child
 * views in a holder kept as the view's tag, and fills the file name, sender name, readable size,
 * type icon and avatar from the FileBean at that position. Tapping a row's download area opens
 * DownFile with that bean, started from the activity BaseStack reports as current. The adapter
 * keeps the caller's list reference, so items the owner adds appear after notifyDataSetChanged.
 */
package hk.ec.act.ecfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chs.filepicker.filepicker.util.FileUtils;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class AdapterFile extends BaseAdapter {
    List<FileBean> list;
    Context context;
    public AdapterFile(List<FileBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView and the click handler read beans from the list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row pays for the findViewById lookups; recycled rows reuse the
        // holder already stored in their tag.
        if (convertView == null) {
            FriendHold friendHold = new FriendHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_tip_adt, parent, false);
            friendHold.fileName = convertView.findViewById(R.id.fileName);
            friendHold.fileSize = convertView.findViewById(R.id.fileSize);
            friendHold.onclikDownFile = convertView.findViewById(R.id.onclikDownFile);
            friendHold.imgIcon = convertView.findViewById(R.id.imgIcon);
            friendHold.fileIcon = convertView.findViewById(R.id.fileIcon);
            friendHold.tvName = convertView.findViewById(R.id.tvName);
            convertView.setTag(friendHold);
        }
        FriendHold friendHold = (FriendHold) convertView.getTag();
        // The listener is set again on every bind, so a recycled row opens the bean at its current
        // position rather than the one it was first built for.
        friendHold.onclikDownFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), DownFile.class, list.get(position));
            }
        });
        friendHold.fileName.setText(list.get(position).getFileName());
        friendHold.tvName.setText(list.get(position).getName());
        // The library FileUtils turns the byte count into readable text, while the app's own
        // FileUtils on the next line picks the type icon from the file name.
        friendHold.fileSize.setText(FileUtils.getReadableFileSize(list.get(position).getSize()));
        hk.ec.sz.netinfo.utils.FileUtils.setImageView(friendHold.fileIcon, list.get(position).getFileName());
        MyGlide.displayImage(context, friendHold.imgIcon, list.get(position).getIcon());
        return convertView;
    }

    /**
     * Holder for one row's child views, created once per inflated row and reached afterwards
     * through the row's tag.
     */
    class FriendHold{
         ImageView fileIcon;
         TextView fileName;
         TextView fileSize;
         LinearLayout onclikDownFile;
         ImageView imgIcon;
        TextView tvName;
    }
}
