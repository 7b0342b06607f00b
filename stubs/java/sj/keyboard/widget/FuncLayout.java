// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The panel under the input bar that shows one of its pages (emoticons, "+" apps) at a time. */
public class FuncLayout extends FrameLayout {
    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    private final SparseArray<View> pages = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<>();
    private int shown = -1;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFuncView(int key, View view) {
        view.setVisibility(GONE);
        pages.put(key, view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    /** Shows page key, or closes the panel when that page is already shown. */
    public void toggleFuncView(int key) {
        if (shown == key) {
            hideAllFuncView();
            return;
        }
        if (shown != -1) pages.get(shown).setVisibility(GONE);
        pages.get(key).setVisibility(VISIBLE);
        shown = key;
        setVisibility(VISIBLE);
        for (OnFuncKeyBoardListener listener : listeners) listener.OnFuncPop(getLayoutParams().height);
    }

    public void hideAllFuncView() {
        if (shown == -1) return;
        pages.get(shown).setVisibility(GONE);
        shown = -1;
        setVisibility(GONE);
        for (OnFuncKeyBoardListener listener : listeners) listener.OnFuncClose();
    }
}
