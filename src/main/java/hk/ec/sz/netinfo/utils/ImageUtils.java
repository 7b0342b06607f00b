package hk.ec.sz.netinfo.utils;

import android.view.View;
import android.view.ViewGroup;

public class ImageUtils {

    /**
     * Makes the view square: once it has been laid out, its height is set to its width.
     */
    public static void setViewHeightByWidth(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = view.getWidth();
                view.setLayoutParams(layoutParams);
            }
        });
    }
}
