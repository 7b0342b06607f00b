package hk.ec.sz.netinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in Robolectric as Android does (the Application from the manifest, then the
 * launcher activity, following each activity it starts), prints the foreground screen and its texts and
 * writes target/start.png. Not a test: run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.agree=true]
 * [-Dstart.account=13800000001 -Dstart.password=123456]}.
 * Its {@link Screens} stack is also what the tests drive the app with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens s = Screens.launch();
        String account = System.getProperty("start.account", "");
        if (Boolean.getBoolean("start.agree") || !account.isEmpty()) {
            if (s.top() instanceof hk.ec.sz.netinfo.act.UserProtocolAct) {
                s.click(R.id.gress);
            }
        }
        if (!account.isEmpty() && s.top() instanceof hk.ec.sz.netinfo.act.LoginAct) {
            s.type(R.id.et_user_account, account);
            s.type(R.id.et_pass_word, System.getProperty("start.password", ""));
            s.click(R.id.tv_btn_login);
            s.settle(Long.getLong("start.wait", 8000));
        }
        System.out.println("FOREGROUND " + s.top().getClass().getName());
        for (String t : s.texts()) {
            System.out.println("TEXT " + t);
        }
        System.out.println("SHOT " + s.shot(new File("target/start.png")));
    }

    /** The activity stack of a running app, driven as a user and the system would. */
    public static class Screens {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Integer> requestCodes = new ArrayList<>();

        /** Starts the app from its launcher intent and runs the splash delay through. */
        public static Screens launch() {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CALL_PHONE);
            // Robolectric binds no service by itself: create the app's bound service as Android would.
            hk.ec.media.voice.LinphoneService voice = Robolectric.setupService(hk.ec.media.voice.LinphoneService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, hk.ec.media.voice.LinphoneService.class), voice.onBind(null));
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Screens s = new Screens();
            s.open(launcher, -1);
            s.settle(1500);
            return s;
        }

        /** Launches the app, agrees, logs in as a seed user through the login screen and waits for the main screen. */
        public static Screens loginAs(String mobile, String password) {
            Screens s = launch();
            if (s.top() instanceof hk.ec.sz.netinfo.act.UserProtocolAct) {
                s.click(R.id.gress);
            }
            s.type(R.id.et_user_account, mobile).type(R.id.et_pass_word, password).click(R.id.tv_btn_login);
            s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.Style3Activity, 15000);
            return s;
        }

        /** Settles until the condition holds; fails after ms. */
        public Screens until(java.util.function.BooleanSupplier condition, long ms) {
            long end = System.currentTimeMillis() + ms;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out on " + top().getClass().getSimpleName() + " showing " + texts());
                }
                settle(100);
            }
            return this;
        }

        public Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        @SuppressWarnings("unchecked")
        public <T extends Activity> T top(Class<T> c) {
            return (T) top();
        }

        private void open(Intent intent, int requestCode) {
            try {
                Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                stack.add(Robolectric.buildActivity(c, intent).setup());
                requestCodes.add(requestCode);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Runs the main looper and real time for ms, opening started activities and closing finished ones. */
        public Screens settle(long ms) {
            long end = System.currentTimeMillis() + ms;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                step();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } while (System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            step();
            return this;
        }

        private void step() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    int code = -1;
                    for (ActivityController<? extends Activity> c : stack) {
                        ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
                        if (r != null && r.intent.filterEquals(next)) {
                            code = r.requestCode;
                        }
                    }
                    open(next, code);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Activity a = stack.get(i).get();
                    if (a.isFinishing() || a.isDestroyed()) {
                        boolean wasTop = i == stack.size() - 1;
                        int code = requestCodes.get(i);
                        ShadowActivity sa = shadowOf(a);
                        if (!a.isDestroyed()) {
                            stack.get(i).pause().stop().destroy();
                        }
                        stack.remove(i);
                        requestCodes.remove(i);
                        if (code >= 0 && i > 0) {
                            shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, sa.getResultCode(), sa.getResultIntent());
                        }
                        if (wasTop && !stack.isEmpty()) {
                            stack.get(stack.size() - 1).restart().resume();
                        }
                        changed = true;
                    }
                }
            }
        }

        public boolean finishedAll() {
            return stack.isEmpty();
        }

        public Screens click(int id) {
            View v = top().findViewById(id);
            if (v == null) {
                throw new IllegalStateException("no view " + id + " on " + top());
            }
            v.performClick();
            return settle(300);
        }

        public Screens type(int id, String text) {
            ((EditText) top().findViewById(id)).setText(text);
            return settle(50);
        }

        /** The texts the foreground screen shows, in view order. */
        public List<String> texts() {
            List<String> out = new ArrayList<>();
            collect(top().getWindow().getDecorView(), out);
            return out;
        }

        private static void collect(View v, List<String> out) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t == null || t.length() == 0) {
                    t = ((TextView) v).getHint();
                }
                if (t != null && t.length() > 0) {
                    out.add(t.toString());
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collect(g.getChildAt(i), out);
                }
            }
        }

        /** Draws the foreground window into a PNG file and returns its size. */
        public String shot(File file) throws Exception {
            View root = top().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file + " " + b.getWidth() + "x" + b.getHeight();
        }
    }
}
