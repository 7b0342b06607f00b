// Stand-in for the BigImageViewPager image-preview library, as modified for this app (not served by
// any registry): only the members this app calls.
// A pager over ImagePreview's images, opened at its index; a tap closes it. It is one of the app's
// screens (BaseActvity), so BaseStack can tell it that a shown image was recalled.
package cc.shinichi.library.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class ImagePreviewActivity extends BaseActvity {
    private List<ImageInfo> infos;
    private ViewPager pager;
    private TextView tvIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_image_preview);
        infos = ImagePreview.getInstance().getImageInfoList();
        pager = findViewById(R.id.previewPager);
        tvIndex = findViewById(R.id.previewIndex);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageInfo info = infos.get(position);
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setOnClickListener(v -> close());
                // A local copy is shown when there is one; otherwise the original, with the
                // thumbnail while it loads.
                Glide.with(ImagePreviewActivity.this)
                        .load(info.getLocal() != null ? info.getLocal() : info.getOriginUrl())
                        .thumbnail(Glide.with(ImagePreviewActivity.this).load(info.getThumbnailUrl()))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + infos.size());
            }
        });
        int index = ImagePreview.getInstance().getIndex();
        pager.setCurrentItem(index, false);
        tvIndex.setText((index + 1) + "/" + infos.size());
    }

    private void close() {
        BaseStack.newIntance().removeActivity(getClass());
    }

    /**
     * The image of message mid was recalled by userName: when it is the one on screen, a dialog
     * says so and the preview closes.
     */
    public void isShowDialog(String userName, String mid) {
        runOnUiThread(() -> {
            if (isFinishing() || infos.isEmpty() || !mid.equals(infos.get(pager.getCurrentItem()).getMsgId())) return;
            new AlertDialog.Builder(this)
                    .setMessage(userName + "撤回了一条消息")
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> close())
                    .show();
        });
    }
}
