/*
 * Renames a group. The field is prefilled with the current name and limited to 30 GBK bytes, and
 * the save label sends the name with spaces removed through RoomQueryTool.modifyRoomName. The
 * RUser extra decides the mode: comeFrom 1 prefills the video room value and switches the labels
 * to email wording, but never saves.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.chat.room.RoomQueryTool;
import hk.ec.act.bean.RUser;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;

import java.io.UnsupportedEncodingException;

public class ModifyRoomName extends BaseActvity {
    RUser roomid;
    EditText edtName;
    /**
     * Set when a save starts; cleared by blank input or by the callback given to modifyRoomName.
     */
    boolean isRun = false;
    String value;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifyname);
        findViewById(R.id.clearTv).setOnClickListener(this);
        roomid = getIntent().getParcelableExtra(ModifyRoomName.class.getSimpleName());
        edtName = findViewById(R.id.edtName);
        // Added before the prefill, so the watcher also sees the prefilled name.
        edtName.addTextChangedListener(new TextCountLimit(edtName));
        if (roomid.getComeFrom() == 1) {
            edtName.setText(roomid.getVideoRoom());
        } else {
            // Looks up the group by its room id to read the current name.
            InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(roomid.getRoomid());
            edtName.setText(infoRoomUser.getName());
        }
        TextView tv = findViewById(R.id.head_tvBeizhu);
        tv.setOnClickListener(this);
        tv.setText("保存");
        titleName(roomid.getComeFrom());
    }

    /**
     * 0 是群聊改名 1是 修改邮箱
     */
    public void titleName(int value) {

        if (value == 0) {
            setHeadleftTitle("修改群聊名称");
        } else if (value == 1) {
            TextView tvTag = findViewById(R.id.tvTag);
            edtName.setHint("请输入邮箱地址");
            tvTag.setText("输入邮箱");
            setHeadleftTitle("修改邮箱");
        }
    }


    /**
     * Only id 0 has an effect, setting the group-rename title.
     */
    public void clickSave(String editTv, int id) {
        if (id == 0) {
            setHeadleftTitle("修改群聊名称");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.head_tvBeizhu) {

            // isRun blocks repeated save taps while a request runs. It is reset when the input is
            // blank or the request has ended. Email mode (comeFrom 1) has no request to save
            // with, so it never renames the group.
            if (isRun || roomid.getComeFrom() == 1) {
                return;
            }
            isRun = true;
            if (TextUtils.isEmpty(edtName.getText().toString())) {
                isRun = false;
                return;
            }
            // Removes every space, not only those at the ends, so "my group" is saved as
            // "mygroup".
            value = edtName.getText().toString().replaceAll(" ", "").trim();

            if (TextUtils.isEmpty(value)) {
                isRun = false;
                return;
            }
            new RoomQueryTool().modifyRoomName(roomid.getRoomid(), value, () -> isRun = false);
        } else if (id == R.id.clearTv) {
            edtName.setText("");
        }
    }

    /**
     * Caps the field at 30 bytes in GBK, where an ASCII character takes one byte and a Chinese
     * character two, so 15 Chinese or 30 Latin characters fit. An edit that crosses the limit is
     * undone as a whole rather than cut to fit.
     */
    class TextCountLimit implements TextWatcher {


        int addCount;
        int addStart;
        EditText editText;

        public TextCountLimit(EditText editText) {
            this.editText = editText;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start and count locate the characters just inserted, used to undo that edit.
            addStart = start;
            addCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty text skips the check.
                if (android.text.TextUtils.isEmpty(s)) {
                    return;
                }
                String result = s.toString();
                // Example: 14 Chinese characters (28 bytes) plus a pasted "abc" give 31 bytes, so
                // the three pasted letters are removed.
                if (result.getBytes("GBK").length > 30) {
                    T.show("你输入的字符已超出限制字符30");
                    // Removes the addCount characters just inserted at addStart and puts the cursor there.
                    // setText runs onTextChanged again (start 0), so the position is kept first.
                    int at = addStart;
                    String newValue = result.substring(0, at) + result.substring(at + addCount);
                    editText.setText(newValue);
                    editText.setSelection(at);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
