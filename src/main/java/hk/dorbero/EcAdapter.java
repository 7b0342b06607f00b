/*
 * Shows a list of EcUser messages in a RecyclerView, one row per list entry, each filled by the
 * holder with the entry's text. The list is kept by reference, so whoever changes it must call the
 * matching notify method for rows to update.
 */
package hk.dorbero;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.ec.sz.netinfo.R;

import java.util.List;

public class EcAdapter extends RecyclerView.Adapter<EcAdapterRecycel> {
       List<EcUser> ecUsers;
       public EcAdapter(List<EcUser> ecUsers){
              this.ecUsers = ecUsers;
       }
       @NonNull
       @Override
       public EcAdapterRecycel onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
              return new EcAdapterRecycel(sendTextView(parent));
       }

       @Override
       public void onBindViewHolder(@NonNull EcAdapterRecycel holder, int position) {
                      holder.loadMsg(ecUsers.get(position).getText());
       }

       @Override
       public int getItemCount() {
              return ecUsers.size();
       }

       /**
        * The inflated row is not attached (false) because RecyclerView attaches it itself; the
        * parent only supplies layout params. Every row uses this one layout, whatever viewType is.
        */
       public  View sendTextView(ViewGroup parent){
              return LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_send_text,parent,false);
       }
}
