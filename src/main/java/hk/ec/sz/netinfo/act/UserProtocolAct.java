package hk.ec.sz.netinfo.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.UtilsSharePrefenrce;

public class UserProtocolAct extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        TextView textView = findViewById(R.id.tvContent);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.bgX);
        // Alpha on the container applies to all of its children.
        viewGroup.setAlpha(0.9f);
        //给带链接的文本设置,要给文字设置LinkMovementMethod
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String value = getString(R.string.userPerssionPrototal);

        setWord(value, textView);
        TextView nogress = (TextView) findViewById(R.id.nogress);
        TextView gress = (TextView) findViewById(R.id.gress);
        nogress.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Result 1122 with an empty intent reports refusal to the caller before closing.
            setResult(1122, intent);
            finish();

        });
        gress.setOnClickListener(v -> {
            // Agreeing writes false through wirteIsProtocal, then opens LoginAct. This screen
            // stays in the back stack.
            UtilsSharePrefenrce.wirteIsProtocal(UserProtocolAct.this, false);
            startActivity(new Intent(UserProtocolAct.this, LoginAct.class));

        });


        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window height is two thirds of the screen, multiplied before dividing: 2340 px gives
        // 1560.
        layoutParams.height = getResources().getDisplayMetrics().heightPixels*2 / 3;
        getWindow().setAttributes(layoutParams);
    }

    private void setWord(String value, TextView textView) {
        textView.setText(value);

    }
}
