/*
 * Edit screen for a single text value, titled for a group rename or an email change according to
 * the comeFrom of the RUser extra. A watcher trims the input and cuts it to 20 characters with a
 * toast, and the clear button empties the field.
 */
package hk.ec.sz.netinfo.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import hk.ec.act.bean.RUser;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;

public class ModifyRoomEmail extends BaseActvity {
    RUser roomid;
    EditText edtName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifyname);
        findViewById(R.id.clearTv).setOnClickListener(this);
        // The extra is keyed by the simple class name; titleName dereferences it, so the extra is
        // required.
        roomid = getIntent().getParcelableExtra(ModifyRoomEmail.class.getSimpleName());
        edtName = findViewById(R.id.edtName);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString().trim();
                Nlog.show(inputStr);
                // Length counts UTF-16 chars after trimming. For example, 21 chars become the
                // first 20, with the cursor at the end, and setText runs this watcher again with
                // 20 chars, which passes.
                if (inputStr.length() > 20) {
                    Toast.makeText(ModifyRoomEmail.this, "超过规定20字符数", Toast.LENGTH_SHORT).show();
                    edtName.setText(inputStr.substring(0, 20));
                    edtName.setSelection(20);
                }
            }
        });
        TextView tv = findViewById(R.id.head_tvBeizhu);
        tv.setOnClickListener(this);
        tv.setText("保存");
        titleName(roomid.getComeFrom());
    }

    /**
     * 0 是群聊改名 1是 修改邮箱
     */
    public void titleName(int value) {

        // Any value other than 0 or 1 keeps the layout's title and hint.
        if (value == 0) {
            setHeadleftTitle("修改群聊名称");
        } else if (value == 1) {
            TextView tvTag = findViewById(R.id.tvTag);
            edtName.setHint("请输入邮箱地址");
            tvTag.setText("输入邮箱");
            setHeadleftTitle("修改邮箱");
        }
    }


    @Override
    public void onClick(View v) {
        // Other clicks, including the save label, are left to BaseActvity.onClick.
        super.onClick(v);
        if (v.getId() == R.id.clearTv) {
            edtName.setText("");
        }
    }

}
