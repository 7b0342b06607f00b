// Stand-in for the XhsEmoticonsKeyboard chat input library, as modified for this app (not served by
// any registry): only the members this app calls.
package sj.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.ec.sz.netinfo.R;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.round.ChatRecordButton;
import sj.keyboard.widget.FuncLayout;

/**
 * The chat input bar: voice toggle (hold-to-record button), text box, emoticon page, "+" apps
 * panel and send button (shown while there is text; "+" otherwise). In multi-select mode a bar
 * with forward and delete replaces it.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout {
    /** What the chat screen does for the bar's keys. */
    public interface MulCHoose {
        /** The enter key of the text box. */
        void backKey();

        void delmsg();

        void forward();

        /** "@" was typed. */
        void aforhold();
    }

    private static final int FUNC_FACE = 1;
    private static final int FUNC_APPS = 2;
    private final EditText etChat;
    private final ChatRecordButton btnVoice;
    private final Button btnSend;
    private final TextView tvVoice;
    private final View btnApps;
    private final View inputBar;
    private final View mulBar;
    private final FuncLayout funcLayout;
    private MulCHoose mulCHoose;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stub_emoticons_keyboard, this);
        etChat = findViewById(R.id.kbEtChat);
        btnVoice = findViewById(R.id.kbBtnVoice);
        btnSend = findViewById(R.id.kbSend);
        tvVoice = findViewById(R.id.kbVoice);
        btnApps = findViewById(R.id.kbApps);
        inputBar = findViewById(R.id.kbInputBar);
        mulBar = findViewById(R.id.kbMulBar);
        funcLayout = findViewById(R.id.kbFunc);

        tvVoice.setOnClickListener(v -> {
            boolean toVoice = btnVoice.getVisibility() != VISIBLE;
            reset();
            btnVoice.setVisibility(toVoice ? VISIBLE : GONE);
            etChat.setVisibility(toVoice ? GONE : VISIBLE);
            tvVoice.setText(toVoice ? "键盘" : "语音");
        });
        findViewById(R.id.kbFace).setOnClickListener(v -> toggle(FUNC_FACE));
        btnApps.setOnClickListener(v -> toggle(FUNC_APPS));
        findViewById(R.id.kbDel).setOnClickListener(v -> {
            if (mulCHoose != null) mulCHoose.delmsg();
        });
        findViewById(R.id.kbForward).setOnClickListener(v -> {
            if (mulCHoose != null) mulCHoose.forward();
        });
        etChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && mulCHoose != null) mulCHoose.aforhold();
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                btnSend.setVisibility(empty ? GONE : VISIBLE);
                btnApps.setVisibility(empty ? VISIBLE : GONE);
            }
        });
        etChat.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && mulCHoose != null) mulCHoose.backKey();
            return true;
        });
        etChat.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) funcLayout.hideAllFuncView();
            return false;
        });
    }

    private void toggle(int key) {
        hideKeyBoard();
        btnVoice.setVisibility(GONE);
        etChat.setVisibility(VISIBLE);
        tvVoice.setText("语音");
        funcLayout.toggleFuncView(key);
    }

    public EditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public ChatRecordButton getBtnVoice() {
        return btnVoice;
    }

    /** Puts the emoticon page in the panel. (Every caller passes true; its meaning is not shown by them, so it is not read.) */
    public void setAdapter(PageSetAdapter adapter, boolean flag) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> adapter.onItemClick(position));
        funcLayout.addFuncView(FUNC_FACE, grid);
    }

    /** Puts the "+" apps page in the panel. */
    public void addFuncView(View view) {
        funcLayout.addFuncView(FUNC_APPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnKeyBoardListener(listener);
    }

    public void setMulCHoose(MulCHoose mulCHoose) {
        this.mulCHoose = mulCHoose;
    }

    /** 0 shows the multi-select bar in place of the input; any other value brings the input back. */
    public void showMulChoose(int status) {
        boolean mul = status == 0;
        if (mul) reset();
        mulBar.setVisibility(mul ? VISIBLE : GONE);
        inputBar.setVisibility(mul ? GONE : VISIBLE);
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
    }

    /** Hides the soft keyboard and closes the panel. */
    public void reset() {
        hideKeyBoard();
        funcLayout.hideAllFuncView();
    }
}
