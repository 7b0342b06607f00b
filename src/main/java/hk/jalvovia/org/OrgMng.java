/*
 * Keeps the locally stored organizations and users in step with the server. Two version numbers,
 * one for organizations and one for users, live in SharedPreferences under the keys defined here.
 * getOrgVcode sends both, and for each side whose change count is above zero it calls
 * getOrgUpdRecord or getUserUpdRecord, which apply the change records to SQLite and store the last
 * record's version. getAllOrg loads every organization at once, and getLastVersion overwrites both
 * versions without applying changes. All requests are asynchronous POSTs, so results arrive in
 * callbacks and no method here returns data.
 */
package hk.jalvovia.org;

import com.alibaba.fastjson.JSON;

import hk.ec.dialog.EcDialogUtil;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.RoomMsg2;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgMng implements OrgItf {
    /**
     * OrgVcode is passed with OrgVcodeOrg or OrgVcodeUSer to every SharedPreferences read and
     * write here; renaming any of them orphans the versions already stored on the device.
     */
    public final static String OrgVcode = "OrgVcode";
    public final static String OrgVcodeOrg = "OrgVcodeOrg";
    public final static String OrgVcodeUSer = "OrgVcodeUSer";


    /**
     * 获取所有组织
     */
    @Override
    public void getAllOrg() {
        // The reply is handled by IgetAllOrg, which stores the rows and closes the loading dialog.
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getAll);
        postBuilder.enqueue(new IgetAllOrg());
    }

    /**
     * 添加组织
     */
    @Override
    public void addOrg() {

    }

    /**
     * 获取用户异动
     */
    @Override
    public void getUserUpdRecord() {
        // Uses the current activity from BaseStack as the context; the value read is the one saved
        // by the last applied batch or by getLastVersion, and it is sent as userVcode.
        final int userCount = SharedPreferencesUtil.getIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                OrgMng.OrgVcode, OrgVcodeUSer);
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getUserUpdRecord);
        postBuilder.addParam("userVcode", userCount + "");
        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);
                    Nlog.show("httpBean:" + httpBean);
                    if (httpBean.isSuccess()) {
                        // The reply nests twice: HttpBean's data is a RoomMsg2 object whose own
                        // data is the array of OrgBean records.
                        RoomMsg2 orgb = JSON.parseObject(httpBean.getData().toString(), RoomMsg2.class);
                        List<OrgBean> orgBeans = JSON.parseArray(orgb.getData().toString(), OrgBean.class);
                        if (orgBeans != null) {
                            int size = orgBeans.size();
                            Nlog.show("orgMng:" + orgBeans.size());
                            for (int i = 0; i < size; i++) {
                                // Records are applied in list order; a status other than A, D or U
                                // is ignored but still counts toward the stored version.
                                if ("A".equals(orgBeans.get(i).getOptStatus())) {
                                    if (orgBeans.get(i).getObj() != null) {
                                        try {
                                            // obj is turned back into text and read with org.json
                                            // because USer.jsonToUSer takes a JSONObject; a
                                            // JSONException drops only this record and the loop
                                            // goes on.
                                            JSONObject jsonObject = new JSONObject(orgBeans.get(i).getObj().toString());
                                            USer uSer = USer.jsonToUSer(jsonObject);
                                            if (uSer != null) {
                                                SQLiteUtils.addData(uSer);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if ("D".equals(orgBeans.get(i).getOptStatus())) {
                                    // Deletes by matching the USer "name" column to optCode, so no
                                    // obj is needed.
                                    SQLiteUtils.deleteItem(USer.class, "name", orgBeans.get(i).getOptCode());
                                } else if ("U".equals(orgBeans.get(i).getOptStatus())) {
                                    if (orgBeans.get(i).getObj() != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(orgBeans.get(i).getObj().toString());
                                            USer uSer = USer.jsonToUSer(jsonObject);
                                            if (uSer != null) {
                                                USer.updataUser(uSer);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Stores the vcode of the last record in the list, not the largest;
                            // e.g. records with vcodes 40, 41, 42 leave 42 saved, and the next
                            // call sends userVcode "42". An empty list leaves the version
                            // unchanged.
                            if (size > 0) {
                                SharedPreferencesUtil.setIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                                        OrgMng.OrgVcode, OrgVcodeUSer, orgBeans.get(size - 1).getVcode());
                            }
                            orgBeans.clear();
                        }
                    }
                } catch (IOException e) {
                    // A body read failure skips the whole batch and keeps the old version, so a
                    // later call sends the same version again.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        });
    }

    /**
     * 版本查询
     *
     * @param isup 传给版本更新检查
     */
    @Override
    public void getOrgVcode(final boolean isup) {
        // Both stored versions are read up front and sent with os "1"; the reply's counts decide
        // which incremental syncs follow.
        final int userCount = SharedPreferencesUtil.getIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                OrgMng.OrgVcode, OrgVcodeUSer);
        final int orgCount = SharedPreferencesUtil.getIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                OrgMng.OrgVcode, OrgVcodeOrg);
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getOrgVcode);
        postBuilder.addParam("orgVcode", orgCount + "");
        postBuilder.addParam("userVcode", userCount + "");
        postBuilder.addParam("os", "1");
        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);
                    Nlog.show("getOrgVcode:" + httpBean.toString());
                    if (httpBean.isSuccess()) {
                        ClientSoftwareBean clientSoftwareBean = JSON.parseObject(httpBean.getData().toString(), ClientSoftwareBean.class);
                        // The two sync calls only enqueue requests, so they run alongside each
                        // other and the rest of this method; each reads its own stored version at
                        // the time it is called.
                        if (clientSoftwareBean.getUserUpdCount() > 0) {
                            getUserUpdRecord();
                        }
                        if (clientSoftwareBean.getOrgUpdCount() > 0) {
                            getOrgUpdRecord();
                        }
                        EcDialogUtil.cancelDialog();
                        // The update check has its own catch-all, so a malformed clientSoftware
                        // string or a failure inside VersionUpdata.isUp cannot keep the dialog
                        // below from closing.
                        try {
                            OrgVcodeVersion orgVcodeVersion = JSON.parseObject(clientSoftwareBean.getClientSoftware(), OrgVcodeVersion.class);
                            if (orgVcodeVersion != null) {
                                VersionUpdata.isUp(orgVcodeVersion, isup);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Also reached after a reply not marked successful and after a body read failure,
                // closing the loading dialog on those paths too.
                EcDialogUtil.cancelDialog();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Nlog.show("--" + error_msg);
                EcDialogUtil.cancelDialog();
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        });


    }


    /**
     * 获取组织异动
     */
    @Override
    public void getOrgUpdRecord() {
        // Reads only the organization version and sends it as orgVcode; the user version is left
        // alone.
        final int orgCount = SharedPreferencesUtil.getIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                OrgMng.OrgVcode, OrgVcodeOrg);
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getOrgUpdRecord);
        postBuilder.addParam("orgVcode", orgCount + "");
        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);
                    if (httpBean.isSuccess()) {
                        // Same nesting as the user feed: RoomMsg2's data holds the OrgBean array.
                        RoomMsg2 orgb = JSON.parseObject(httpBean.getData().toString(), RoomMsg2.class);
                        List<OrgBean> orgBeans = JSON.parseArray(orgb.getData().toString(), OrgBean.class);
                        if (orgBeans != null) {
                            int size = orgBeans.size();
                            for (int i = 0; i < size; i++) {
                                // A record missing optStatus, or a record other than "D" missing
                                // obj, is skipped. Skipped records still count
                                // toward the stored version.
                                if (orgBeans.get(i).getOptStatus() == null || (orgBeans.get(i).getObj() == null && !orgBeans.get(i).getOptStatus().equals("D"))) {
                                    continue;
                                }
                                if (orgBeans.get(i).getOptStatus().equals("A")) {
                                    // For adds and updates, obj is parsed straight into TableOrg
                                    // with fastjson, unlike the user feed, which goes through
                                    // org.json.
                                    TableOrg tableOrg = JSON.parseObject(orgBeans.get(i).getObj().toString(), TableOrg.class);
                                    SQLiteUtils.addData(tableOrg);

                                } else if (orgBeans.get(i).getOptStatus().equals("D")) {
                                    SQLiteUtils.deleteItem(TableOrg.class, "orgCode", orgBeans.get(i).getOptCode());
                                } else if (orgBeans.get(i).getOptStatus().equals("U")) {
                                    TableOrg tableOrg = JSON.parseObject(orgBeans.get(i).getObj().toString(), TableOrg.class);
                                    // The row is matched by the orgCode carried in the payload,
                                    // while deletes match on optCode.
                                    SQLiteUtils.updateItem(tableOrg, "orgCode", tableOrg.getOrgCode());
                                }
                            }
                            // As with users, the last record's vcode is stored even when that
                            // record was skipped above.
                            if (size > 0) {
                                SharedPreferencesUtil.setIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                                        OrgMng.OrgVcode, OrgVcodeOrg, orgBeans.get(size - 1).getVcode());
                            }
                            orgBeans.clear();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        });
    }


    /**
     * 获取最新组织及用户版本号
     *
     */
    @Override
    public void getLastVersion() {
        // Requests the latest versions only, with no change records.
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getLastVersion);
        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);
                    Nlog.show("httpBean:" + httpBean);
                    if (httpBean.isSuccess()) {
                        OrgVcode orgVcode = JSON.parseObject(httpBean.getData().toString(), OrgVcode.class);
                        Nlog.show("OrgVcode：" + orgVcode);
                        if (orgVcode != null) {
                            // Overwrites both stored versions; e.g. orgVcode 120 and userVcode 85
                            // make the next getOrgUpdRecord send "120" and getUserUpdRecord send
                            // "85".
                            SharedPreferencesUtil.setIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                                    OrgMng.OrgVcode, OrgVcodeOrg, orgVcode.getOrgVcode());
                            SharedPreferencesUtil.setIntSharedPreferences(BaseStack.newIntance().currentActivity(),
                                    OrgMng.OrgVcode, OrgVcodeUSer, orgVcode.getUserVcode());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        });
    }
}
