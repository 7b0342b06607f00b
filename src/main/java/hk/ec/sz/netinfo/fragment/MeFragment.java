/*
 * Shows the profile tab, inflating a new view on every onCreateView. When the current user is
 * found locally, it fills name, remark and avatar and makes the profile card open the user-info
 * page. The version, settings and card clicks are wired here, and the card always gets a shadow
 * drawable. The version label and avatar updates are posted to the main looper, so they run after
 * the current message, and either method can be called from another thread.
 */
package hk.ec.sz.netinfo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.act.LookUserInfoAc;
import hk.ec.act.SystemSetAct;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.UtilsSharePrefenrce;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ShadowDrawable;
import hk.jalvovia.org.OrgMng;

public class MeFragment extends BaseFragment {
    /**
     * Assigned only when the current user is found; the task posted by setHeadImage reads it when
     * it runs.
     */
    ImageView imgIcon;
    /**
     * Stays null until onCreateView runs, and setVersion returns immediately while it is null.
     */
    TextView versionName;
    public static MeFragment newInstance() {
        MeFragment exampleFragment = new MeFragment();
        return exampleFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //解析view
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        FrameLayout userInfo = view.findViewById(R.id.userInfo);
        // Looked up by the domain-qualified user name. When it is null, the name, remark, avatar
        // and card click are all skipped.
        USer uSer = USer.getQueryUser(USerUtils.getUserNameDomain());
        view.findViewById(R.id.versionClick).setOnClickListener(v -> {
            new OrgMng().getOrgVcode(true);
        });
        view.findViewById(R.id.sysset).setOnClickListener(v -> {
            ActJump.nextAct(getContext(),SystemSetAct.class);
        });
        if (uSer!=null){
            imgIcon =  view.findViewById(R.id.imgIcon);
            setHeadImage();
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvMsg = view.findViewById(R.id.tvMsg);
            tvName.setText(uSer.getUserName());
            // The card click goes to this fragment's onClick, which opens LookUserInfoAc when the
            // view id is R.id.userInfo.
            userInfo.setOnClickListener(this);

            String ren_qun = uSer.getRemark();

            tvMsg.setText(ren_qun);
        }
        versionName = view.findViewById(R.id.versionName);
        setVersion();
        ShadowDrawable.setShadowDrawable(userInfo,Color.parseColor("#FFFFFF"),10,Color.parseColor("#4d004786"),35,2,2);
        return view;
    }

    /**
     * Posts to the main looper so the drawable and text change run on the UI thread. A red circle
     * is placed left of the label when the stored version flag is true; when the flag is false,
     * any compound drawables are cleared.
     */
    public void setVersion(){

        if (versionName==null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Nlog.show("--------------getMainLooper-------------"+ UtilsSharePrefenrce.getVersion(BaseStack.newIntance().currentActivity()));
                if (UtilsSharePrefenrce.getVersion(BaseStack.newIntance().currentActivity())){
                    versionName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_red),null,null,null);
                }else {
                    versionName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
                // Both branches set the same fixed label text.
                versionName.setText("V1.1.3-debug");
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.userInfo) {
            ActJump.nextAct(getContext(), LookUserInfoAc.class);
        }
    }
    /**
     * The icon path is read inside the posted task, so the value current when it runs is used.
     * onCreateView calls this only after imgIcon is assigned.
     */
    public   void setHeadImage() {
        Nlog.show("-----setHeadImageUP------"+USerUtils.getUserIcon());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 更新头像
                MyGlide.displayImage(getContext(),
                        imgIcon, USerUtils.getUserIcon());
            }
        });
    }
}
