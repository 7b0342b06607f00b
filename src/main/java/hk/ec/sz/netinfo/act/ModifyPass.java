/*
 * Password change screen that shows the stored phone number and three password fields. The confirm
 * button is enabled only when all four fields have text, and on confirm the input is validated
 * before QrLoginImp.updPass is called with the phone, old and new password. The enabled state is
 * kept as the button's background alpha, 255 when enabled and 75 when disabled, and the click
 * handler reads it back.
 */
package hk.ec.sz.netinfo.act;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.jalvovia.qrlogin.QrLoginImp;

public class ModifyPass extends BaseActvity {

    TextView loginok, tvPhone;
    TextView oldpass, newpass1, newpass2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypass);
        setHeadleftTitle("修改密码");
        hideSure();

        loginok = (TextView) findViewById(R.id.loginok);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        // The phone field keeps its layout default when no phone is stored, and loginAlpha then
        // keeps the button disabled.
        if (!TextUtils.isEmpty(USerUtils.getPhone())) {
            tvPhone.setText(USerUtils.getPhone());
        }
        loginok.getBackground().setAlpha(75);
        loginok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alpha is only checked from KITKAT on; on older versions a tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (loginok.getBackground().getAlpha() == 255) {
                        updPass();

                    }
                }
            }
        });
        oldpass = (TextView) findViewById(R.id.oldpass);
        newpass1 = (TextView) findViewById(R.id.newpass1);
        newpass2 = (TextView) findViewById(R.id.newpass2);
        oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showLoginOkAlpha();

            }
        });
        newpass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showLoginOkAlpha();

            }
        });
        newpass2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showLoginOkAlpha();

            }
        });
    }

    /**
     * Called after each edit in any of the three password fields.
     */
    protected void showLoginOkAlpha() {


        if (loginAlpha()) {
            loginok.getBackground().setAlpha(255);
        } else {
            loginok.getBackground().setAlpha(75);
        }
    }

    /**
     * The phone field is included, so an empty stored phone blocks confirmation even when all
     * passwords are filled.
     */
    private boolean loginAlpha() {
        if (TextUtils.isEmpty(oldpass.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(newpass1.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(newpass2.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(tvPhone.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    /**
     * Checks in order and shows a toast for the first failure: a phone of exactly 11 characters, a
     * new password that differs from the old one, and two equal new entries. All values are
     * trimmed, so "abc " and "abc" count as the same password.
     */
    private void updPass() {
        String p1 = newpass1.getText().toString().trim();
        String p2 = newpass2.getText().toString().trim();
        String phone = tvPhone.getText().toString().trim();
        String old1 = oldpass.getText().toString().trim();
        if (phone.length() != 11) {
            T.show("手机号码错误");
            return;
        }
        if (p1.equals(old1)) {
            T.show("新密码和原密码不能一致");
            return;
        }

        if (!p1.equals(p2)) {
            T.show("新密码两次不一致");
            return;
        }
        new QrLoginImp().updPass(phone, old1, p1);
    }
}
