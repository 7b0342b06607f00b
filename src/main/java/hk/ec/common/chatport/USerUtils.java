/*
 * Reads and writes the logged-in user's profile, organisation and session values in shared
 * preferences, mostly the userinfo store plus separate org and msghistory stores. Most getters are
 * thin wrappers over SharedPreferencesUtil with a fixed key, while a few derive values such as the
 * domain-qualified name or key names built from the login id. outLogin ties session teardown
 * together: it closes the XConnection, clears the login flag and routes to the login screen.
 */
package hk.ec.common.chatport;

import android.content.Context;
import android.content.SharedPreferences;

import hk.ec.bean.HttpUserDetails;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.ec.sz.netinfo.utils.TextUtils;

public class USerUtils {

    public static String getUserName(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","name");
    }

    /**
     * Builds a key name from the login id, e.g. login id abc gives abclookuser, so distinct login
     * ids get distinct keys. getSeeHistory does the same with the history suffix.
     */
    public static String getSeeUser(){
        return  USerUtils.getLoginAccount().concat("lookuser");
    }

    public static String getSeeHistory(){
        return  USerUtils.getLoginAccount().concat("history");
    }

    public static String getUserNameDomain(){
        String name= SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","name");
        if(!name.contains("@chat.example"))
        {
            name = name+"@chat.example";
        }
        return name;
    }

    public static String getUserNoNameDomain(){
        String name= SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","name");
        if(name.contains("@chat.example"))
        {
            return name.replace("@chat.example","");
        }
        return name;
    }

    public static String getUserNick(){
       return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","username");
    }
    public static String getUserSipNo(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","sipno");
    }

    public static String getUserIcon(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","usericon");
    }
    public static void setUserIcon(String url){
        // Always stores a full URL. A value that already contains the download prefix is saved as
        // it is; otherwise the prefix is prepended, so relative and prefixed paths end up in the
        // same form.
        if(url.contains(MulChatManagerConstants.downFile)){
            SharedPreferencesUtil.setStringSharedPreferences(Qapp.application,"userinfo","usericon",url);
        }else{
            SharedPreferencesUtil.setStringSharedPreferences(Qapp.application,"userinfo","usericon", MulChatManagerConstants.downFile +url);
        }
    }

    public static void setOrg(HttpUserDetails.OrgVo org){
        // Writes the three org fields to the separate org store through one editor. commit writes
        // synchronously before returning.
        SharedPreferences sharedPreferences = Qapp.qapp.getSharedPreferences("org", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orgcode",org.getOrgCode());
        editor.putString("orgname",org.getOrgName());
        editor.putString("parorg",org.getParOrg());
        editor.commit();
    }
    public static String getOrgCode(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"org","orgcode");
    }
    public static String getOrgName(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"org","orgname");
    }
    public static String getMuc(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","mucvideono");
    }
    public static String getMucPass(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","mucvideopass");
    }
    public static String getPhone(){return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","phone");}
    public static String getLoginAccount(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","loginid");
    }
    public static String getLoginPass(){
        return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","loginpass");
    }
    public static boolean getLoginStatus(){
        return SharedPreferencesUtil.getBooleanSharedPreferences(Qapp.application,"userinfo","loginstatus");
    }
    public static String getToken(){ return SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","token");}
    public static String getClientId(){ return  SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"userinfo","clientId");}
    public static void setClientId(String id){SharedPreferencesUtil.setStringSharedPreferences(Qapp.application,"userinfo","clientId",id);}


    /**
     * The steps run in order: close the chat connection, clear the login flag, then open the login
     * screen. The flag is written through the current activity's context, not the application.
     */
    public static void outLogin(Context context){
        XConnection.getInstance().closeConnection();
        SharedPreferencesUtil.setBooleanSharedPreferences(BaseStack.newIntance().currentActivity(), "userinfo", "loginstatus", false);
        BaseStack.newIntance().toLogin(context);
    }

    public static String getHistotyUserMsgid(){
        return  SharedPreferencesUtil.getStringSharedPreferences(Qapp.application,"msghistory","msguser");
    }
    /**
     * Empty ids are ignored, so the previously stored history id is kept.
     */
    public static void setHistoryUSerMsgid(String msgid){
        if (TextUtils.isEmpty(msgid))return;
        SharedPreferencesUtil.setStringSharedPreferences(Qapp.application,"msghistory","msguser",msgid);
    }




}
