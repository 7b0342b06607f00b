/*
 * Turns an emoticon entity into a SpannableString of its content text, with the whole text drawn
 * as one image read from the app's assets. Returns null when the entity has no icon uri.
 */
package hk.ec.media.emoij.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.utils.FileUtil;

public class EmoijUtils {

    public static SpannableString getExpressSpannableString1(Context  context, EmoticonEntity  entity){
        // 表情符号

        String iconUri = entity.getIconUri();
        String content = entity.getContent();

        Log.i("", "表情: "+entity.toString());

        if (!TextUtils.isEmpty(iconUri)) {
            String iconPath = iconUri.substring(iconUri .indexOf("/") + 2,
                    iconUri.length());
            Log.i("", "表情: "+iconPath);
            Bitmap bitmap = FileUtil.getImageFromAssetsFile(context.getResources(),iconPath);
            Drawable drawable = new BitmapDrawable(bitmap);
            // The image is drawn at fixed 55 by 55 pixel bounds, whatever the bitmap's own size.
            drawable.setBounds(0, 0, 55, 55);
            ImageSpan imageSpan = new ImageSpan(drawable);
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(imageSpan, 0,  spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;



        }

        return null;
    }




}
