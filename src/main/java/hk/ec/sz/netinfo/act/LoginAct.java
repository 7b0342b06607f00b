/*
 * Login screen that validates the account and password fields and passes them, with the client id,
 * to UserImp.login. Each field's watcher calls showLoginOkAlpha, which sets the button background
 * alpha to 255 when both fields are non-blank and to 80 otherwise. The click handler reads that
 * alpha back as the enabled flag. loginbtn then checks storage, permissions and an 11-character
 * account before logging in, and a separate link opens ModifyPass.
 */
package hk.ec.sz.netinfo.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.audio.PermissionUtil;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.jalvovia.usermanager.UserImp;

public class LoginAct extends BaseActvity {

    EditText name, password;
    TextView tvBtn;

    private void addtvUpdPass() {
        findViewById(R.id.tvUpdPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActJump.nextAct(LoginAct.this, ModifyPass.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        Nlog.show("huaweitoken" + USerUtils.getClientId());
        addtvUpdPass();
        // Requested up front; loginbtn checks three of these again and stops silently when any is
        // missing.
        checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        name = (EditText) findViewById(R.id.et_user_account);
        password = (EditText) findViewById(R.id.et_pass_word);
        tvBtn = (TextView) findViewById(R.id.tv_btn_login);

        // 80 marks the disabled state; only 255 lets a click through.
        tvBtn.getBackground().setAlpha(80);
        tvBtn.setOnClickListener(v -> {


            // Drawable.getAlpha exists from KITKAT on, so below it the check is skipped and every
            // tap attempts a login.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (tvBtn.getBackground().getAlpha() != 255) {
                    return;
                }
            }
            loginbtn();
        });

        name.addTextChangedListener(new TextWatcher() {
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
        password.addTextChangedListener(new TextWatcher() {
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
        // Prefills the saved account (no password is kept). setText fires the watchers, so the
        // button alpha follows the restored text.
        if (TextUtils.isEmpty(USerUtils.getLoginAccount())) {
            name.setText("");
            password.setText("");
        } else {
            name.setText(USerUtils.getLoginAccount());
            password.setText(USerUtils.getLoginPass());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True only when both fields have text after trimming; input of only whitespace counts as
     * empty.
     */
    private boolean loginAlpha() {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    protected void showLoginOkAlpha() {


        if (loginAlpha()) {
            tvBtn.getBackground().setAlpha(255);
        } else {
            tvBtn.getBackground().setAlpha(80);
        }

    }

    /**
     * Runs its checks in order, and the first failure ends the attempt: mounted external storage
     * (with a toast), the write, camera and read permissions, then an account of exactly 11
     * characters after trimming. For example, " 13800000000 " passes. The password is sent
     * trimmed.
     */
    public void loginbtn() {
        if (!hasSdCard()) {
            T.show("请先插入SD卡");
            return;
        }
        if (!PermissionUtil.checkPermissRequest(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (!PermissionUtil.checkPermissRequest(android.Manifest.permission.CAMERA)) {
            return;
        }
        if (!PermissionUtil.checkPermissRequest(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        String account = name.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (account.length() != 11) {
            T.show("请输入手机号");
            return;
        }
        if (account == null || pass == null) {
            return;
        }

        // The same client id is logged in onCreate; login sends it along with the credentials.
        String clientId = USerUtils.getClientId();
        new UserImp().login(account, pass, clientId);
    }

    /**
     * True only for MEDIA_MOUNTED; read-only or removed storage returns false.
     */
    private boolean hasSdCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
