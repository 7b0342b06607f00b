package hk.ec.sz.netinfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.media.MediaRecorder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import hk.ec.sz.netinfo.act.XChatAct;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the picture, voice, video and file tests share: 吴婷 is the app's user, 郑浩 the peer (a plain XMPP
 * client that uploads to the stand-in and sends the app's NChatMsg bodies), the device's files and gallery.
 */
class MediaSteps {
    static final String ME = "wuting@chat.example";
    private static final OkHttpClient HTTP = new OkHttpClient();

    static Peer peer() throws Exception {
        return Peer.login("13800000010", "123456");
    }

    /** Logs in as 吴婷 and opens the chat with 郑浩 from its row, once a text of his arrived. */
    static AppStart.Screens chat(Peer zh) throws Exception {
        AppStart.Screens s = AppStart.Screens.loginAs("13800000009", "123456");
        String hello = "你好" + System.nanoTime() % 100000;
        send(zh, "text", "content", hello);
        s.until(() -> s.texts().contains(hello), 20000).clickText(hello);
        s.until(() -> s.top() instanceof XChatAct && s.texts().contains(hello), 15000);
        // what reached the peer while he was away is old; long-presses count as repeated clicks within 2 s of the tap
        zh.inbox.clear();
        return s.settle(2100);
    }

    /** The peer sends a message of this type with these fields (and a fresh msgid and time); returns the msgid. */
    static String send(Peer p, String msgType, Object... fields) throws Exception {
        JSONObject m = new JSONObject();
        m.put("msgType", msgType);
        m.put("msgid", "M" + System.nanoTime());
        m.put("createTime", String.valueOf(System.currentTimeMillis()));
        m.put("clientType", "ANDROID");
        for (int i = 0; i < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        p.send(ME, m.toJSONString());
        return m.getString("msgid");
    }

    /** Uploads a file to the stand-in as the peer's client does; returns its reply's data (smallPath, sourcePath, sourceMd5). */
    static JSONObject upload(String name, byte[] data) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        try (Response r = HTTP.newCall(new Request.Builder().url(Peer.HTTP + "/ec-upload/upload/uploadFile").post(body).build()).execute()) {
            return JSON.parseObject(r.body().string()).getJSONObject("data");
        }
    }

    static String url(String path) {
        return Peer.HTTP + "/" + path;
    }

    /** The bytes at a URL. */
    static byte[] get(String url) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** A picture in this format (png, jpg). */
    static byte[] image(int w, int h, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(w / 2, h / 2, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A file of the device's external storage. */
    static File file(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** The newest file of a folder (what a recorder of the app just opened). */
    static File newest(File dir) {
        File best = null;
        for (File f : dir.listFiles()) {
            if (best == null || f.lastModified() >= best.lastModified()) best = f;
        }
        return best;
    }

    /** The view with this id in the newest chat row that has one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T last(AppStart.Screens s, int id) {
        RecyclerView list = s.top().findViewById(R.id.chatlistview);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }

    /** The text of the view with this id in the newest chat row that has one ("" while there is none). */
    static String text(AppStart.Screens s, int id) {
        View v = last(s, id);
        return v == null ? "" : String.valueOf(((android.widget.TextView) v).getText());
    }

    /** Long-presses the view and picks the label in the menu that pops up. */
    static void menu(AppStart.Screens s, View v, String label) {
        v.performLongClick();
        s.settle(300);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
            View item = ((ViewGroup) menu).getChildAt(i);
            if (label.equals(String.valueOf(((android.widget.TextView) item).getText()))) {
                item.performClick();
                s.settle(300);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    /** Taps the cell of a grid or list that shows this text. */
    static void item(AppStart.Screens s, int listId, String text) {
        AdapterView<?> list = s.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.valueOf(texts(list.getChildAt(i))).contains(text)) {
                item(s, listId, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the list");
    }

    /** Taps the cell at this position of a grid or list. */
    static void item(AppStart.Screens s, int listId, int position) {
        AdapterView<?> list = s.top().findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        s.settle(300);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) out.add(String.valueOf(((android.widget.TextView) v).getText()));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Puts pictures (and .mp4 videos, 3 s long) into the device's media store, which the gallery picker reads. */
    static void gallery(File... files) {
        MediaStore.files.clear();
        for (File f : files) MediaStore.files.add(f.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    /** The device's media store: its pictures and videos. */
    public static class MediaStore extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String f : files) {
                boolean video = f.endsWith(".mp4");
                if (video == uri.toString().contains("video")) {
                    c.addRow(video ? new Object[]{f, new File(f).lastModified() / 1000, 3000} : new Object[]{f, new File(f).lastModified() / 1000});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the device's microphone or camera records next: MediaRecorder writes these bytes to its output file. */
    static byte[] recording = new byte[0];
    /** The pictures the camera takes: JPEG bytes. */
    static byte[] photo = new byte[0];

    /** The device's recorder: it writes what it records into its output file as it starts. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), recording);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's camera: a picture it takes is a JPEG. */
    @Implements(android.hardware.Camera.class)
    public static class Camera extends ShadowCamera {
        @RealObject
        private android.hardware.Camera real;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            if (jpeg != null) jpeg.onPictureTaken(photo, real);
        }
    }
}
