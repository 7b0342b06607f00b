/*
 * Touch listener whose onTouch returns false, so it never consumes the event.
 */
package hk.ec.module.floatmenu;

import android.view.MotionEvent;
import android.view.View;

public class NFloatOntouchlister implements View.OnTouchListener {


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
