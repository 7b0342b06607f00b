/*
 * Holds one chat row, looking up its message and time views once at creation; loadMsg sets only
 * the message text, leaving the time view as inflated.
 */
package hk.dorbero;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.sz.netinfo.R;

public class EcAdapterRecycel  extends RecyclerView.ViewHolder {
              TextView tvMsg;
              TextView tvTime;
       public EcAdapterRecycel(@NonNull View itemView) {
              super(itemView);
              tvMsg = itemView.findViewById(R.id.sendMsg);
              tvTime = itemView.findViewById(R.id.tvTime);
       }
       public void loadMsg(String msg){
              tvMsg.setText(msg);
       }
}
