/*
 * Shows the images of one chat conversation as swipeable full-screen pages, starting at the tapped
 * image. The Parcelable extra is either a DbMsgUser or a DbMsgRoom, and its local path, or else
 * its remote URL, becomes targetUrl. initView loads every image-type message with the same msgFrom
 * on a background pool into imgUrls. It then signals the main-thread handler, which builds one
 * ImageView per URL, installs the pager, jumps to the target and shows an "n/total" counter.
 * Tapping any page closes the activity.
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
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePhotoAct extends AbsActivity {
    DbMsgUser dbMsgUser;
    DbMsgRoom dbMsgRoom;
    /**
     * One-based position of targetUrl in imgUrls; stays -1 until a match is found.
     */
    private int currentPosition = -1;
    String targetUrl = null;

    ViewPager viewPager;
    TextView imagex_current;
    List<View> views = new ArrayList<>();
    /**
     * Wrapped as synchronized because the background loader adds entries while the handler reads
     * them on the main thread.
     */
    List<String> imgUrls = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public int getRes() {
        // The extra is keyed by this class's name; if it is neither message type, both fields stay
        // null and no images are loaded.
        Parcelable object = getIntent().getParcelableExtra(ImagePhotoAct.class.getName());
        if (object instanceof DbMsgUser) {
            dbMsgUser = (DbMsgUser) object;
            // Local path is preferred over remote URL, the same rule the loaders use, so targetUrl
            // can equal a list entry.
            if (dbMsgUser.getLocalurl() != null) {
                targetUrl = dbMsgUser.getLocalurl();
            } else if (dbMsgUser.getUrl() != null) {
                targetUrl = dbMsgUser.getUrl();
            }
        } else if (object instanceof DbMsgRoom) {
            dbMsgRoom = (DbMsgRoom) object;
            if (dbMsgRoom.getLocalurl() != null) {
                targetUrl = dbMsgRoom.getLocalurl();
            } else if (dbMsgRoom.getUrl() != null) {
                targetUrl = dbMsgRoom.getUrl();
            }
        }
        return R.layout.photo;
    }

    @Override
    protected void onDestroy() {
        if (imgUrls != null) {
            imgUrls.clear();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        imagex_current = (TextView) findViewById(R.id.imagex_current);
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    public void loadData() {
        if (dbMsgUser != null)
            loadDbmsgUser();
        if (dbMsgRoom != null)
            loadDbmsgURoom();
        // Sent even when nothing was loaded, so the handler still runs and installs an empty
        // pager.
        handler.sendEmptyMessage(0);
    }

    public void loadDbmsgUser() {
        // Rows come back in query order, which sets the page order; only rows whose msgType is
        // "image" are kept.
        List<DbMsgUser> msgFrom = SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", dbMsgUser.getMsgFrom());
        if (msgFrom == null)
            return;
        for (int i = 0; i < msgFrom.size(); i++) {
            if (msgFrom.get(i).getMsgType().equals("image")) {
                if (msgFrom.get(i).getLocalurl() != null) {
                    imgUrls.add(msgFrom.get(i).getLocalurl());
                } else if (msgFrom.get(i).getUrl() != null) {
                    imgUrls.add(msgFrom.get(i).getUrl());
                }
            }
        }
    }

    public void loadDbmsgURoom() {
        List<DbMsgRoom> msgFrom = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", dbMsgRoom.getMsgFrom());
        if (msgFrom == null)
            return;
        for (int i = 0; i < msgFrom.size(); i++) {
            if (msgFrom.get(i).getMsgType().equals("image")) {
                if (msgFrom.get(i).getLocalurl() != null) {
                    imgUrls.add(msgFrom.get(i).getLocalurl());
                } else if (msgFrom.get(i).getUrl() != null) {
                    imgUrls.add(msgFrom.get(i).getUrl());
                }
            }
        }
    }


    /**
     * Created with no looper argument during activity construction, so it handles messages on the
     * main thread where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < imgUrls.size(); i++) {
                ImageView im = new ImageView(ImagePhotoAct.this);
                im.setAdjustViewBounds(true);
                MyGlide.displayImage(ImagePhotoAct.this, im, imgUrls.get(i));
                views.add(im);
                // If the same URL appears more than once, the last occurrence wins. For URLs [a,
                // b, c] with target b, currentPosition is 2, the pager opens at index 1 and the
                // counter reads "2/3".
                if (imgUrls.get(i).equals(targetUrl))
                    currentPosition = i + 1;
            }
            viewPager.setAdapter(new ImagePhotoAct.ImageAdapter(views));
            viewPager.setCurrentItem(currentPosition - 1);
            // The counter and its page listener are set up only when there is more than one image.
            if (imgUrls.size() > 1) {
                imagex_current.setVisibility(View.VISIBLE);
                String sd = currentPosition + "/" + imgUrls.size();
                imagex_current.setText(sd);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The pager reports a zero-based index, so 1 is added to match the
                        // one-based counter.
                        String sd = (i + 1) + "/" + imgUrls.size();
                        imagex_current.setText(sd);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }
    };

    /**
     * Pages are prebuilt views; instantiateItem adds the stored view, destroyItem removes it, and
     * the identity check works because each page's key object is that view.
     */
    class ImageAdapter extends PagerAdapter {
        List<View> listviews;

        public ImageAdapter(List<View> listviews) {
            this.listviews = listviews;
        }

        @Override
        public int getCount() {
            return listviews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /*隐藏item 使用remove*/
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(listviews.get(position));
        }

        /*显示item  使用addview*/
        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            View view = listviews.get(position);
            // The listener is attached again each time a page is instantiated; a tap pops this
            // activity from BaseStack.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseStack.newIntance().popActivity();
                }
            });
            container.addView(view);
            return view;
        }
    }


}
