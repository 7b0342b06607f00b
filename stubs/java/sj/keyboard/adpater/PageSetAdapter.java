// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.utils.FileUtil;

import java.util.List;

/** The emoticon page of the keyboard: one cell per emoticon, then the delete key. */
public class PageSetAdapter extends BaseAdapter {
    private final List<EmoticonEntity> emoticons;
    private final EmoticonClickListener listener;

    public PageSetAdapter(List<EmoticonEntity> emoticons, EmoticonClickListener listener) {
        this.emoticons = emoticons;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return emoticons.size() + 1;
    }

    @Override
    public EmoticonEntity getItem(int position) {
        return position < emoticons.size() ? emoticons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(parent.getContext());
            int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
        }
        EmoticonEntity entity = getItem(position);
        if (entity == null) {
            imageView.setImageResource(android.R.drawable.ic_delete);
        } else {
            String uri = entity.getIconUri();
            imageView.setImageBitmap(FileUtil.getImageFromAssetsFile(parent.getResources(), uri.substring(uri.indexOf("/") + 2)));
        }
        return imageView;
    }

    /** A tap on a cell. */
    public void onItemClick(int position) {
        if (listener != null) listener.onEmoticonClick(getItem(position), 0, position == emoticons.size());
    }
}
