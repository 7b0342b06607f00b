/*
 * The screen fills its rows from the logged-in user's stored values and from the local user
 * record. A new head picture goes through four steps: the gallery pick, a copy to a file, the
 * upload, and then a head-image update with the path the server returns. The upload reply arrives
 * off the main thread, so the new image is shown through runOnUiThread, and only while the
 * activity is still alive.
 */
package hk.ec.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.FileXClientHttp;
import hk.ec.net.XnetContants;
import hk.ec.net.bean.RxMessage;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.jalvovia.usermanager.UserImp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的资料: my details; tapping the picture picks a new one, which is uploaded and set as my head
 * image (IHeadHandle then updates the Me tab).
 */
public class LookUserInfoAc extends BaseActvity {
    /**
     * This request code links onActivityResult to the gallery pick started from the picture.
     */
    private static final int PICK_HEAD = 1;
    ImageView imgIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookuserinfo);
        setHeadleftTitle("个人信息");
        imgIcon = findViewById(R.id.lookIcon);
        MyGlide.displayImage(this, imgIcon, USerUtils.getUserIcon());
        imgIcon.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_HEAD);
        });
        // This may be null when my own record is not stored yet; then the email, department and
        // job rows keep their layout text.
        USer user = USer.getQueryUser(USerUtils.getUserNameDomain());
        setValue(R.id.lookName, "姓名", USerUtils.getUserNick());
        setValue(R.id.lookPhone, "手机", USerUtils.getPhone());
        setValue(R.id.lookCompany, "单位", new TableOrg().getCompany());
        if (user != null) {
            setValue(R.id.lookEmail, "邮箱", user.getEmail());
            setValue(R.id.lookOrg, "部门", user.getOrgName());
            setValue(R.id.lookJob, "职务", user.getPstName());
        }
    }

    /**
     * Label, four spaces and value go into one TextView; for example label "A" with a null value
     * shows "A" followed by the spaces.
     */
    private void setValue(int id, String name, String value) {
        TextView textView = findViewById(id);
        textView.setText(name + "    " + (value == null ? "" : value));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri are ignored.
        if (requestCode == PICK_HEAD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                upHead(getFile(data.getData()));
            } catch (IOException e) {
                e.printStackTrace();
                T.show("图片读取失败");
            }
        }
    }

    /**
     * The picked picture as a file: a file uri as it is, other uris copied to the cache.
     */
    private File getFile(Uri uri) throws IOException {
        // A file uri already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The time-stamped name gives each pick its own cache file.
        File file = new File(getCacheDir(), "head" + System.currentTimeMillis() + ".jpg");
        // Both streams close even when the copy fails. The IOException then reaches
        // onActivityResult, which shows the read-failure message.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, so the loop stops on any value of 0 or
            // less.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    private void upHead(File file) {
        FileXClientHttp.upFile(file, XnetContants.uploadFile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                T.show("上传失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is parsed straight into the reply object.
                RxMessage rxMessage = JSONObject.parseObject(response.body().string(), RxMessage.class);
                if (rxMessage == null || rxMessage.getData() == null) {
                    T.show("上传失败");
                    return;
                }
                String path = rxMessage.getData().getSourcePath();
                // The server's path becomes my head image, not the local file; the display below
                // adds the download base in front of it.
                new UserImp().setHeadImage(path);
                runOnUiThread(() -> {
                    // This avoids loading into a destroyed activity when the upload ends after the
                    // user has left the screen.
                    if (!isDestroyed()) {
                        MyGlide.displayImage(LookUserInfoAc.this, imgIcon, MulChatManagerConstants.downFile + path);
                    }
                });
            }
        });
    }
}
