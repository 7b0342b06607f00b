/*
 * Handles one page of the user-list download: it parses the reply, stores that page's users in the
 * local SQLite table, then either requests the next page through UserImp or, after the last page,
 * moves on to loading organizations. Each request gets a new handler holding the page number
 * UserImp sent. A failed request, an unsuccessful reply or an IO or JSON error dismisses the
 * progress dialog.
 */
package hk.jalvovia.usermanager;

import com.alibaba.fastjson.JSON;

import hk.ec.dialog.EcDialogUtil;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.jalvovia.org.OrgMng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGetAllUserInfo implements IResponseHandler {
    int page;

    public IGetAllUserInfo(int page) {
        this.page = page;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            String uDataString = response.body().string();
            HttpBean httpBean = JSON.parseObject(uDataString, HttpBean.class);
            if (httpBean.isSuccess()) {
                JSONObject js = new JSONObject(httpBean.getData().toString());
                JSONArray p = js.getJSONArray("data");
                // The table is created only when this page has rows, so an empty page does not
                // create it.
                if (p.length() > 0) {
                    SQLiteUtils.createTable(USer.class);
                }
                List<USer> uSers = new ArrayList<>();
                for (int i = 0; i < p.length(); i++) {
                    USer uSer = USer.jsonToUSer(p.getJSONObject(i));
                    // Entries for which jsonToUSer returns null are dropped rather than stored.
                    if (uSer != null)
                        uSers.add(uSer);
                }
                SQLiteUtils.addDatalist(USer.class, uSers);
                int totalpageno = js.getInt("totalPageNo");

                // The next request is chained only after this page is saved; e.g. page 2 of
                // totalPageNo 3 requests page 3, while page 3 falls to the organization branch.
                if (totalpageno > page) {
                    page++;
                    new UserImp().getAllUser(page);
                } else {
                    //用户 读取完毕 读取机构
                    Nlog.show("user load finish,read load org");
                    OrgMng orgMng = new OrgMng();
                    orgMng.getLastVersion();
                    // If an organization table already exists the dialog closes here; otherwise a
                    // full organization download is started and the dialog is not closed here.
                    if (SQLiteUtils.hasTable(TableOrg.class)) {
                        EcDialogUtil.cancelDialog();
                    } else {
                        OrgMng orgMng2 = new OrgMng();
                        orgMng2.getAllOrg();
                    }
                }
            } else {
                EcDialogUtil.cancelDialog();
            }

        } catch (IOException e) {
            e.printStackTrace();
            EcDialogUtil.cancelDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            EcDialogUtil.cancelDialog();
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        EcDialogUtil.cancelDialog();
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
