/*
 * Binds a Switch to a boolean stored under the key name in the "messagestatus" preferences, using
 * the current activity from BaseStack. Nothing is loaded or listened to until init is called. On
 * each toggle the optional callback runs first, and judge then saves the new value.
 */
package hk.ec.act.callback;

import android.widget.CompoundButton;
import android.widget.Switch;

import hk.ec.ecnotify.EcNotifyUtils;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

public class SwitchInit {
     public   Switch aSwitch;
    public  String name;
    public  CallBack callBack;
    public SwitchInit(String name,Switch aSwitch) {

        this.aSwitch = aSwitch;
        this.name=name;
    }



    public SwitchInit(String name, Switch aSwitch, CallBack callBack) {
        this.aSwitch = aSwitch;
        this.name=name;
        this.callBack = callBack;
    }

    public void init(){
        // The state is read and applied before the listener is attached, so setting the initial
        // state triggers no save and no callback.
        boolean message = SharedPreferencesUtil.getBooleanSharedPreferences(BaseStack.newIntance().currentActivity(),"messagestatus",name);
        Nlog.show("SwitchInit1:"+message);
        aSwitch.setChecked(message);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Nlog.show("SwitchInit2:"+isChecked);
                if (callBack!=null){
                    callBack.callBack(isChecked);
                }
                judge(name,isChecked);
            }
        });
    }

    private void judge(String value,boolean isChecked){
        // For "preview", turning the switch on is saved only if notification permission is
        // granted. Otherwise the switch is set back to off and the notification settings are
        // opened. That setChecked(false) fires the listener again with false, which runs the
        // callback and stores false.
        if (value.equals("preview")){
            if(isChecked){
                if (EcNotifyUtils.isPermissionOpen(BaseStack.newIntance().currentActivity())){
                    SharedPreferencesUtil.setBooleanSharedPreferences(BaseStack.newIntance().currentActivity(),"messagestatus",name,isChecked);
                }else {
                    aSwitch.setChecked(false);
                    EcNotifyUtils.openNotice(BaseStack.newIntance().currentActivity());
                }
            }else {
                SharedPreferencesUtil.setBooleanSharedPreferences(BaseStack.newIntance().currentActivity(),"messagestatus",name,isChecked);
            }

        }else {
            SharedPreferencesUtil.setBooleanSharedPreferences(BaseStack.newIntance().currentActivity(),"messagestatus",name,isChecked);
        }
    }

    public interface CallBack{
        void callBack(boolean isChoose);
    }
}
