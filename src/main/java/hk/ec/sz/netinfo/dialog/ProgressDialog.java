package hk.ec.sz.netinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import hk.ec.sz.netinfo.R;

public class ProgressDialog extends Dialog {
    /**
     * Holds the most recently created dialog. Each createDialog call overwrites it, and the
     * instance methods below act on it rather than on this.
     */
    private static ProgressDialog ProgressDialog;

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }
    public static ProgressDialog createDialog(Context context){


        ProgressDialog=new ProgressDialog(context,R.style.ProgressDialog);
        ProgressDialog.setContentView(R.layout.loading_dialog_view);
        ProgressDialog.getWindow().getAttributes().gravity= Gravity.CENTER;
        // Touching outside leaves the dialog open.
        ProgressDialog.setCanceledOnTouchOutside(false);
        return ProgressDialog;
    }
    public ProgressDialog setTitile(String strTitle){
        return ProgressDialog;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (ProgressDialog == null) {
            return;
        }

        // Looks the bar up in the latest created dialog, so loading_dialog_view must contain
        // progressBar.
        ProgressBar loadingImageView = (ProgressBar) ProgressDialog.findViewById(R.id.progressBar);
        loadingImageView.setVisibility(View.VISIBLE);

    }
}
