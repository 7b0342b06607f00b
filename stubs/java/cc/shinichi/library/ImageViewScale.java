// Stand-in for the BigImageViewPager image-preview library, as modified for this app (not served by
// any registry): only the members this app calls.
// Shows one image, whose URL is the String extra named after this class, over the whole screen;
// a tap closes it.
package cc.shinichi.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import hk.ec.sz.netinfo.R;

public class ImageViewScale extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_image_scale);
        ImageView imageView = findViewById(R.id.scaleImage);
        Glide.with(this).load(getIntent().getStringExtra(ImageViewScale.class.getSimpleName())).into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
