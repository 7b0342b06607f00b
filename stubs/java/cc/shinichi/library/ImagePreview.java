// Stand-in for the BigImageViewPager image-preview library, as modified for this app (not served by
// any registry): only the members this app calls.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Intent;

import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.ImagePreviewActivity;

import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the preview screen. start() opens ImagePreviewActivity from the app's current screen
 * (this fork takes no context) at the given index. The stand-in shows each image fitted to the
 * screen, so the folder, scale and zoom options are accepted but have no effect.
 */
public class ImagePreview {
    private static final ImagePreview instance = new ImagePreview();
    private List<ImageInfo> imageInfoList = new ArrayList<>();
    private int index;

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    public ImagePreview setFolderName(String folderName) {
        return this;
    }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int duration) {
        return this;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public int getIndex() {
        return index;
    }

    public void start() {
        Activity activity = BaseStack.newIntance().currentActivity();
        activity.startActivity(new Intent(activity, ImagePreviewActivity.class));
    }
}
