/*
 * Inflates the chat input bar layout into this horizontal container and wires up its controls. The
 * left icon switches between the voice text view and the edit field. A text watcher swaps the plus
 * icon for the send button whenever the field holds text, and the send button passes the trimmed
 * text to the registered CallBack. Only the two-argument constructor, which XML inflation uses,
 * inflates the layout and looks up the child views.
 */
package hk.ec.sz.netinfo.widge;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;

public class ChatBottomView extends LinearLayout {

    ImageView iv_robat_voice ;//左边的按钮（开放语音和键盘的切换）
    TextView tv2 ;//播放语音的按钮
    EditText et_robat;//输入框
    TextView  send;//发送按钮的输入
    ImageView iv_robat_emoji;//表情按钮
    ImageView iv_robat_plus;//加号的的按钮


    public ChatBottomView(Context context) {
        super(context);
    }

    public ChatBottomView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root puts the layout's views directly inside this LinearLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.chat_bottom, this);

        iv_robat_voice = findViewById(R.id.iv_robat_voice);
         tv2 =  findViewById(R.id.tv2);//播放语音的按钮
         // The lambda reads et_robat when the icon is clicked, not when the lambda is created, so
         // assigning the field a few lines later is enough. Each click leaves one of the two views
         // VISIBLE and the other GONE.
         iv_robat_voice.setOnClickListener(v -> {
             if (tv2.getVisibility()==View.VISIBLE){
                 tv2.setVisibility(GONE);
                 et_robat.setVisibility(VISIBLE);
             }
             else {
                 et_robat.setVisibility(GONE);
                 tv2.setVisibility(VISIBLE);
             }

         });

         et_robat = findViewById(R.id.et_robat);//输入框
         send = findViewById(R.id.send);
        et_robat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the whole field, not just the edited range. Typing "a" shows send and
                // hides plus, and deleting back to empty reverses that. The watcher only fires on
                // later edits, so iv_robat_plus is assigned by then.
                if (et_robat.getText().toString().length()>0){
                    iv_robat_plus.setVisibility(GONE);
                    send.setVisibility(VISIBLE);
                }else {
                    send.setVisibility(GONE);
                    iv_robat_plus.setVisibility(VISIBLE);
                }
            }//afterTextChanged
        });
         iv_robat_emoji = findViewById(R.id.iv_robat_emoji);//表情按钮
         iv_robat_plus = findViewById(R.id.iv_robat_plus);//加号的的按钮
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing. The text is trimmed, so "  hi "
                // arrives as "hi" and text made only of spaces arrives as an empty string.
                if (callBack!=null)
                callBack.sendMsg(et_robat.getText().toString().trim());
            }
        });

    }

    CallBack callBack;
    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The host screen implements this and sets it through setCallBack to receive the message text.
     */
    public interface   CallBack{
           void   sendMsg(String msg);
    }
}
