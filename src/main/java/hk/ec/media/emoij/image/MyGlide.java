/*
 * Static helpers that start Glide image loads into an ImageView, each building a RequestOptions
 * with a scale or crop transformation, usually a shared placeholder and error drawable, high
 * priority and a disk cache strategy chosen per use. Glide.with(context) ties every request to
 * that context's lifecycle. Most helpers let Glide place the result in the view's image source.
 * The chat and bitmap helpers instead pass a custom ViewTarget: once the image arrives, it sets
 * the view's height from the view's width and the image's aspect ratio, capping height at 1.5
 * times width, and then shows the image.
 */
package hk.ec.media.emoij.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import hk.ec.chat.CallBackChat;
import hk.ec.sz.netinfo.R;

import java.io.File;

public class MyGlide {

    /**
     * Every member is a static helper, so the private constructor keeps the class from being
     * instantiated.
     */
    private MyGlide() {
    }

    /**
     * Loads into the view's background: the placeholder and the error image go there too, and the
     * load is tied to the view, so a later load into it cancels this one.
     */
    private abstract static class BackgroundTarget extends ViewTarget<ImageView, Drawable> {
        /**
         * ViewTarget keeps the view in its protected view field, which the callbacks below use.
         */
        BackgroundTarget(ImageView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
            view.setBackground(placeholder);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            view.setBackground(errorDrawable);
        }

        /**
         * Runs when the request is cleared or replaced; a null placeholder makes setBackground
         * remove the background.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            super.onLoadCleared(placeholder);
            view.setBackground(placeholder);
        }
    }

    /**
     * 加载本地图片
     *
     * @param context   上下文
     * @param target    目标
     * @param path      图片路径
     * @param maxWidth  最大宽度
     * @param maxHeigth 最大高度
     */
    public static void loadLocalImage(Context context, ImageView target, File path, int maxWidth, int maxHeigth) {
        // override bounds the decoded size to maxWidth by maxHeigth pixels. DiskCacheStrategy.NONE
        // writes neither the source nor the result to Glide's disk cache, so the file is decoded
        // again whenever the memory cache misses.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.logo_ec_default)
                .placeholder(R.drawable.logo_ec_default)
                .override(maxWidth, maxHeigth)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(path)
                .apply(options)
                .into(target);
    }

    /**
     * 加载视频图片
     *
     * @param context   上下文
     * @param target    目标
     * @param path      图片地址
     * @param maxWidth  最大宽度
     * @param maxHeigth 最大高度
     */
    public static void loadVideoImage(Context context, ImageView target, String path, int maxWidth, int maxHeigth) {
        // A null path returns at once and leaves the view as it was; no placeholder or error
        // drawable is shown.
        if (path == null) {
            return;
        }
        // AUTOMATIC lets Glide choose what to keep on disk according to where the data comes from.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.logo_ec_default)
                .placeholder(R.drawable.logo_ec_default)
                .override(maxWidth, maxHeigth)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // Only exceptions thrown while the request is being started land here and are printed; a
        // load that fails later shows the error drawable instead.
        try {
            Glide.with(context)
                    .load(Uri.parse(path))
                    .apply(options)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示聊天图片
     * @param context
     * @param target
     * @param url
     */
    public static void displayImageToChat(Context context, ImageView target, String url) {
        // Below API 21 this overload does nothing and the view is not touched; otherwise it
        // delegates with no callback.
        if(Build.VERSION.SDK_INT >=21 ) {
            MyGlide.displayImageToChat(context, target, url, null);
        }
    }

    /**
     * 显示聊天图片，图片等比缩放，加载完成后回调
     * @param context
     * @param target
     * @param url
     * @param callBackChat
     */
    public static void displayImageToChat(Context context, ImageView target, String url, CallBackChat callBackChat) {
        // A null url sets the drawable as background on API 21 and up, since Context.getDrawable
        // needs API 21. It then returns without calling the callback and leaves the image source
        // as it was.
        if (url == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                target.setBackground(context.getDrawable(R.drawable.logo_ec_default));
            }
            return;
        }
        // No size override here: the GIF branch loads at the view's size, while the other branch
        // adds SIZE_ORIGINAL on top of these options.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        if (url.endsWith(".gif")) {//gif特殊处理，高度设为与宽度相同
            // The view must already have layout params. A fixed pixel width becomes the height
            // too; a MATCH_PARENT or WRAP_CONTENT width is copied as that same constant.
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = layoutParams.width;
            target.setLayoutParams(layoutParams);
            // The GIF goes into the view's image source through Glide's default target, not into
            // the background, and the callback is never called for it.
            Glide.with(context).asGif().load(Uri.parse(url)).apply(options).into(target);
        } else {
            // The target loads at the original size and does not put the result into the view
            // itself. The callback resizes the view and sets the image as its background, not its
            // source.
            Glide.with(context)
                    .asDrawable()
                    .load(Uri.parse(url))
                    .apply(options)
                    .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                    .into(new BackgroundTarget(target) {
                              @Override
                              public void onResourceReady(@NonNull Drawable resource,
                                                          @Nullable Transition<? super Drawable>
                                                                  transition) {
                                  int intrinsicWidth = resource.getMinimumWidth();
                                  int intrinsicHeigth = resource.getMinimumHeight();
                                  // bl is the height-to-width ratio, and taller images are clamped
                                  // to 1.5. A 100x300 image gives bl 3.0, so its height is treated
                                  // as 150; a 200x100 image (bl 0.5) is left alone.
                                  float bl = intrinsicHeigth * 1f / intrinsicWidth;
                                  if (bl > 1.5) {
                                      intrinsicHeigth = (int) (intrinsicWidth * 1.5f);
                                  }
                                  ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                                  // Integer arithmetic multiplies before dividing, and the view
                                  // keeps its width. With a 600-pixel width, the clamped 100x300
                                  // image gives 600*150/100 = 900 and a 200x100 image gives 300;
                                  // 500*100/300 truncates to 166.
                                  layoutParams.height = layoutParams.width * intrinsicHeigth / intrinsicWidth;
                                  target.setLayoutParams(layoutParams);
                                  // The image replaces the background where BackgroundTarget put
                                  // the placeholder, so the placeholder is not left showing under
                                  // it.
                                  target.setBackground(resource);
                                  // The callback runs only after a successful non-GIF load, once
                                  // the view has its new height and background; a failed load
                                  // never calls it.
                                  if (callBackChat != null) {
                                      callBackChat.doOtherThing();
                                  }
                              }
                          }
                    );
        }
    }
    /**
     * Same flow as displayImageToChat with a callback, but with no API-level check and no
     * callback, and the url goes to Glide as a String rather than a parsed Uri. A null url skips
     * the GIF branch and reaches Glide as a null model, which Glide reports as a failed load, so
     * the error drawable becomes the background.
     */
    public static void displayImageToTxChat(Context context, ImageView target, String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (url!=null&& url.endsWith(".gif")) {//gif特殊处理，高度设为与宽度相同
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = layoutParams.width;
                target.setLayoutParams(layoutParams);
                Glide.with(context).asGif().load(url).apply(options).into(target);
            } else {
                Glide.with(context)
                        .asDrawable()
                        .load(url)
                        .apply(options)
                        .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                        .into(new BackgroundTarget(target) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                                        @Nullable Transition<? super Drawable>
                                                                transition) {
                                // Same clamp and resize as in displayImageToChat: height at most
                                // 1.5 times width, then view height = view width * height / width.
                                int intrinsicWidth = resource.getMinimumWidth();
                                int intrinsicHeigth = resource.getMinimumHeight();
                                float bl = intrinsicHeigth * 1f / intrinsicWidth;
                                if (bl > 1.5) {
                                    intrinsicHeigth = (int) (intrinsicWidth * 1.5f);
                                }
                                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                                layoutParams.height = layoutParams.width * intrinsicHeigth / intrinsicWidth;
                                target.setLayoutParams(layoutParams);
                                target.setBackground(resource);
                            }
                        }
                        );
            }
    }
    /**
     * Plain center-cropped load into the image source; DiskCacheStrategy.ALL stores both the
     * fetched data and the cropped result on disk.
     */
    public static void displayImage(Context context, ImageView target, String url) {

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);
    }


    /**
     * 以Bitmap显示图片，按宽高比调整控件高度
     *
     * @param context
     * @param target
     * @param url
     */
    public static void displayImageBitmap(Context context, final ImageView target, String url) {

        // RESOURCE keeps only the decoded, transformed result on disk, not the fetched data.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // The anonymous ViewTarget puts the placeholder, the error drawable and the result into
        // the image source, unlike BackgroundTarget.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                .into(new ViewTarget<ImageView, Bitmap>(target) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        target.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        target.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        target.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // getWidth and getHeight give the decoded pixel size, and the same 1.5
                        // clamp follows. A 300x900 bitmap is clamped to 450 high, so a
                        // 600-pixel-wide view gets height 600*450/300 = 900.
                        int intrinsicWidth = resource.getWidth();
                        int intrinsicHeigth = resource.getHeight();
                        float bl = intrinsicHeigth * 1f / intrinsicWidth;
                        if (bl > 1.5) {
                            intrinsicHeigth = (int) (intrinsicWidth * 1.5f);
                        }
                        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                        layoutParams.height = layoutParams.width * intrinsicHeigth / intrinsicWidth;
                        target.setLayoutParams(layoutParams);
                        target.setImageBitmap(resource);
                    }
                });
    }


    /**
     * 按fitCenter方式显示图片
     *
     * @param context
     * @param target
     * @param url
     */
    public static void displaySizeImage(Context context, ImageView target, String url) {
        // fitCenter scales the whole image to fit inside the view without cropping, unlike the
        // centerCrop helpers.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);

    }


    public static void displayCircleImage(Context context, ImageView target, String url) {


        // No placeholder or error drawable is set, so the view shows nothing while loading or
        // after a failure; circleCrop cuts the result to a circle.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);


    }

    /**
     * The caller's drawable resource id serves as both placeholder and error image.
     */
    public static void displayCircleImage(Context context, ImageView target, String url, int defaultImg) {


        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(defaultImg)
                .error(defaultImg)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);


    }


    /**
     * 显示圆角图片
     * @param context 上下文
     * @param target 目标
     * @param url 网址
     * @param corner 圆角半径
     */
    public static void displayImageRound(Context context, ImageView target, String url, int corner) {
        // RoundedCorners rounds the corners with a radius of corner pixels. Because transform is
        // set explicitly, Glide adds no crop based on the view's scale type.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(corner))
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);

    }

    /**
     * 显示圆角图片
     * @param context 上下文
     * @param target 目标
     * @param bmp bmp图片
     * @param corner 圆角半径
     */
    public static void displayImageRound(Context context, ImageView target, Bitmap bmp, int corner) {
        // Same options for an in-memory Bitmap, with GlideRoundTransform built from the context
        // and corner value in place of RoundedCorners.
        RequestOptions options = new RequestOptions()
                .transform(new GlideRoundTransform(context,corner))
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(bmp)
                .apply(options)
                .into(target);

    }

    public static void displayImageUserHead(Context context, ImageView target, String url) {
        // Avatar load with no placeholder, so the view stays blank until the image arrives; NONE
        // fetches the url again whenever Glide's memory cache misses.
        RequestOptions options2 = new RequestOptions()
                .priority(Priority.HIGH)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(url)
                .apply(options2)
                .into(target);
    }


    public static void displayImageUserHeadToTeam(Context context, ImageView target, String url) {
        // Differs from displayImageUserHead only in keeping the cropped result on disk with
        // RESOURCE.
        RequestOptions options2 = new RequestOptions()
                .priority(Priority.HIGH)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(url)
                .apply(options2)
                .into(target);
    }

    public static void displayImageBanner(Context context, ImageView target, String url) {
        // Banners skip the disk cache with NONE, so each memory-cache miss fetches the url again.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(target);
    }

    /**
     * Same banner options applied to an in-memory Bitmap.
     */
    public static void displayImageBanner(Context context, ImageView target, Bitmap bmp) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.logo_ec_default)
                .error(R.drawable.logo_ec_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(bmp)
                .apply(options)
                .into(target);
    }

}
