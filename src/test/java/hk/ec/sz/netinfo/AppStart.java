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
import org.robolectric.util.ReflectionHelpers;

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

        /** The app's voice service once the app has bound it. */
        public static hk.ec.media.voice.LinphoneService voice;

        /** Starts the app from its launcher intent and runs the splash delay through. */
        public static Screens launch() {
            Application app = RuntimeEnvironment.getApplication();
            closeDatabase();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CALL_PHONE);
            // Robolectric binds no service by itself: the app's bound service is created when first bound (after
            // login, so it registers the user's SIP number), as Android would.
            voice = null;
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, hk.ec.media.voice.LinphoneService.class), new android.os.Binder() {
                        @Override
                        public android.os.IInterface queryLocalInterface(String descriptor) {
                            if (voice == null) {
                                voice = Robolectric.setupService(hk.ec.media.voice.LinphoneService.class);
                            }
                            return voice.onBind(null).queryLocalInterface(descriptor);
                        }
                    });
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

        /** Settles until the condition holds; a condition that throws does not hold yet. Fails after ms. */
        public Screens until(java.util.function.BooleanSupplier condition, long ms) {
            long end = System.currentTimeMillis() + ms;
            RuntimeException last = null;
            while (true) {
                try {
                    if (condition.getAsBoolean()) {
                        return this;
                    }
                } catch (RuntimeException e) {
                    last = e;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out on " + top().getClass().getSimpleName() + " showing " + texts(), last);
                }
                settle(100);
            }
        }

        /** Settles until the app's one-at-a-time worker has run what the screens gave it so far (their loads) and the main thread what that handed to it. */
        public Screens loaded() {
            boolean[] done = {false};
            hk.ec.sz.netinfo.utils.ThreadManager.getInstance().createSinglePool()
                    .execute(() -> new android.os.Handler(Looper.getMainLooper()).post(() -> done[0] = true));
            return until(() -> done[0], 15000);
        }

        /** Settles until the session start's loading (contacts and organisations) is done: its dialog has closed. */
        public Screens sessionLoaded() {
            return until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 20000);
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
                // a screen of its own task (launchMode singleInstance) that is open comes back to the front
                for (int i = 0; i < stack.size() && ownTask(c); i++) {
                    if (stack.get(i).get().getClass() == c) {
                        requestCodes.add(requestCodes.remove(i));
                        stack.add(stack.remove(i));
                        stack.get(stack.size() - 1).newIntent(intent).restart().resume();
                        return;
                    }
                }
                stack.add(Robolectric.buildActivity(c, intent).setup());
                requestCodes.add(requestCode);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static boolean ownTask(Class<?> c) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                return app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, c.getName()), 0).launchMode
                        == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Services the app started, running until it stops them (ActivityManager lists them as running). */
        private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.LinkedHashMap<>();

        private boolean followServices() throws ClassNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            boolean changed = false;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
                String name = i.getComponent().getClassName();
                if (name.equals(hk.ec.media.voice.LinphoneService.class.getName())) {
                    continue; // Robolectric lists a bind as a start: the bound voice service is made above
                }
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create());
                }
                services.get(name).withIntent(i).startCommand(0, 1);
            }
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) {
                org.robolectric.android.controller.ServiceController<?> s = services.remove(i.getComponent().getClassName());
                if (s != null) {
                    s.destroy();
                }
            }
            if (!changed) {
                return false;
            }
            List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = new android.content.ComponentName(app, name);
                running.add(info);
            }
            shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
            return true;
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

        /** Intents the app started for other apps (the dialer, the settings), in order. */
        public final List<Intent> outside = new ArrayList<>();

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
                } else if (next != null) {
                    outside.add(next);
                    changed = true;
                }
                Activity t = stack.size() > 1 ? top() : null;
                if (t != null && shadowOf(t).isTaskMovedToBack() && ownTask(t.getClass())) {
                    // its own task goes behind the app's
                    ReflectionHelpers.setField(shadowOf(t), "isTaskMovedToBack", false);
                    requestCodes.add(0, requestCodes.remove(stack.size() - 1));
                    stack.add(0, stack.remove(stack.size() - 1).pause().stop());
                    stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
                try {
                    changed |= followServices();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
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

        /**
         * Ends the app as Android ends its process: every screen and service destroyed, the XMPP session and the app's
         * own screen stack gone (its statics outlive a test in this JVM); stored preferences and tables stay. When it
         * returns nothing of the ended app is left to reach the main thread or the database.
         */
        public void end() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().isDestroyed()) {
                    stack.get(i).close();
                }
            }
            stack.clear();
            requestCodes.clear();
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // started by the ended app: gone with it
            }
            for (org.robolectric.android.controller.ServiceController<?> service : services.values()) {
                service.destroy();
            }
            services.clear();
            if (voice != null) {
                voice.onDestroy(); // the SIP phone goes off the network with the process
                voice = null;
            }
            // then the session, so that no notice starts new work while the rest ends
            hk.ec.sz.netinfo.cnlient.XConnection.getInstance().closeConnection();
            finishWork();
            dropDelayed();
            // work that ended in between may have made a new (unconnected) instance
            hk.ec.sz.netinfo.cnlient.XConnection.getInstance().closeConnection();
            hk.ec.sz.netinfo.utils.BaseStack.baseStack = null;
            hk.ec.media.voice.LinphoneManager.linphoneManager = null;
            closeDatabase();
        }

        /**
         * Lets what the app still has in flight end before its database goes (the next start must not get its
         * callbacks): its HTTP calls, pooled tasks, message sends, XMPP listeners and own threads, and what they hand
         * to the main thread. Done when two looks in a row find no thread but this one in the app's code, nothing
         * queued and the main thread idle (work posts before it ends, so a post is seen). After 10 s the HTTP calls
         * are cancelled; work that still runs after that fails the test that ended the app, not the next one.
         */
        private static void finishWork() {
            okhttp3.Dispatcher http = hk.ec.net.okhttp.MyOkHttp.getInstance().getOkHttpClient().dispatcher();
            long end = System.currentTimeMillis() + 10000;
            for (int quiet = 0; quiet < 2; ) {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> busy = working(end);
                boolean calls = http.runningCallsCount() + http.queuedCallsCount() > 0;
                if (calls) {
                    busy.add("HTTP calls");
                }
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    busy.add("main thread");
                }
                quiet = busy.isEmpty() ? quiet + 1 : 0;
                if (!busy.isEmpty() && System.currentTimeMillis() > end) {
                    if (!calls) {
                        throw new IllegalStateException("the ended app is still at work: " + busy);
                    }
                    http.cancelAll();
                    end += 2000; // the cancelled calls fail at once and hand that on
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /**
         * What runs work of the ended app: once the one-at-a-time pools (the app's worker and its message sender) have
         * run what they hold, Smack's listener threads and the app's long pool that have a task, and the threads
         * but this one that are in the app's code. The heartbeat is left out: the closed session ends its loop at its
         * next wake-up, and it touches nothing else.
         */
        private static List<String> working(long until) {
            List<String> busy = new ArrayList<>();
            try {
                hk.ec.sz.netinfo.utils.ThreadManager pools = hk.ec.sz.netinfo.utils.ThreadManager.getInstance();
                Object sender = ReflectionHelpers.getStaticField(hk.ec.sz.netinfo.server.XConnServer.class, "xConnServer");
                for (Object single : new Object[]{pools.createSinglePool(), sender == null ? null : ReflectionHelpers.getField(sender, "sendPool")}) {
                    if (single != null) {
                        ((java.util.concurrent.ExecutorService) single).submit(() -> { })
                                .get(Math.max(1, until - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
                    }
                }
                for (Object pool : new Object[]{pools.createLongPool(), ReflectionHelpers.getStaticField(org.jivesoftware.smack.AbstractXMPPConnection.class, "CACHED_EXECUTOR_SERVICE")}) {
                    if (((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0) {
                        busy.add(pool.toString());
                    }
                }
            } catch (java.util.concurrent.TimeoutException e) {
                busy.add("a one-at-a-time pool");
            } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                throw new IllegalStateException(e);
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() == Thread.currentThread()
                        || t.getKey().getClass().getEnclosingClass() == hk.ec.sz.netinfo.cnlient.XConnection.class) {
                    continue;
                }
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().startsWith("hk.")) {
                        busy.add(t.getKey().getName() + " at " + frame);
                        break;
                    }
                }
            }
            return busy;
        }

        /** Drops what the ended app posted to the main thread to run later (its delayed runs): the process is gone. */
        private static void dropDelayed() {
            android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
            List<android.os.Message> later = new ArrayList<>();
            synchronized (queue) {
                for (android.os.Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getTarget() != null && (m.getTarget().getClass().getName().startsWith("hk.")
                            || m.getCallback() != null && m.getCallback().getClass().getName().startsWith("hk."))) {
                        later.add(m);
                    }
                }
            }
            for (android.os.Message m : later) {
                if (m.getCallback() != null) {
                    m.getTarget().removeCallbacks(m.getCallback());
                } else {
                    m.getTarget().removeMessages(m.what);
                }
            }
        }

        /** Drops the app's open database: a worker still running for an ended app may have reopened it. */
        private static void closeDatabase() {
            hk.ec.sz.netinfo.sqlite.SQLiteHelper db = ReflectionHelpers.getStaticField(hk.ec.sz.netinfo.sqlite.SQLiteHelper.class, "sqLiteHelper");
            if (db != null) {
                db.close();
            }
            ReflectionHelpers.setStaticField(hk.ec.sz.netinfo.sqlite.SQLiteHelper.class, "sqLiteHelper", null);
            // the file provider's roots (the next test has other storage folders)
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        }

        /** Ends the app and starts it again from its launcher: a later start. */
        public Screens relaunch() {
            end();
            return launch();
        }

        public boolean finishedAll() {
            return stack.isEmpty();
        }

        /** Clicks a view of the popup window shown last. */
        public Screens popup(int id) {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            return settle(300);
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

        /** Taps the first shown text (not a typed one) equal to text: the nearest clickable view holding it, or its list row. */
        public Screens clickText(String text) {
            View v = find(top().getWindow().getDecorView(), text);
            if (v == null) {
                throw new IllegalStateException("no text " + text + " on " + top() + ": " + texts());
            }
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    list.performItemClick(v, list.getPositionForView(v), 0);
                    return settle(300);
                }
                v = (View) v.getParent();
            }
            v.performClick();
            return settle(300);
        }

        private static View find(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (v instanceof TextView && !(v instanceof EditText) && text.equals(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
            return null;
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
