/*
 * Gives the office tab a placeholder view: one centered TextView built in code with the tab's
 * label, with no layout file and no state to keep.
 */
package hk.ec.sz.netinfo.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 办公: the office tab of Style3Activity, which shows it without the top header.
 */
public class OfficeFragment extends BaseFragment {

    public static OfficeFragment newInstance() {
        return new OfficeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView runs while the fragment is attached, so getContext() gives its host here.
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("办公");
        return textView;
    }
}
