// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the emoticon codes of a text ("[微笑]", "[电话L]", ...) into pictures from the assets folder "emoticon". */
public class ExpressionUtil {
    /** The emoticons of the keyboard's page: code and picture. */
    public static final String[][] FACES = {
            {"[微笑]", "emoticon/weixiao.png"}, {"[大笑]", "emoticon/daxiao.png"}, {"[呲牙]", "emoticon/ciya.png"},
            {"[偷笑]", "emoticon/touxiao.png"}, {"[害羞]", "emoticon/haixiu.png"}, {"[调皮]", "emoticon/tiaopi.png"},
            {"[惊讶]", "emoticon/jingya.png"}, {"[难过]", "emoticon/nanguo.png"}, {"[流泪]", "emoticon/liulei.png"},
            {"[生气]", "emoticon/shengqi.png"}, {"[发怒]", "emoticon/fanu.png"}, {"[疑问]", "emoticon/yiwen.png"},
            {"[再见]", "emoticon/zaijian.png"}, {"[赞]", "emoticon/zan.png"}, {"[握手]", "emoticon/woshou.png"},
            {"[爱心]", "emoticon/aixin.png"}};
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final Map<String, String> PICTURES = new HashMap<>();

    static {
        for (String[] face : FACES) PICTURES.put(face[0], face[1]);
        // call records: L = the other side's row, R = my row
        PICTURES.put("[电话L]", "emoticon/call_l.png");
        PICTURES.put("[电话R]", "emoticon/call_r.png");
        PICTURES.put("[视频L]", "emoticon/video_l.png");
        PICTURES.put("[视频R]", "emoticon/video_r.png");
    }

    /** Each known code becomes a picture one and a half times the text size (size in sp); other text stays. */
    public static SpannableString getExpressionString(Context context, String str, int size) {
        SpannableString spannable = new SpannableString(str);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size * 1.5f, context.getResources().getDisplayMetrics());
        Matcher matcher = CODE.matcher(str);
        while (matcher.find()) {
            String path = PICTURES.get(matcher.group());
            Bitmap bitmap = path == null ? null : FileUtil.getImageFromAssetsFile(context.getResources(), path);
            if (bitmap == null) continue;
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, px, px);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
