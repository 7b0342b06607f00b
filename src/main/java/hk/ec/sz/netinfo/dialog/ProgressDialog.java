/*
 * Provides a loading dialog that is centred and cannot be dismissed by touching outside it. The
 * createDialog factory applies the ProgressDialog style and the loading layout, which the two
 * plain constructors do not. When window focus changes, the progress bar is made visible, whether
 * focus was gained or lost.
 */
package hk.ec.sz.netinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import hk.ec.sz.netinfo.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * Use this factory rather than the constructors; only this path sets the content view, centre
     * gravity and outside-touch behaviour.
     */
    public static ProgressDialog createDialog(Context context){


        ProgressDialog dialog=new ProgressDialog(context,R.style.ProgressDialog);
        dialog.setContentView(R.layout.loading_dialog_view);
        dialog.getWindow().getAttributes().gravity= Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * Returns the same dialog and leaves it unchanged, so it can sit in a call chain.
     */
    public ProgressDialog setTitile(String strTitle){
        return this;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Looks the bar up in this dialog, so loading_dialog_view must contain
        // progressBar.
        ProgressBar loadingImageView = (ProgressBar) findViewById(R.id.progressBar);
        // findViewById returns null when no content view holding this id has been set, for example
        // after a plain constructor.
        if (loadingImageView == null) {
            return;
        }
        loadingImageView.setVisibility(View.VISIBLE);

    }
}
