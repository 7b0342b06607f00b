/*
 * Loads every picture row and then every video row from MediaStore into one list, sorts it with
 * SortImageTimeComparator and shows it in a grid of square thumbnails. The grid and the send
 * button share the chosen list: taps toggle entries in it, the cell's alpha and the button count
 * follow it, and send hands it back as the result before closing the screen.
 */
package hk.ec.media.emoij.image;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册: the device's pictures and videos (MediaStore), newest first. Tapping marks or unmarks one;
 * "发送" returns result 529 with the marked ones as the Material list "imageList"
 * (flag 0 picture, 1 video with vTime in ms).
 */
public class ImagePickActivity extends BaseActvity {
    /**
     * All rows of both queries, in the order the grid shows them; grid positions index into it.
     */
    private final List<Material> materials = new ArrayList<>();
    /**
     * Marked entries in tap order; it is an ArrayList because putParcelableArrayListExtra needs
     * one.
     */
    private final ArrayList<Material> chosen = new ArrayList<>();
    private TextView tvSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_pick);
        load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        Collections.sort(materials, new SortImageTimeComparator());
        tvSend = findViewById(R.id.pickSend);
        tvSend.setOnClickListener(v -> {
            // With nothing marked the tap does nothing and the screen stays open.
            if (chosen.isEmpty()) return;
            setResult(529, new Intent().putParcelableArrayListExtra("imageList", chosen));
            BaseStack.newIntance().removeActivity(getClass());
        });
        findViewById(R.id.pickCancel).setOnClickListener(v -> BaseStack.newIntance().removeActivity(getClass()));
        GridView grid = findViewById(R.id.pickGrid);
        // Each cell is a square a quarter of the screen width wide, e.g. a 1080 px wide screen
        // gives 270 px cells.
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return materials.size();
            }

            @Override
            public Material getItem(int position) {
                return materials.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its last alpha, so the alpha is set again below for the
                // new position.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(ImagePickActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                MyGlide.displayImage(ImagePickActivity.this, imageView, materials.get(position).getFilePath());
                imageView.setAlpha(chosen.contains(materials.get(position)) ? 0.4f : 1f);
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Material material = materials.get(position);
            // remove returns false when the entry was not marked, so one tap marks it and the next
            // unmarks it.
            if (!chosen.remove(material)) chosen.add(material);
            view.setAlpha(chosen.contains(material) ? 0.4f : 1f);
            // With three marked the button reads 发送(3); with none it reads 发送 again.
            tvSend.setText(chosen.isEmpty() ? "发送" : "发送(" + chosen.size() + ")");
        });
    }

    private void load(Uri uri, int flag) {
        String[] columns = flag == 0
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION};
        // query may return null; the loop then adds nothing and try-with-resources skips closing a
        // null cursor.
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Material material = new Material();
                material.setFilePath(cursor.getString(0));
                material.setTime(cursor.getString(1));
                material.setFlag(flag);
                // Column 2 (duration) is only requested for videos, so pictures keep vTime 0.
                if (flag != 0) material.setvTime(cursor.getInt(2));
                materials.add(material);
            }
        }
    }
}
