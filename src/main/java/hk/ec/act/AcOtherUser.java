/*
 * Shows the profile of the user whose id comes in the intent extra keyed by this class's simple
 * name. onCreate records the id as a recent person and draws the locally cached record. A
 * background thread then fetches fresh data, stores it with USer.updataUser, and posts to the main
 * looper to read the cache again and redraw the text rows. When the profile is the signed-in
 * user's own, the chat, phone and email buttons are hidden. Otherwise their clicks go through
 * onClick to a chat jump, a bottom call-choice popup or an email chooser.
 */
package hk.ec.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cc.shinichi.library.ImageViewScale;

import com.alibaba.fastjson.JSON;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.video.CallUtils;
import hk.ec.module.db.UserMannger;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.jalvovia.usermanager.UserImp;

import okhttp3.Response;

import org.json.JSONObject;

public class AcOtherUser extends BaseActvity {
    String id;
    USer user;
    TextView tvName, tvTag, tvEmail, tvBirtherday, tvPhone, tvOrigo, tvJob, tvDepartMent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acother_user);
        id = getIntent().getStringExtra(AcOtherUser.class.getSimpleName());
        new UserMannger().setRecentPerson(id);
        TextView company = findViewById(R.id.company);
        company.setText(new TableOrg().getCompany());

        ImageView imgImcon = findViewById(R.id.imgImcon);
        // The lambda reads the user field when tapped, not now: the field is assigned on the next
        // line and replaced after the refresh, so a tap opens whichever icon is current at that
        // moment.
        imgImcon.setOnClickListener(v -> ActJump.nextAct(AcOtherUser.this, ImageViewScale.class, user.getUserIcon()));
        user = USer.getQueryUser(id);
        // Matching the record's name against the signed-in name picks the own-profile case. There
        // the own icon is shown and the three contact buttons are hidden, so onClick can only be
        // reached for them when viewing someone else.
        if (user.getName().equals(USerUtils.getUserNameDomain())) {
            MyGlide.displayImage(this, imgImcon, USerUtils.getUserIcon());
            findViewById(R.id.imgChat).setVisibility(View.GONE);
            findViewById(R.id.imgPhone).setVisibility(View.GONE);
            findViewById(R.id.imgEmail).setVisibility(View.GONE);
        } else {
            Nlog.show("用户图像:" + user.getUserIcon());
            MyGlide.displayImage(this, imgImcon, user.getUserIcon());
            findViewById(R.id.imgChat).setOnClickListener(this);
            findViewById(R.id.imgPhone).setOnClickListener(this);
            findViewById(R.id.imgEmail).setOnClickListener(this);
        }
        setHeadleftTitle("个人信息");
        findViewById(R.id.head_tvBeizhu).setVisibility(View.GONE);
        initTextView();
        // The network request is started from a plain thread, so the callbacks below must not
        // touch views directly.
        new Thread() {
            @Override
            public void run() {
                new UserImp().getUSerMessage(id, new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string();
                            HttpBean httpBean = JSON.parseObject(result, HttpBean.class);
                            // An unsuccessful reply ends here without feedback, and the screen
                            // keeps showing the cached values.
                            if (!httpBean.isSuccess()) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(httpBean.getData().toString());

                            USer uSer = USer.jsonToUSer(jsonObject);
                            // The conversation-list broadcast is sent only when the JSON parsed
                            // into a user; updataUser below is still called either way.
                            if (uSer != null) {
                                MsgFragmentHold msgFragmentHold = new MsgFragmentHold();
                                msgFragmentHold.setName(uSer.getName());
                                MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
                            }
                            USer.updataUser(uSer);
                            // The redraw is posted to the main looper because views may only
                            // change there. It re-reads the cached record by id instead of using
                            // uSer, so the screen shows what was stored.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    user = USer.getQueryUser(id);
                                    setTextView();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
            }
        }.start();

    }

    public void textSetValue(TextView textView, String value1, String vlaue3) {
        if (vlaue3 == null) {
            vlaue3 = "主人真懒什么也没写";
        }
        String vlaue2 = "   ";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(value1);
        builder.append(vlaue2);
        int start = value1.length() + vlaue2.length();
        builder.append(vlaue3);
        int end = vlaue3.length() + start;
        ForegroundColorSpan redToSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        builder.setSpan(redToSpan, 0, value1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan redToSpan2 = new ForegroundColorSpan(Color.parseColor("#333333"));
        builder.setSpan(redToSpan2, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Binds the row views and fills them at once, so the user field must already be set. onCreate
     * assigns it before calling this method.
     */
    public void initTextView() {
        tvEmail = findViewById(R.id.tvEmail);
        tvPhone = findViewById(R.id.tvPhone);

        tvDepartMent = findViewById(R.id.tvDepartMent);
        tvOrigo = findViewById(R.id.tvOrigo);
        tvJob = findViewById(R.id.tvJob);
        tvBirtherday = findViewById(R.id.tvBirtherday);
        tvName = findViewById(R.id.tvName);
        tvTag = findViewById(R.id.tvTag);
        setTextView();
    }

    /**
     * Runs once from initTextView and again after each successful refresh. The tag is only
     * overwritten when a remark exists, so an earlier tag text stays if the new one is null. The
     * origin row is always passed null and so always shows the placeholder.
     */
    public void setTextView() {
        tvName.setText(user.getUserName());
        if (user.getRemark() != null) {
            tvTag.setText(user.getRemark());
        }
        textSetValue(tvEmail, "邮箱", user.getEmail());
        textSetValue(tvBirtherday, "生日", user.getBirthday());
        textSetValue(tvPhone, "手机", user.getMobile());
        textSetValue(tvOrigo, "籍贯", null);
        textSetValue(tvJob, "职业", user.getPstName());
        textSetValue(tvDepartMent, "部门", user.getOrgName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgChat:
                ActJump.jumpXchat(AcOtherUser.this, user);
                break;
            case R.id.imgPhone:
                showPop(v);
                break;
            case R.id.imgEmail:
                // With no email address, the tap does nothing.
                if (user.getEmail() != null) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + user.getEmail())), null));
                }
                break;
        }
    }

    /**
     * Shows the call-choice popup at the bottom of the screen and dims the activity window to
     * alpha 0.4 while it is open. The dismiss listener sets the alpha back to 1, and every button
     * dismisses the popup first, so the dimming is always undone.
     */
    public void showPop(View v) {
        View view = getLayoutInflater().inflate(R.layout.bottom_phonechoos, null, false);
        PopupWindow pWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.cancel).setOnClickListener(v1 -> pWindow.dismiss());
        view.findViewById(R.id.generalCall).setOnClickListener(v12 -> {
            pWindow.dismiss();
            // The permission check and request run against the activity that BaseStack reports as
            // current. When CALL_PHONE is missing, only the request with code 0x2a is made and no
            // call is placed, so the user has to tap again after granting it.
            if (ActivityCompat.checkSelfPermission(BaseStack.newIntance().currentActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseStack.newIntance().currentActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, 0x2a);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Nlog.show(user.getMobile());
                Uri data = Uri.parse("tel:" + user.getMobile());
                intent.setData(data);
                startActivity(intent);
            }
        });
        callVideoVoice(view, pWindow);
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
        // The popup is lifted above the bottom edge by getDpi() * 20 pixels. For example, a value
        // of 3 gives 60.
        pWindow.showAtLocation(v, Gravity.BOTTOM, 0, Qapp.qapp.getDpi() * 20);
    }

    /**
     * Both buttons set check status 1 on the shown user before handing it to CallUtils for a video
     * or voice call.
     */
    public void callVideoVoice(View view, PopupWindow pWindow) {
        view.findViewById(R.id.videocall).setOnClickListener(v1 -> {
            pWindow.dismiss();
            user.setCheckStatus(1);
            CallUtils.callVideo(user);
        });
        view.findViewById(R.id.voice_call).setOnClickListener(v1 -> {
            pWindow.dismiss();
            user.setCheckStatus(1);
            CallUtils.callVoice(user);
        });
    }
}
