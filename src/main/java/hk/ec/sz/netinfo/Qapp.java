/*
 * Android Application subclass that sets up process-wide services and offers static helpers.
 * onCreate stores the instance in static fields. It then initialises the TUP video-call stack,
 * turns on Smack debugging, installs the shared OkHttp client and loads the sound pool on a
 * background thread. The static helpers read `application`, so they work only after onCreate has
 * run. The remaining helpers cover runtime permissions, checking for and starting or stopping
 * LinphoneService, creating storage folders on external storage, screen-size conversions and room
 * lookup via SQLiteUtils.
 */
package hk.ec.sz.netinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.huawei.tup.TUPInterfaceService;

import hk.ec.media.video.inf.CallService;
import hk.ec.media.video.inf.LoginService;
import hk.ec.media.video.inf.TupEventMgr;
import hk.ec.media.voice.LinphoneService;
import hk.ec.net.XnetContants;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.exception.CrashHandler;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.SoundUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.SmackConfiguration;


public class Qapp extends Application {
    /**
     * volatile so a write from one thread is seen by the others; onCreate resets it to null.
     */
    public static volatile String currentName;
    public static Qapp qapp;
    /**
     * Read by every static helper; calling one before onCreate assigns this field causes a
     * NullPointerException.
     */
    public static Context application;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        // Assigned before initCallVideo, which passes `application` to TupEventMgr.
        qapp=this;
        application = this;
        super.onCreate();

        initCallVideo();
        currentName = null;


        SmackConfiguration.DEBUG=true;
        SmackConfiguration.setDefaultSmackDebuggerFactory(SmackConfiguration.getDefaultSmackDebuggerFactory());

        // initOk also launches the sound-pool initialisation, so this call must stay in onCreate.
        initOk();
    }
    /**
     * Requests the permission only when it is not already granted; the user's answer reaches the
     * activity's onRequestPermissionsResult with the given code.
     */
    public static void checkRequestPermission(Activity context,String permissioun,int code)
   {
       int permissionState = ActivityCompat.checkSelfPermission(context, permissioun);
       if (permissionState != PackageManager.PERMISSION_GRANTED) {
           ActivityCompat.requestPermissions(context, new String[] {permissioun}, code);

       }
   }
    public static void openPermissionSet(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK is required because the context may not be an Activity, for example the
        // application context.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(localIntent);
    }
    public void createFile()
    {
        // mkdir creates only the last path element, so the parent of XnetContants.fileDir must
        // already exist.
        File file=new File(XnetContants.fileDir);
        if(!file.exists())
        {
            file.mkdir();
            Nlog.show("创建成功");
        }else {
            Nlog.show("已经创建");
        }
    }
    public void initOk()
    {
        // One shared client with a 10 s connect timeout and 60 s read and write timeouts; later
        // MyOkHttp requests use it.
        MyOkHttp.getInstance().setOkHttpClient(new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)          //连接超时时间
                        .readTimeout(60L, TimeUnit.SECONDS)             //读取超时时间
                        .writeTimeout(60L, TimeUnit.SECONDS)        //写入超时时间
                        .build());
    initOject();
    }
    private final void initOject() {
        // Runs the sound-pool initialisation off the main thread so onCreate does not block on
        // loading sounds.
        new Thread() {
            @Override
            public void run() {
                SoundUtils.soundPool().init();
            }
        }.start();
    }
    public static boolean isServiceWork(String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Inspects at most 40 running services and compares each fully qualified class name with
        // serviceName by exact string match.
        List<ActivityManager.RunningServiceInfo> myList = myManager
                .getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            Nlog.show("getServiceWork" + mName);
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
    public static void startVoice()
    {
        // Starts LinphoneService only when it is not already found among running services.
        if (isServiceWork(LinphoneService.class.getName())) {
        }else{
            Intent i = new Intent(application, LinphoneService.class);
            application.startService(i);
        }
    }
    public static void stopVoice()
    {
        // Stops the service only when it is found running.
        if (isServiceWork(LinphoneService.class.getName())) {
            Intent i = new Intent(application, LinphoneService.class);
            application.stopService(i);
        }else{

        }
    }

    public void init() {
        //注册crash   初始化
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Installs the CrashHandler as the handler for uncaught exceptions on every thread, after
        // it has the application context.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public String getImageFile() {
        File file = getFilesDir();
        return file.getAbsolutePath();
    }

    public File getQappFilePath(String name) {
        File file = new File(getQappFilePathFile(), name);
        int i = 0;
        // Picks the first free name. For example, if "x.txt" exists, it tries "a0x.txt", then
        // "a1x.txt", and so on. The chosen file is created empty.
        while (file.exists()) {
            file = new File(getQappFilePathFile(), "a" + i + name);
            i++;
            Nlog.show("存在这个文件");
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    public File getQappFilePathFile()
    {
        // Root folder "ecfile" on external storage, created on first use; getQappFilePath places
        // its files here.
        File file = new File(Environment.getExternalStorageDirectory(), "ecfile");

        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
    public File getQappApkFile()
    {
        // Same create-on-demand pattern for the "apkfile" folder.
        File file = new File(Environment.getExternalStorageDirectory(), "apkfile");

        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
    public File getQappGifFilePathFile()
    {
        // Same create-on-demand pattern for the "ecgif" folder, with logging of whether it already
        // existed.
        File file = new File(Environment.getExternalStorageDirectory(), "ecgif");
        Nlog.show("fidir:"+file.getAbsolutePath());
        if (!file.exists()) {
            Nlog.show("不存在文件");
            file.mkdir();
        }else {
            Nlog.show("存在文件");
        }
        return file;
    }

    public int getDpi()
    {
        // The density is truncated, not rounded: 2.75 gives 2 and 0.75 gives 0.
        return (int)getResources().getDisplayMetrics().density;
    }
    public  InfoRoomUser queryRoom(String jid)
    {

        List<InfoRoomUser> uSers=SQLiteUtils.qureyData(InfoRoomUser.class,"jid",jid);
        // Returns the first row whose jid matches, or null when there is none.
        if(uSers.size()==0)
        {
            return null;
        }else {
            return uSers.get(0);
        }
    }

    public static int dip2px(double dpValue) {
        final float scale = application.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which
        // becomes 28.
        return (int) (dpValue * scale + 0.5);
    }
    //获取屏幕的宽度
    public static int getScreenWidth(){
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    //获取屏幕的高度
    public static int getScreenHeight(){
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getTextMaxWidth(int size)
    {
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        int width=dm.widthPixels;
        // Screen width less a margin given in dp: a 1080 px screen at density 3 with size 60 gives
        // 1080 − 180 = 900.
        return width-dip2px(size);
    }
    private TUPInterfaceService tupInterfaceService;
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The service is created in initCallVideo, so the null check covers termination before
        // that has run.
        if (tupInterfaceService != null){
            tupInterfaceService.ShutDownService();
        }
    }

    /**
     * tup初始化
     */
    public void initCallVideo(){
        // 设置tup API接口的上下文对象
        TupEventMgr.setTupContext(application);

    // Runs after TupEventMgr receives its context on the preceding line.
    CallService.getInstance().tupCallInit();
        tupInterfaceService = new TUPInterfaceService();
        // The service is started and given its native library path under the app's data directory
        // before LoginService receives it.
        tupInterfaceService.StartUpService();
        tupInterfaceService.SetAppPath(getApplicationInfo().dataDir + "/lib");
        LoginService.getInstance().init(tupInterfaceService);

    }

}
