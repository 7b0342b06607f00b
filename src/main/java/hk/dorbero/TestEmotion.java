/*
 * Test screen where a vertical RecyclerView lists messages typed into an emoticon keyboard bar.
 * The activity owns the ecUsers list that the adapter reads. The send button appends a new EcUser
 * to it and notifies the adapter of the insertion, which makes the new row appear. Touching the
 * list resets the keyboard bar.
 */
package hk.dorbero;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.ec.gif.GifClick;
import hk.ec.media.emoij.SimpleCommonUtils;
import hk.ec.media.emoij.widget.SimpleAppsGridView;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.XhsEmoticonsKeyBoard;

public class TestEmotion  extends BaseActvity {
       RecyclerView recyclerView;
       XhsEmoticonsKeyBoard emos;
       List<EcUser> ecUsers;
       EcAdapter ecAdapter;
       SwipeRefreshLayout swipeData;
       /**
        * Suppresses the lint check on the orientation constant, which is read through the
        * layoutManager instance.
        */
       @SuppressLint("WrongConstant")
       @Override
       protected void onCreate(@Nullable Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.testemotion);
              recyclerView = findViewById(R.id.chatlistview);
              swipeData = findViewById(R.id.swipeData);
              swipeData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

                     @Override
                     public void onRefresh() {

                     }
              });

              ecUsers = new ArrayList<>();
              ecAdapter = new EcAdapter(ecUsers);
              LinearLayoutManager layoutManager = new LinearLayoutManager(this);

              layoutManager.setOrientation(layoutManager.VERTICAL);
              recyclerView.setLayoutManager(layoutManager);
              recyclerView.setAdapter(ecAdapter);
              // emos is assigned later, in initEmos, but touches can only arrive after onCreate
              // has finished, so it is set by then. Returning false leaves the event to the list,
              // so scrolling still works.
              recyclerView.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                            emos.reset();
                            return false;
                     }
              });
              initEmos();
       }

       private void initEmos(){
              /**
               * 初始化表情部分
               */
              emos = findViewById(R.id.ek_bar);
              SimpleCommonUtils.initEmoticonsEditText(emos.getEtChat());
              emos.setAdapter(SimpleCommonUtils.getCommonAdapter(this, null,new GifClick()),true);
              emos.addFuncView(new SimpleAppsGridView(this, false));
              // Empty input still adds a row. The new entry's index is size minus one: with two
              // entries already shown, the third is inserted at position 2.
              emos.getBtnSend().setOnClickListener(v->{
                     EcUser ecUser = new EcUser();
                     ecUser.setText(emos.getEtChat().getText().toString());
                     ecUsers.add(ecUser);
                     ecAdapter.notifyItemInserted(ecUsers.size()-1);
              });
       }

}
