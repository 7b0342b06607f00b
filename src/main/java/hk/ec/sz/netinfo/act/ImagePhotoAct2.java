/*
 * Shows a swipeable gallery of every image message that shares the msgFrom of the message it was
 * opened with, and starts on that message's image. getRes reads the DbMsgUser or DbMsgRoom extra
 * and picks its target address. initView runs loadData off the main thread through ThreadManager's
 * long pool; loadData fills imgUrls from SQLite and then posts to handler. On the main thread, the
 * handler builds one ImageView per address, gives them to ImageAdapter and shows a "current/total"
 * label when there is more than one image. loadData relies on getRes having stored the message
 * first.
 */
package hk.ec.sz.netinfo.act;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePhotoAct2 extends AbsActivity {

    /**
     * One-based index of the target image in imgUrls; stays -1 when no address matches.
     */
    private int position = -1;
    ViewPager viewPager;
    DbMsgUser dbMsgUser;
    DbMsgRoom dbMsgRoom;
    /**
     * Holds the local address if set, otherwise the remote one; stays null when the extra has
     * neither or is of another type.
     */
    String targetUrl = null;
    TextView imagex_current;

    @Override
    public int getRes() {
        // The extra is keyed by this class's full name; only DbMsgUser and DbMsgRoom are
        // recognised, and any other parcelable leaves both fields null and the gallery empty.
        Parcelable dbmsg = getIntent().getParcelableExtra(ImagePhotoAct2.class.getName());
        if(dbmsg instanceof DbMsgUser){
            dbMsgUser = (DbMsgUser) dbmsg;
            if(dbMsgUser.getLocalurl()!=null){
                targetUrl=dbMsgUser.getLocalurl();
            }else {
                if(dbMsgUser.getUrl()!=null){
                    targetUrl=dbMsgUser.getUrl();
                }
            }
        }else if(dbmsg instanceof DbMsgRoom){
            dbMsgRoom = (DbMsgRoom) dbmsg;
            if(dbMsgRoom.getLocalurl()!=null){
                targetUrl = dbMsgRoom.getLocalurl();
            }else {
                if(dbMsgRoom.getUrl()!=null){
                    targetUrl = dbMsgRoom.getUrl();
                }
            }
        }
        return R.layout.photo;
    }
    @Override
    protected void onDestroy() {
        if (imgUrls!=null){
            imgUrls.clear();
        }
        super.onDestroy();
    }
    @Override
    public void initView() {
        viewPager=findViewById(R.id.viewPager);
        imagex_current = findViewById(R.id.imagex_current);


        // 查询所有图片地址后加入 viewpager，并定位到当前点击的图片
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }
    /**
     * Pages over prebuilt views, and each page object is the view itself. So isViewFromObject
     * compares identity, instantiateItem attaches the list entry and destroyItem detaches the same
     * entry. Tapping any page calls popActivity on the BaseStack instance.
     */
    class ImageAdapter extends PagerAdapter {

        List<View> listviews;

        public ImageAdapter(List<View> listviews){
            this.listviews=listviews;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, final int position) {

            View v = listviews.get(position);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseStack.newIntance().popActivity();
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            return listviews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view==o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,  @NonNull Object object) {
            container.removeView(listviews.get(position));
        }
    }
    List<View> views=new ArrayList<>();
    /**
     * Synchronized because the pool thread fills it and the handler reads it on the main thread;
     * the message is sent only after both loaders finish.
     */
    List<String> imgUrls=Collections.synchronizedList(new ArrayList<String>());
    //获取多有图片
    public void loadData(){
        if(dbMsgUser!=null){
            Nlog.show("logdata:dbMsgUser");
            loadDbmsgUser();
        }
        if(dbMsgRoom!=null){
            Nlog.show("logdata:dbMsgRoom");
            loadDbmsgURoom();
        }
        // Sent even when nothing was found, so the adapter is always set, in that case with zero
        // pages.
        handler.sendEmptyMessage(0x0);
    }
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            for (int i = 0; i < imgUrls.size(); i++) {
                ImageView imageView=new ImageView(ImagePhotoAct2.this);
                imageView.setAdjustViewBounds(true);
                MyGlide.displayImage(ImagePhotoAct2.this,imageView,imgUrls.get(i));
                views.add(imageView);
                // Later matches overwrite earlier ones, so with duplicate addresses the last copy
                // is chosen. Example: for [a, b, c] with target b, position becomes 2, the pager
                // opens index 1 and the label reads "2/3".
                if(imgUrls.get(i).equals(targetUrl)){
                    position=i+1;
                }
            }

            viewPager.setAdapter(new ImageAdapter(views));
            viewPager.setCurrentItem(position-1);
            // A single image gets no label, and the label's visibility stays as the layout sets
            // it.
            if(imgUrls.size()>1){
                imagex_current.setVisibility(View.VISIBLE);
                String sd =position+"/"+imgUrls.size();
                imagex_current.setText(sd);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Pager indices are zero-based, hence the +1 to match the one-based label.
                        String sd =(position+1)+"/"+imgUrls.size();
                        imagex_current.setText(sd);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    };

    /**
     * Loads every DbMsgUser row with the same msgFrom, in query order, and keeps only msgType
     * "image". Each kept row adds its local address if present, else its remote address; rows with
     * neither are skipped. A null result adds nothing.
     */
    public void loadDbmsgUser(){

        List<DbMsgUser> list = SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", dbMsgUser.getMsgFrom());
        if(list==null){
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getMsgType().equals("image")){
                if(list.get(i).getLocalurl()!=null){
                    imgUrls.add(list.get(i).getLocalurl());
                }else {
                    if(list.get(i).getUrl()!=null){
                        imgUrls.add(list.get(i).getUrl());
                    }
                }

            }
        }
    }

    /**
     * Same selection as loadDbmsgUser, applied to DbMsgRoom rows.
     */
    public void loadDbmsgURoom(){

        List<DbMsgRoom> list = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", dbMsgRoom.getMsgFrom());
        if(list==null){
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getMsgType().equals("image")){
                if(list.get(i).getLocalurl()!=null){
                    imgUrls.add(list.get(i).getLocalurl());
                }else {
                    if(list.get(i).getUrl()!=null){
                        imgUrls.add(list.get(i).getUrl());
                    }
                }

            }
        }
    }
}
