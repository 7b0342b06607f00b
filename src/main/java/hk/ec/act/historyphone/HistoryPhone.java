/*
 * Shows call history as a paged, searchable list and opens call actions for a tapped entry.
 * loadData requests one page through HistoryMsgImp.getCallByUserJid, unwraps HttpBean and then
 * HttpHistroy, and converts each HistoryBean with toHistroyToBean, dropping the nulls. It then
 * posts the rows to the main thread, replacing the list for page 1 and appending otherwise. The
 * isloadData flag keeps requests from overlapping, page and totalPageNo drive onLoad's next-page
 * check, and PullLoad reloads page 1. Search filters the loaded rows into searchBean and swaps the
 * adapter's list, and a row tap opens a user or room popup chosen by groupType.
 */
package hk.ec.act.historyphone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;

import hk.ec.act.bean.RUser;
import hk.ec.chat.ObjectCallBack;
import hk.ec.media.video.CallUtils;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.KeyboardUtils;
import hk.ec.sz.netinfo.utils.TextUtils;
import hk.ec.widget.MyListViewUtils;
import hk.ec.widget.SerachFragment;
import hk.jalvovia.history.HistoryMsgImp;
import hk.jalvovia.media.VideoImp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

//通话记录
public class HistoryPhone extends BaseActvity implements MyListViewUtils.LoadListener {

    /**
     * Passed to HistoryTipInfo at creation. loadData only adds to this list, so while search
     * results are shown, newly loaded rows are held here but not displayed until the search word
     * is cleared.
     */
    List<HistoryToBean> historyBeanList = new ArrayList<>();
    /**
     * Rebuilt from historyBeanList on each non-empty search word.
     */
    List<HistoryToBean> searchBean = new ArrayList<>();

    MyListViewUtils lsView;
    SerachFragment serachFragment;
    /**
     * The page most recently loaded. Only a successful load sets it, so a failed refresh keeps it.
     */
    int page =1;

    /**
     * Zero until a response is parsed; onLoad treats zero as no known limit and requests the next
     * page anyway.
     */
    private int totalPageNo = 0;

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {

        // Empties both lists before the base teardown; the adapter holds historyBeanList by
        // reference, so its rows go too.
        clearList();
        super.onDestroy();
    }

    private void clearList(){
        if(historyBeanList!=null){
            historyBeanList.clear();;
        }

        if(searchBean!=null){
            searchBean.clear();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isTouchEvent = false;
        setContentView(R.layout.history_phone);

        setHeadleftTitle("通话记录");
        hideSure();

        lsView = findViewById(R.id.listview);
        lsView.setInteface(this);
        serachFragment = findViewById(R.id.serachFrament);
        serachFragment.setSerachCallback(new SerachFragment.SerachCallback() {
            @Override
            public void serachCallBack(String word) {

                // An empty word puts the adapter back on the full loaded list rather than a
                // filtered copy.
                if (TextUtils.isEmpty(word)) {

                    HistoryPhone.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyTipInfo.setList(historyBeanList);
                            up();
                        }
                    });

                } else {

                    // Filtering runs on whichever thread calls the callback; only the adapter swap
                    // and refresh are moved to the UI thread.
                    searchBean.clear();
                    for (int i = 0; i < historyBeanList.size(); i++) {
                        // Case-sensitive substring match on the display name: the word "abc"
                        // matches "xabcx" but not "ABC".
                        if (historyBeanList.get(i).getName().contains(word)) {
                            searchBean.add(historyBeanList.get(i));
                        }
                    }

                    HistoryPhone.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyTipInfo.setList(searchBean);
                            up();
                        }
                    });


                }

            }
        });
        // The adapter starts on historyBeanList itself, so rows added by loadData show after up().
        historyTipInfo = new HistoryTipInfo(historyBeanList, this);

        historyTipInfo.setObjectCallBack(new ObjectCallBack() {
            @Override
            public void callBack(Object o) {

                HistoryToBean historyToBean = (HistoryToBean) o;

                KeyboardUtils.closeSoftKeyboard(getWindow());
                // toHistroyToBean only produces groupType "1" or "2", so the else branch is the
                // room popup for "2".
                if (historyToBean.getGroupType().equals("1")) {

                    showPopUSer(lsView, historyToBean);
                } else {
                    showPopRoom(lsView, historyToBean);
                }
            }
        });
        lsView.setAdapter(historyTipInfo);


        loadData(page);
    }

    HistoryTipInfo historyTipInfo;

    public void up() {
        historyTipInfo.notifyDataSetChanged();
    }

    /**
     * Posts to the main looper so loadComplete runs on the UI thread whichever thread delivers the
     * response callback.
     */
    private void postLoadComplete() {
        new Handler(Looper.getMainLooper()).post(() -> lsView.loadComplete());
    }
    /**
     * True while a request is in flight. Every exit of onSuccess and onFailure clears it, and a
     * call made in the meantime returns at once without posting a loadComplete of its own.
     */
    boolean isloadData  =false;
    public void loadData(int pageNo) {

        if(isloadData){
            return;
        }
        isloadData = true;

        new HistoryMsgImp().getCallByUserJid(pageNo, new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {

                List<HistoryToBean> historyToBeans = new ArrayList<>();

                try {


                    String string = response.body().string();

                    Nlog.show("-------HistoryMsgImp---------------"+string);

                    HttpBean httpBean = JSON.parseObject(string,HttpBean.class);
                    // A response not marked successful ends the load here, and page keeps its
                    // previous value.
                    if(!httpBean.isSuccess()){
                        isloadData = false;
                        postLoadComplete();
                        return;
                    }

                    // With no data the row list stays empty, and the code falls through to
                    // postLoadComplete below.
                    if(httpBean.getData()!=null){

                        HttpHistroy httpHistroy = JSON.parseObject(httpBean.getData().toString(),HttpHistroy.class);
                        if(httpHistroy==null){
                            isloadData = false;
                            postLoadComplete();
                            return;
                        }

                        // Stored before the rows are read, so onLoad has the limit even if parsing
                        // the rows then fails.
                        totalPageNo = httpHistroy.getTotalPageNo();

                        List<HistoryBean> beans = JSON.parseArray(httpHistroy.getData().toString(),HistoryBean.class);

                        if(beans!=null){
                            for(int j=0;j<beans.size();j++){

                                // Records that cannot be resolved come back null and are skipped,
                                // so a page may yield fewer rows than the server sent.
                                HistoryToBean historyToBean = beans.get(j).toHistroyToBean();

                                if(historyToBean!=null){
                                    historyToBeans.add(historyToBean);
                                }
                            }

                        }
                        // Set even when every record was dropped. Example: a page-2 response whose
                        // rows all resolve to null moves page to 2 and adds nothing, so the next
                        // onLoad asks for page 3.
                        page = pageNo;
                    }


                } catch (Exception e) {
                    // Any parse failure lands here. Rows converted before the exception stay in
                    // historyToBeans and are still shown, but page keeps its old value.
                    e.printStackTrace();
                }

                // Cleared on both the normal and the exception path, before the rows are posted.
                isloadData = false;

                // An empty or failed page only posts loadComplete, and the list keeps its current
                // rows.
                if(historyToBeans.size()>0){

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // Clearing and appending run in the same posted task, so a
                            // pull-to-refresh swaps the rows in one step before
                            // notifyDataSetChanged.
                            if(pageNo==1){
                                historyBeanList.clear();
                            }
                            historyBeanList.addAll(historyToBeans);

                            up();

                            lsView.loadComplete();

                        }
                    });

                } else {
                    postLoadComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                isloadData = false;

                // This Handler binds to the looper of the thread running onFailure, whereas
                // onSuccess targets the main looper explicitly.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lsView.loadComplete();
                    }
                });
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        });


    }

    @Override
    public void baseHandleMessage(Message msg) {
        // What 1 only refreshes the adapter from its current list.
        if (msg.what == 1) {

            up();

        }
    }

    /**
     * Popup for a room entry. It shows the room name and member names resolved from userJids, plus
     * video and voice buttons; both build an RUser from callJid and userJids with comeFrom 1.
     */
    public void showPopRoom(View v, HistoryToBean historyToBean) {


        View menu = getLayoutInflater().inflate(R.layout.bottom_room, null, false);
        // -2 is WRAP_CONTENT for both width and height.
        PopupWindow pWindow = new PopupWindow(menu, -2, -2);
        TextView tvTag = menu.findViewById(R.id.tvTag);
        TextView tvTag2 = menu.findViewById(R.id.tvTag2);
        tvTag.setText("来源: " + historyToBean.getName());
        String userJids = historyToBean.getUserJids();


        // Status "2" hides both call buttons, leaving only the labels and cancel.
        if (historyToBean.getStatus().equals("2")) {
            menu.findViewById(R.id.videocall).setVisibility(View.GONE);
            menu.findViewById(R.id.voice_call).setVisibility(View.GONE);

        }

        menu.findViewById(R.id.videocall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pWindow.dismiss();
                RUser rUser = new RUser(historyToBean.getCallJid(), historyToBean.getUserJids());
                rUser.setComeFrom(1);
                new VideoImp().addUserConference(rUser);

            }
        });

        menu.findViewById(R.id.voice_call).setOnClickListener(view -> {

            pWindow.dismiss();
            RUser rUser = new RUser(historyToBean.getCallJid(), historyToBean.getUserJids());
            rUser.setComeFrom(1);
            // The voice path pops an activity from BaseStack before starting the room voice call;
            // the video path does not.
            BaseStack.newIntance().popActivity();
            CallUtils.callRoomVoice(rUser);
        });

        if (userJids == null) {
            tvTag2.setVisibility(View.GONE);
        } else {
            String[] split = userJids.split(",");

            // Example: "a,b,c" where only a and c resolve gives "成员: " followed by those two
            // names, each with a trailing comma. A single entry, or none resolving, hides the
            // line.
            if (split == null || split.length == 1) {
                tvTag2.setVisibility(View.GONE);
            } else {

                StringBuffer userNmae = new StringBuffer();
                USer aUser1;

                userNmae.append("成员: ");
                int count = 0;
                for (int i = 0; i < split.length; i++) {

                    aUser1 = USer.getQueryUser(split[i]);
                    if (aUser1 != null) {
                        userNmae.append(aUser1.getUserName());
                        userNmae.append(",");
                        count++;
                    }
                }

                if (count > 0) {
                    tvTag2.setText(userNmae);
                    ;
                } else {
                    tvTag2.setVisibility(View.GONE);
                }

            }
        }

        menu.findViewById(R.id.cancel).setOnClickListener(view -> pWindow.dismiss());

        // Focusable together with outside-touchable lets a tap outside the popup close it.
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity while the popup is open. The dismiss listener restores alpha 1.0
        // however the popup closes, including through the button handlers that call dismiss.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        // Anchored at the bottom and raised by 20 times Qapp.qapp.getDpi().
        pWindow.showAtLocation(v, Gravity.BOTTOM, 0, 20 * Qapp.qapp.getDpi());

    }


    /**
     * Popup for a one-to-one entry: a phone call to the contact's mobile number, plus video and
     * voice calls wired through callVideoVoice.
     */
    public void showPopUSer(View v, HistoryToBean huser) {

        View menu = getLayoutInflater().inflate(R.layout.bottom_phonechoos2, null, false);
        PopupWindow pWindow = new PopupWindow(menu, -2, -2);
        menu.findViewById(R.id.cancel).setOnClickListener(view -> pWindow.dismiss());

        // Looked up once before the popup opens; without a local contact no popup is shown. All
        // three buttons act on this same instance.
        USer aUser = USer.getQueryUser(huser.getCallJid());
        if (aUser == null) {
            return;
        }
        HistoryPhone that = this;

        menu.findViewById(R.id.generalCall).setOnClickListener(view -> {

            pWindow.dismiss();

            Activity activity = BaseStack.newIntance().currentActivity();
            // Permission is checked against BaseStack's current activity. When it is missing, it
            // is requested with code 42, and no call is placed on this tap.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseStack.newIntance().currentActivity(), new String[]{Manifest.permission.CALL_PHONE}, 42);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Dials aUser.getMobile() directly with ACTION_CALL, which needs the CALL_PHONE
            // permission checked above.
            Uri data = Uri.parse("tel:" + aUser.getMobile());
            intent.setData(data);
            that.startActivity(intent);


        });
        TextView tvTag = menu.findViewById(R.id.tvTag);
        tvTag.setText("呼叫" + huser.getName());

        callVideoVoice(menu, pWindow, aUser);

        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        pWindow.showAtLocation(v, Gravity.BOTTOM, 0, 20 * Qapp.qapp.getDpi());
    }

    /**
     * Wires the video and voice buttons of a popup layout. Each one dismisses the popup, sets
     * checkStatus 1 on the given USer and then starts the call through CallUtils.
     */
    public void callVideoVoice(View view, PopupWindow pWindow, USer user) {
        view.findViewById(R.id.videocall).setOnClickListener(v -> {
            pWindow.dismiss();
            user.setCheckStatus(1);
            CallUtils.callVideo(user);
        });
        view.findViewById(R.id.voice_call).setOnClickListener(v -> {
            pWindow.dismiss();
            user.setCheckStatus(1);
            CallUtils.callVoice(user);

        });
    }

    @Override
    public void onLoad() {

        Nlog.show("----onLoad----:" + totalPageNo+"page"+page);
        // The next page is checked against the limit. Example: with totalPageNo 3 and page 3, the
        // next page 4 exceeds 3, and only loadComplete runs.
        int nextPage = page + 1;

        // Zero means no response has given a limit yet, so the next page is requested without a
        // check.
        if(totalPageNo!=0){
            if(nextPage>totalPageNo){
                lsView.loadComplete();
                return;
            }
        }

        // If a request is already running, loadData returns without loading and without calling
        // loadComplete.
        loadData(nextPage);

    }

    @Override
    public void PullLoad() {

        // A pull made while a load is running is dropped by loadData's isloadData check.
        Nlog.show("----PullLoad----:");

        // Page 1, so a successful response clears the list instead of appending to it and sets
        // page back to 1.
        loadData(1);

    }
}
