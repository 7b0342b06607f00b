package hk.ec.media.emoij;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import hk.ec.gif.GifClick;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.utils.ExpressionUtil;

/**
 * 表情键盘的公共设置
 */
public class SimpleCommonUtils {

    /**
     * Emoticon codes that reach the input without a picture (a draft, a re-edited recall) get one,
     * at the input's text size.
     */
    public static void initEmoticonsEditText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int sp = (int) (editText.getTextSize() / editText.getResources().getDisplayMetrics().scaledDensity);
                SpannableString spans = ExpressionUtil.getExpressionString(editText.getContext(), s.toString(), sp);
                for (ImageSpan span : spans.getSpans(0, spans.length(), ImageSpan.class)) {
                    int start = spans.getSpanStart(span);
                    int end = spans.getSpanEnd(span);
                    if (s.getSpans(start, end, ImageSpan.class).length == 0) {
                        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    /**
     * The emoticon page: every emoticon of ExpressionUtil.FACES, then the delete key. There is no
     * GIF sticker page in this app's pictures, so gifClick is not called.
     */
    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener listener, GifClick gifClick) {
        List<EmoticonEntity> list = new ArrayList<>();
        for (String[] face : ExpressionUtil.FACES) {
            list.add(new EmoticonEntity("assets://" + face[1], face[0]));
        }
        return new PageSetAdapter(list, listener);
    }

    /**
     * Deletes what is before the cursor: a whole emoticon when its picture ends there, else one
     * character.
     */
    public static void delClick(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (end <= 0) return;
        int start = Character.offsetByCodePoints(text, end, -1);
        for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) start = Math.min(start, text.getSpanStart(span));
        }
        text.delete(start, end);
    }
}
