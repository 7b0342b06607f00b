/*
 * Gives fragments an empty click handler, so subclasses can register themselves as listeners and
 * override onClick.
 */
package hk.ec.sz.netinfo.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }
}
