package hk.ec.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.utils.TextUtils;

public class WordUtils {

    /**
     * text with every occurrence of word in the app's highlight colour (R.color.c1792FF).
     */
    public static CharSequence getColorString(String text, String word) {
        return getColorString(text, word, R.color.c1792FF);
    }

    /**
     * text with every occurrence of word in the colour resource colorRes. Empty text or word
     * gives text unchanged.
     */
    public static CharSequence getColorString(String text, String word, int colorRes) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        int color = Qapp.application.getResources().getColor(colorRes);
        SpannableString spannable = new SpannableString(text);
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
