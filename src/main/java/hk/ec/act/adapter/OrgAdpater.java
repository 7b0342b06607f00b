/*
 * A list adapter over the caller's TableOrg list. Each row shows the org's name-and-count text
 * and, when tapped, passes that org to the registered CallBack. Changes to the list appear only
 * after the caller notifies the adapter.
 */
package hk.ec.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.TableOrg;

import java.util.List;

/**
 * Lists sub-organisations with their head counts. A tap on a row hands its org to the CallBack.
 * The caller's list is kept by reference.
 */
public class OrgAdpater extends BaseAdapter {
    List<TableOrg> list;
    Context context;
    CallBack callBack;

    public OrgAdpater(List<TableOrg> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.misc_org_item, parent, false);
            // The name TextView is stored as the row's tag, so recycled rows skip findViewById.
            convertView.setTag(convertView.findViewById(R.id.nameTv));
        }
        final TableOrg tableOrg = list.get(position);
        ((TextView) convertView.getTag()).setText(tableOrg.getOrgNameCount());
        // The listener is replaced on every bind, so a recycled row reports the org of its current
        // position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so setCallBack may come after the rows are
                // bound; with none set, taps do nothing.
                if (callBack != null) {
                    callBack.callBack(tableOrg);
                }
            }
        });
        return convertView;
    }

    public interface CallBack {
        void callBack(TableOrg tableOrg);
    }
}
