/*
 * Hides or shows the soft keyboard through InputMethodManager, which needs a view: its window
 * token to hide, the view itself to show.
 */
package hk.ec.sz.netinfo.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void closeSoftKeyboard(Window window) {
        View view = window.getCurrentFocus();
        // With nothing focused, the decor view gives the same window's token.
        closeSoftKeyboard(view == null ? window.getDecorView() : view);
    }

    public static void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSoftKeyboard(View view) {
        // showSoftInput acts on the focused view, so focus is asked for first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
