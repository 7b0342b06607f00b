/*
 * An activity that receives text shared from another app and lets the user pick a recipient. A
 * background thread loads rooms and then users from SQLite into the list. The adapter is attached
 * on the UI thread after that. getShareText runs synchronously in onCreate, so shareText is set
 * before any row can be tapped. Tapping a target builds a text message from shareText, sends it
 * through ChooseUtils to that target's id, and closes the activity.
 */
package hk.ec.ecshare;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.act.choose.ChBean;
import hk.ec.act.choose.ChooseUtils;
import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从别的程序复制链接到EC 的分享 单独此类
 *
 */
public class ShareEc extends BaseActvity {

    ListView listview;
    AdapterShare adapterShare;

    private String textPlain = "text/plain";

    /** The text shared in, sent to the one picked from the list. */
    private String shareText;

    List<BeanShare> beanShareLi = new ArrayList();

    @Override
    protected void onDestroy() {
        // Clears the shared list on destroy; the adapter holds the same list object.
        if (beanShareLi != null)
            beanShareLi.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareec);
        setHeadleftTitle("选择分享的人");
        listview = findViewById(R.id.listview);
        hideSure();
        adapterShare = new AdapterShare(beanShareLi, this);
        // Sends the shared text to the tapped target's id as a text message, then finishes, so
        // each share goes to one recipient.
        adapterShare.setnCallBack(b -> {
            ChBean chBean = new ChBean();
            chBean.setId(b.getId());
            new ChooseUtils().sendMsgToUSer(ChatMsgSend.sendTextAllMsg(null, b.getId(), shareText, "text", null, null, null, 0), chBean);
            finish();
        });

        new Thread() {
            @Override
            public void run() {
                List<USer> uSers = SQLiteUtils.qureyData(USer.class);
                List<InfoRoomUser> infoRoomUsers = SQLiteUtils.qureyData(InfoRoomUser.class);
                // Rooms are added before users, so they take the first list positions.
                for (int i = 0; i < infoRoomUsers.size(); i++) {
                    beanShareLi.add(new BeanShare(infoRoomUsers.get(i).getJid(), infoRoomUsers.get(i).getRoomIcon(), infoRoomUsers.get(i).getName()));
                }
                for (int i = 0; i < uSers.size(); i++) {
                    beanShareLi.add(new BeanShare(uSers.get(i).getName(), uSers.get(i).getUserIcon(), uSers.get(i).getUserName()));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setAdapter(adapterShare); // once filled: the list never lays out rows that change under it
                    }
                });
            }
        }.start();

        getShareText();
    }


    /**
     * 从intent中获取传进来的参数
     */
    public void getShareText() {
        Nlog.show(ShareEc.class.getSimpleName() + ":有分享进来");
        Nlog.show(ShareEc.class.getSimpleName() + getIntent().toString());

        try {
            // 获取意图
            Intent intent = getIntent();
            String type = intent.getType();
            // Reads the text only for the "text/plain" type. A null type or missing text throws
            // inside the try and is only printed, leaving shareText null.
            if (type.equals(textPlain)) {
                String extraText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                shareText = extraText;
                Bundle bundle = intent.getExtras();
                String url = extraText.substring(0, extraText.indexOf("http"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * 处理分享进来的图片
     */
    private void handleImage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (action.equals(Intent.ACTION_SEND) && type.equals("image/*")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(uri.getPath());
                    BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 分享到第三方程序
     *
     * @param view
     */

    public void shareTest(View view) {
        // 社会化分享
        Intent share_Intern = new Intent(Intent.ACTION_SEND);  // 启动分享发送的属性
        // Opens the system chooser with a fixed test text as the EXTRA_TEXT payload.
        share_Intern.setType("text/plain");     // 分享内容的类型
        share_Intern.putExtra(Intent.EXTRA_TEXT, "这事一个测试");  // 分享的内容
        startActivity(Intent.createChooser(share_Intern, "来自EC分享"));  // 目标应用选择对话框的标题

    }
}
