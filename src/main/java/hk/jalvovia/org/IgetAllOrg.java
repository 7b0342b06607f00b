/*
 * Handles the full organization download: a successful reply's data array is parsed into TableOrg
 * rows and stored in SQLite, and the loading dialog is closed.
 */
package hk.jalvovia.org;

import com.alibaba.fastjson.JSON;

import hk.ec.dialog.EcDialogUtil;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class IgetAllOrg implements IResponseHandler {
    @Override
    public void onSuccess(Response response) {
        try {
            String reuslt = response.body().string();
            Nlog.show("reusltreusltreusltreuslt:");
            HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);
            if (httpBean.isSuccess()) {
                List<TableOrg> tableOrgs = JSON.parseArray(httpBean.getData().toString(), TableOrg.class);
                // With an empty array nothing is created or written; otherwise the TableOrg table
                // is created, with "orgCode" passed as its column argument, before all rows are
                // added.
                if (tableOrgs.size() > 0) {
                    SQLiteUtils.createTable(TableOrg.class, "orgCode");
                    SQLiteUtils.addDatalist(TableOrg.class, tableOrgs);
                }
            }
            // Runs whether or not the server reported success, but an IOException while reading
            // the body skips this call.
            EcDialogUtil.cancelDialog();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        T.show("加载组织异常");
        EcDialogUtil.cancelDialog();
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
