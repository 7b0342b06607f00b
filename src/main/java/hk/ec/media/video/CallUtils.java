/*
 * Holds the call-related constants and the entry points that open the voice or video call screen
 * for a single contact or for a room. Each call method first asks BaseStack whether a call is
 * already in progress. If one is, it returns without opening anything and shows a toast only when
 * the user's flag equals 1. Otherwise it jumps from the current activity to the matching call
 * activity, passing the user object along. isValid checks whether a timestamp lies within TIME of
 * the system clock.
 */
package hk.ec.media.video;

import hk.ec.act.bean.RUser;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.voice.AnswerCall;
import hk.ec.media.voice.RoomUserCall;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

public class CallUtils {
    /**
     * Window in milliseconds (60 000) that isValid accepts on either side of the current time.
     */
    public static final int TIME=60*1000;
    public static final int ANSWER=0;
    public static final int CALL=1;
    public static final int INVITATION=0;

    /**
     * Uses the absolute difference against UtilsTime.getSystemTime(), so past and future stamps
     * count alike. A time 30 000 ms ago gives -30 000, whose magnitude is under 60 000, so it is
     * valid; exactly 60 000 off is invalid because the test is strict.
     */
    public static boolean isValid(long time){
        boolean isvalid=true;
        long factTime=time-UtilsTime.getSystemTime();
        Nlog.show("时长:"+factTime);
        if (Math.abs(factTime)<TIME){
            isvalid=true;
        }else {
            isvalid=false;
        }
        return isvalid;
    }

    public static final String REGISTER_SERVER = "203.0.113.10";
    public static void callVoice(USer uSer){
        // When a call is already running, nothing opens; the toast appears only for checkStatus 1,
        // which CallVideoActivity treats as the calling side.
        if(BaseStack.newIntance().isHurry()){
            if(uSer.getCheckStatus()==1 ){
                T.show("正在语音/视频通话，请稍后再试");
            }
            return;
        }
        // CallVideoActivity reads the user back as a parcelable extra keyed by its own simple
        // class name.
        ActJump.nextAct(BaseStack.newIntance().currentActivity(),AnswerCall.class, uSer);
    }
    public static void callRoomVoice(RUser rUser){
        if(BaseStack.newIntance().isHurry()){
            // For rooms the comeFrom flag plays the role checkStatus plays for single users;
            // CreteVideoCall sets it to 1 before calling callRoomVideo.
            if(rUser.getComeFrom()==1 ){
                T.show("正在语音/视频通话，请稍后再试");
            }
            return;
        }
        Nlog.show("callRoomVoice:"+rUser.toString());
        ActJump.nextAct(BaseStack.newIntance().currentActivity(), RoomUserCall.class, rUser);
    }
    public static void callVideo(USer ser){
        if(BaseStack.newIntance().isHurry()){
            if(ser.getCheckStatus()==1 ){
                T.show("正在语音/视频通话，请稍后再试");
            }
            return;
        }
        ActJump.nextAct(BaseStack.newIntance().currentActivity(), CallVideoActivity.class, ser);
    }
    public static void callRoomVideo(RUser ser){
        if(BaseStack.newIntance().isHurry()){
            if(ser.getComeFrom()==1){
                T.show("正在语音/视频通话，请稍后再试");
            }
            return;
        }
        ActJump.nextAct(BaseStack.newIntance().currentActivity(), CallRoomVideoActivity.class, ser);
    }

    public static void handupUSerVoice(DbMsgUser dbMsgUser){

    }
}
