/*
 * Keeps one process-wide stack of live activities, which screens register through addActivity and
 * which the other methods scan to find, finish or call into particular screens. Index 0 is the
 * oldest entry and the last element is the current screen. Most lookups walk from index 0 and stop
 * at the first match, so the lowest matching entry wins. Many methods deal with the four call
 * screens: they report which one is open, relaunch it, or close it while stopping the XFloatWindow
 * service. Others finish every screen for logout or exit, or forward calls to the first
 * Style3Activity or ImagePreviewActivity found.
 */
package hk.ec.sz.netinfo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cc.shinichi.library.view.ImagePreviewActivity;

import hk.ec.media.emoij.CameraActivity;
import hk.ec.media.video.CallRoomVideoActivity;
import hk.ec.media.video.CallVideoActivity;
import hk.ec.media.voice.AnswerCall;
import hk.ec.media.voice.RoomUserCall;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.act.LoginAct;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XFloatWindow;

import java.util.Stack;

/**
 * 堆栈管理类
 */
public class BaseStack {
    /**
     * The single shared instance; it stays null until the first call to newIntance.
     */
    public static BaseStack baseStack = null;

    /**
     * Registered activities in push order: element 0 is the oldest, and lastElement() is the one
     * currentActivity returns.
     */
    private Stack<Activity> activityStack = new Stack<>();

    /**
     * Private so that instances come only from newIntance.
     */
    private BaseStack() {

    }

    /**
     * Returns the shared instance and creates it on first use. The second null check inside the
     * lock stops two callers that both saw null from each creating an instance.
     */
    public static BaseStack newIntance() {

        if (baseStack == null) {
            synchronized (BaseStack.class) {
                if (baseStack == null)
                    baseStack = new BaseStack();
            }

        }

        return baseStack;

    }

    /**
     * True when any registered activity's runtime class has exactly the same name as class1.
     * Subclasses do not match, because names are compared rather than types.
     */
    public boolean containClaass(Class class1) {
        if (activityStack == null || activityStack.size() == 0) return false;
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(class1.getName()))
                return true;

        }
        return false;
    }


    //关闭指定房间的聊天界面
    public void moveRoomName(String id){
        for (Activity activity:activityStack
        ) {
            // Skips every entry whose simple class name differs from RoomChatAct, so the cast
            // below only sees matching screens. Only the first RoomChatAct whose room id equals id
            // is finished and removed.
            if (!activity.getClass().getSimpleName().equals(RoomChatAct.class.getSimpleName())) continue;
            RoomChatAct roomChatAct= (RoomChatAct) activity;
            if (roomChatAct.toRoomId().equals(id)){
                if (activity!=null){
                    activity.finish();
                    activityStack.remove(activity);
                }
                // Leaving right after the removal keeps the for-each from stepping on over the
                // changed stack.
                break;
            }
        }
    }

    //当前
    public String getVideoCallRoomId(){
        // Returns getId() of the lowest CallRoomVideoActivity in the stack, or null when there is
        // none.
        for (Activity activity:activityStack
        ) {
            if (activity.getClass().getSimpleName().equals(CallRoomVideoActivity.class.getSimpleName())){
                CallRoomVideoActivity callRoomVideoActivity= (CallRoomVideoActivity) activity;
                return   callRoomVideoActivity.getId();
            }
        }
        return null;

    }

    //当前
    public String getVoiceRoomId(){
        // Does the same scan for RoomUserCall and returns its toRoomId(), or null.
        for (Activity activity:activityStack
        ) {
            if (activity.getClass().getSimpleName().equals(RoomUserCall.class.getSimpleName())){
                RoomUserCall callRoomVideoActivity= (RoomUserCall) activity;
                return   callRoomVideoActivity.toRoomId();
            }
        }
        return null;

    }

    /**
     * Returns the room id of whichever video screen sits lowest in the stack, either group
     * (CallRoomVideoActivity.getId) or one-to-one (CallVideoActivity.toRoomid). Unlike the two
     * methods above, it returns an empty string rather than null when none is open.
     */
    public String getCallVideoActivityRoomid(){
        if (activityStack == null || activityStack.size() == 0) return "";
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(CallRoomVideoActivity.class.getName())){
                CallRoomVideoActivity callVideoActivity= (CallRoomVideoActivity) activity;
                return callVideoActivity.getId();
            }
            if (activity.getClass().getName().equals(CallVideoActivity.class.getName())){
                CallVideoActivity callVideoActivity= (CallVideoActivity) activity;
                return callVideoActivity.toRoomid();
            }
        }
        return "";
    }

    /**
     * Returns a code for the lowest call screen: 1 AnswerCall, 2 CallVideoActivity, 3
     * RoomUserCall, 4 CallRoomVideoActivity, -1 for none. For example, with [Style3Activity,
     * RoomUserCall, CallVideoActivity] the scan meets RoomUserCall first and returns 3.
     * launchMeadiaAct maps these codes back to classes.
     */
    public int findMediaAct(){
        int i=-1;
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(AnswerCall.class.getName()))
            {
                return 1;

            }

            if (activity.getClass().getName().equals(CallVideoActivity.class.getName()))
            {
                return 2;

            }
            if (activity.getClass().getName().equals(RoomUserCall.class.getName()))
            {
                return 3;

            }
            if (activity.getClass().getName().equals(CallRoomVideoActivity.class.getName())){
                return 4;
            }
        }

        return i;
    }


    /**
     * Stops the XFloatWindow service through the given activity, but only while Qapp reports that
     * it is running.
     */
    public void stopServer(Activity activity){
        if (Qapp.isServiceWork(XFloatWindow.class.getName())){
            Nlog.show("-----stopServer-------");
            activity.stopService(new Intent(activity, XFloatWindow.class));
        }
    }

    /**
     * Finishes the lowest call screen of any of the four kinds, after stopping the floating-window
     * service. Each immediate return ends the for-each before it could step over the shrunk stack,
     * so at most one screen closes per call.
     */
    public void closeMeadiaAct() {
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(AnswerCall.class.getName()))
            {
                    stopServer(activity);
                activityStack.remove(activity);
                activity.finish();
                return;
            }

            if (activity.getClass().getName().equals(CallVideoActivity.class.getName()))
            {
                stopServer(activity);
                activityStack.remove(activity);
                activity.finish();
                return;
            }
            if (activity.getClass().getName().equals(RoomUserCall.class.getName())){
                stopServer(activity);
                activityStack.remove(activity);
                activity.finish();
                return;
            }

            if (activity.getClass().getName().equals(CallRoomVideoActivity.class.getName())){
                stopServer(activity);
                activityStack.remove(activity);
                activity.finish();
                return;
            }


        }
    }

    /**
     * Brings the open call screen back to the front by starting its class again from the current
     * activity with FLAG_ACTIVITY_NEW_TASK. Since findMediaAct returns only -1 or 1 to 4, video is
     * always set by the time the flag is added. A match also means the stack is non-empty for
     * currentActivity.
     */
    public void launchMeadiaAct(){
       int type= findMediaAct();
       if (type<=0) return;
        Intent video = null;
       if (type==1){
           video = new Intent(BaseStack.newIntance().currentActivity(), AnswerCall.class);

       }else   if (type==2){
            video = new Intent(BaseStack.newIntance().currentActivity(), CallVideoActivity.class);

       }else if (type==3){
            video = new Intent(BaseStack.newIntance().currentActivity(), RoomUserCall.class);

        }else if (type==4){
           video = new Intent(BaseStack.newIntance().currentActivity(), CallRoomVideoActivity.class);

       }
        video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseStack.newIntance().currentActivity().startActivity(video);

    }




    /**
     * True if an AnswerCall or a RoomUserCall is registered.
     */
    public boolean containVoiceClass() {
        if (activityStack == null || activityStack.size() == 0) return false;
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(AnswerCall.class.getName()))
                return true;
            if (activity.getClass().getName().equals(RoomUserCall.class.getName())){
                return true;
            }


        }
        return false;
    }

    /**
     * True while any of the four call screens is registered.
     */
    public boolean isHurry() {
        return containVoiceClass()||containVideoClass();
    }


    /**
     * True if a CallVideoActivity or a CallRoomVideoActivity is registered.
     */
    public boolean containVideoClass() {

        if (activityStack == null || activityStack.size() == 0) return false;
        for (Activity activity : activityStack
        ) {
            if (activity.getClass().getName().equals(CallVideoActivity.class.getName()))
                return true;
            if (activity.getClass().getName().equals(CallRoomVideoActivity.class.getName())){
                return true;
            }

        }
        return false;
    }

    /**
     * Registers a screen as the current one. Before the push, the first CameraActivity found is
     * finished and removed. So registering any screen, including another CameraActivity, closes
     * one earlier camera screen.
     */
    public void addActivity(Activity activity) {
        Nlog.show("addActivity:"+activity.getClass().getSimpleName());
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }


        for (Activity activity1:activityStack
        ) {
            if (activity1.getClass().getName().equals(CameraActivity.class.getName())){
                activity1.finish();
                activityStack.remove(activity1);
                break;
            }


        }
        activityStack.push(activity);
    }

    /**
     * Finishes the top screen. Stack.pop throws EmptyStackException when nothing is registered.
     */
    public void popActivity() {
        Activity activity = activityStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }
    //    语音优先
    public void moveFontVoice(){
        // Moves the top entry to the bottom, so [A, B, Call] becomes [Call, A, B]. Since the
        // lookups scan from index 0, the moved screen is then found first, and currentActivity no
        // longer returns it. Throws EmptyStackException on an empty stack.
        Activity activity = activityStack.pop();
        activityStack.add(0,activity);
    }

    //    申请悬浮窗权限或开启悬浮窗
    public void startFloat(Activity activity){

        // Nothing happens below API 23, where Settings.canDrawOverlays does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission, this opens the system permission screen for this package
            // with request code 1, so the result comes back to activity's onActivityResult. It
            // then returns without sending the task to the background.
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 1);
                return;
            }else   if (!Qapp.isServiceWork(XFloatWindow.class.getName())){
                activity.startService(new Intent(activity, XFloatWindow.class));
                newIntance().moveFontVoice();

            }


            // Reached whenever permission is granted, even if the service was already running.
            // Passing true lets the task go to the background whatever activity is its root.
            activity.moveTaskToBack(true);
        }


    }

    /**
     * Finishes and removes the lowest AnswerCall or RoomUserCall, whichever comes first.
     */
    public void cloaeVoice1(){

        for (Activity activity:activityStack
        ) {
            if (activity.getClass().getName().equals(AnswerCall.class.getName()) || activity.getClass().getName().equals(RoomUserCall.class.getName())){
                activity.finish();
                activityStack.remove(activity);
                break;
            }

        }
    }

    /**
     * Finishes the first AnswerCall whose toUserId() equals userId. userId must not be null, since
     * equals is called on it.
     */
    public void closeAnswerCall(String userId){
        for (Activity activity:activityStack
        ) {
            if (!activity.getClass().getName().equals(AnswerCall.class.getName()))continue;
            AnswerCall answerCall= (AnswerCall) activity;
            if (userId.equals(answerCall.toUserId())){
                activity.finish();
                activityStack.remove(activity);
                break;
            }

        }
    }
    /**
     * Finishes the first RoomUserCall whose toRoomId() equals roomId. roomId must not be null for
     * the same reason.
     */
    public void closeAnswerRoomCall(String roomId){
        for (Activity activity:activityStack
        ) {
            if (!activity.getClass().getName().equals(RoomUserCall.class.getName()))continue;
            RoomUserCall answerCall= (RoomUserCall) activity;
            if (roomId.equals(answerCall.toRoomId())){
                activity.finish();
                activityStack.remove(activity);
                break;
            }

        }
    }

    /**
     * Returns the top of the stack, which is the most recently registered screen. lastElement
     * throws NoSuchElementException when the stack is empty.
     */
    public Activity currentActivity() {
        Activity activity = activityStack.lastElement();
        return activity;
    }

    /** Finishes this very screen and drops it from the stack. */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
        // finish runs even when the activity was not in the stack, because the result of remove is
        // not checked.
        activity.finish();
    }

    /**
     * Finishes and removes only the first registered screen whose class name equals the given
     * class's name.
     */
    public void removeActivity(Class activity) {
        for (Activity activity1 : activityStack
        ) {
            if (activity1.getClass().getName().equals(activity.getName())) {
                if (activity1 != null) {
                    activityStack.remove(activity1);
                    activity1.finish();
                } else {
                    activityStack.remove(activity1);
                }

                break;
            }

        }


    }


    /**
     * Finishes the first CallVideoActivity, or subclass via instanceof, whose toId() equals
     * roomid, and returns true; returns false when none matches. If a null entry is met first, it
     * is removed instead and the search ends with false.
     */
    public boolean removeVideoId(String roomid) {
        boolean is = false;
        for (Activity activity : activityStack
        ) {
            if (activity == null) {
                activityStack.remove(activity);
                break;
            }
            if (activity instanceof CallVideoActivity) {

                CallVideoActivity callVideoActivity = (CallVideoActivity) activity;
                if (callVideoActivity.toId().equals(roomid)) {
                    is = true;
                    activityStack.remove(activity);
                    activity.finish();
                    break;
                }

            }
        }
        return is;
    }


    /**
     * Finishes every screen from top to bottom, then ends the whole process with System.exit(0),
     * so no code after this call runs.
     */
    public void popAll() {
        while (!activityStack.empty()) {
            Activity activity = activityStack.pop();
            activity.finish();

        }

        System.exit(0);

    }

    /**
     * Empties the stack from the top, calling unBindVoice on any Style3Activity before finishing
     * it. It then opens LoginAct from the given context.
     */
    public void toLogin(Context context) {

        while (!activityStack.empty()) {
            Activity activity = activityStack.pop();
            if (activity instanceof Style3Activity) {
                Style3Activity activity1 = (Style3Activity) activity;
                activity1.unBindVoice();
            }
            if (activity != null) {
                activity.finish();
            }

        }
        context.startActivity(new Intent(context, LoginAct.class));

    }

    /**
     * Pops and finishes screens from the top until it reaches a LoginAct, which is popped but left
     * running; entries below it stay registered. If no LoginAct is found, the stack ends empty and
     * a new LoginAct is started through Qapp with FLAG_ACTIVITY_NEW_TASK.
     */
    public void loginUi() {
        if (activityStack == null) return;
        if (activityStack.size() == 0) return;

        boolean is = false;
        while (!activityStack.empty()) {
            Activity activity = activityStack.pop();
            if (activity.getClass().getName().equals(LoginAct.class.getName())) {
                is = true;
                break;
            } else activity.finish();

        }
        if (!is)
            Qapp.qapp.startActivity(new Intent(Qapp.application, LoginAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /**
     * Looks only at the lowest CallRoomVideoActivity. If its getId() equals roomid, it is removed
     * and finished, and either way the loop stops there. roomid must not be null.
     */
    public void isRemoveCallRoomVideo(String roomid){

        for (Activity activity:activityStack
        ) {
            if (!activity.getClass().getSimpleName().equals(CallRoomVideoActivity.class.getSimpleName())) continue;
            CallRoomVideoActivity callRoomVideoActivity= (CallRoomVideoActivity) activity;
            if (roomid.equals(callRoomVideoActivity.getId())){
                if (activity!=null){
                    activityStack.remove(activity);
                    activity.finish();
                }
            }
            break;
        }
    }

    /**
     * Uses the same codes as findMediaAct for the lowest call screen, but returns 0 when none is
     * open and matches by simple class name.
     */
    public int getCallStatus(){
        int is=0;
        for (Activity activity:activityStack
        ) {
            if (activity.getClass().getSimpleName().equals(AnswerCall.class.getSimpleName())){
                is=1;
                break;
            }
            if (activity.getClass().getSimpleName().equals(RoomUserCall.class.getSimpleName())){
                is=3;
                break;
            }
            if (activity.getClass().getSimpleName().equals(CallVideoActivity.class.getSimpleName())){
                is=2;
                break;
            }
            if (activity.getClass().getSimpleName().equals(CallRoomVideoActivity.class.getSimpleName())){
                is=4;
                break;
            }
        }
        return is;

    }

    /**
     * Forwards to the first registered Style3Activity only; nothing happens when there is none.
     */
    public void setHeadImg(){
        for (Activity activity:activityStack) {
            if (activity instanceof Style3Activity){
                Style3Activity activity1= (Style3Activity) activity;
                activity1.setHeadImage();
                break;
            }
        }
    }
    /**
     * Calls setVersion on the first registered Style3Activity, if any.
     */
    public void setVersionImg(){
        for (Activity activity:activityStack) {
            if (activity instanceof Style3Activity){
                Style3Activity activity1= (Style3Activity) activity;
                activity1.setVersion();
                break;
            }
        }
    }

    /**
     * Calls isShowDialog(userName, mid) on the first registered ImagePreviewActivity; nothing
     * happens when there is none.
     */
    public void setImagePreviewRecall(String userName, String mid){
        for (Activity activity:activityStack) {
            if (activity instanceof ImagePreviewActivity){
                ImagePreviewActivity activity1= (ImagePreviewActivity) activity;
                activity1.isShowDialog(userName,mid);
                break;
            }
        }
    }


    /**
     * Asks the first registered Style3Activity to switch to its message list.
     */
    public void mainToMsgList(){
        Nlog.show("------mainToMsgList----");
        for (Activity activity:activityStack) {
            if (activity instanceof Style3Activity){
                Style3Activity activity1= (Style3Activity) activity;
                activity1.toMsgList();
                break;
            }
        }
    }


}
