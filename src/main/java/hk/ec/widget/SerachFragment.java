/*
 * Provides a search box that inflates its own layout; each edit is stripped of spaces, capped at
 * 100 GBK bytes and used to filter a user list. The owner passes two lists and a Handler to
 * setSerach. A query filters allUser into uSers in place and sends message 0 on the Handler so the
 * owner can redraw, while an empty query restores every user and shows the hint label again. An
 * optional callback receives each accepted query.
 */
package hk.ec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.KeyboardUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SerachFragment extends FrameLayout {
       /**
        * Start and length of the latest insertion, set by onTextChanged and read in
        * afterTextChanged, which Android calls afterwards for the same edit.
        */
       private int addCount;
       private int addStart;
       TextView showSearch;
       EditText viewById;
       SerachCallback serachCallback;

       /**
        * uSers is the displayed list and is rewritten in place; allUser is the unchanged source.
        * Both are the caller's list objects, held by reference.
        */
       List<USer> uSers = null;
       List<USer> allUser = null;

       Handler handler = null;


       public SerachFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
              super(context, attrs);
              LayoutInflater.from(context).inflate(R.layout.search_layout, this);
              initview();
       }

       private void initview(){
              viewById = findViewById(R.id.inputValue);
              // setFocusableInTouchMode(true) makes the field focusable again, so a touch and the
              // request below can still focus it.
              viewById.setFocusable(false);
              viewById.setFocusableInTouchMode(true);
              viewById.requestFocus();
              viewById.setOnClickListener(v-> KeyboardUtils.openSoftKeyboard(viewById));
              viewById.addTextChangedListener(new TextWatcher() {

                     @Override
                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                     }

                     @Override
                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Typing c after "ab" gives start 2 and count 1; pasting five
                            // characters gives count 5.
                            addStart =start;
                            addCount =count;
                     }

                     @Override
                     public void afterTextChanged(Editable s) {
                            if (s.toString() == null){
                                   return;
                            }
                            // Spaces anywhere, not only at the ends, are removed before the length
                            // test and the search.
                            String result = s.toString().trim();
                            result = result.replace(" ","");
                            //增加适配gbk的逻辑处理
                            try {
                                   // In GBK an ASCII letter takes one byte and a Chinese character
                                   // two, so 100 letters pass but 51 Chinese characters, 102
                                   // bytes, are rejected.
                                   int sdd = result.getBytes("GBK").length;
                                   if (sdd > 100){
                                          T.show("规定字符数不能超过100");
                                          // Removes the addCount characters the last edit inserted at
                                          // addStart. setText fires this watcher again, so the
                                          // shortened text is checked once more.
                                          int at = addStart;
                                          String raw = s.toString();
                                          // The cut indexes the raw text rather than result, since
                                          // addStart and addCount refer to the raw text.
                                          String newValue = raw.substring(0, at) + raw.substring(at + addCount);
                                          viewById.setText(newValue);
                                          viewById.setSelection(at);
                                          return;
                                   }
                            } catch (UnsupportedEncodingException e) {
                                   e.printStackTrace();
                                   return;
                            }


                            // A query made only of spaces is empty here and counts as a cleared
                            // search.
                            if (result.length()>0){
                                   showSearch.setVisibility(GONE);
                                   serachWord(result);
                            }else{
                                   showSearch.setVisibility(VISIBLE);
                                   clearWord();
                            }
                            if (serachCallback != null){
                                   serachCallback.serachCallBack(result);
                            }

                     }
              });
               showSearch = findViewById(R.id.showSearch);
       }

       @Override
       protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
              Nlog.show("onFocusChanged1:"+gainFocus);
              super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
       }

       public void setTitle(String name){
              showSearch.setText(name);
       }
       public void setSerach(List<USer> uSers,List<USer> allUser,Handler handler){
               this.uSers = uSers;
               this.allUser = allUser;
               this.handler = handler;
       }
       /**
        * Does nothing until setSerach has given all three values; after that it refills uSers with
        * every user and signals the Handler.
        */
       public void clearWord(){
              if (handler == null){
                      return;
              }
              if (uSers == null){
                     return;
              }
              if (allUser == null){
                     return;
              }
              uSers.clear();
              uSers.addAll(allUser);
              handler.sendEmptyMessage(0);
       }

       /**
        * Keeps users whose name, or failing that whose pinyin name, contains the word as a
        * case-sensitive substring; the else-if adds each user at most once. Searching "li" keeps a
        * user whose pinyin contains "li" even when the name does not.
        */
       public void serachWord(String word){
              if (handler == null){
                     return;
              }
              if (uSers == null){
                     return;
              }
              if (allUser == null){
                     return;
              }

              uSers.clear();
              for (int i = 0;i< allUser.size();i++){
                     if (allUser.get(i).getUserName().contains(word)){
                            uSers.add(allUser.get(i));
                     }else if (allUser.get(i).getNamePinyin().contains(word)){
                            uSers.add(allUser.get(i));
                     }
              }
              handler.sendEmptyMessage(0);
       }

       public void setTvCenter(){
              FrameLayout.LayoutParams layoutParams =new  LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
              layoutParams.gravity = Gravity.CENTER;
              showSearch.setLayoutParams(layoutParams);
       }
       public interface SerachCallback{
              public void serachCallBack(String value);
       }

       public SerachCallback getSerachCallback() {
              return serachCallback;
       }

       public void setSerachCallback(SerachCallback serachCallback) {
              this.serachCallback = serachCallback;
       }


       public void setBackLayout(int resri){
              findViewById(R.id.layoutF).setBackgroundResource(resri);
       }

       public  String getEdtiText(){
              return viewById.getText().toString();
       }

       /**
        * setText also runs the watcher, so the value is filtered and passed to the callback like
        * typed text; the cursor then goes to the end.
        */
       public void setEditText(String va){
              viewById.setText(va);
              viewById.setSelection(va.length());
       }

       public void requeFocu(){
              // The new Handler uses the calling thread's Looper, so call this from a thread that
              // has one, such as the main thread; the keyboard opens 500 ms later.
              new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                            KeyboardUtils.openSoftKeyboard(viewById);
                     }
              },500);
       }

}
