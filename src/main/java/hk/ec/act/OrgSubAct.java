/*
 * Sets the org layout and title, looks up the breadcrumb bar and org list, and reads a TableOrg
 * parcelable from the intent extra keyed by this class's simple name.
 */
package hk.ec.act;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.widge.NHorizontalLayout;

public class OrgSubAct extends BaseActvity {
    ListView listOrg,listUser;
    NHorizontalLayout nameView;

    TableOrg tableOrg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_sub_act);
        nameView=findViewById(R.id.nameView);
        tableOrg=getIntent().getParcelableExtra(OrgSubAct.class.getSimpleName());

        setHeadleftTitle("组织架构");
        listOrg=findViewById(R.id.listOrg);

    }
}
