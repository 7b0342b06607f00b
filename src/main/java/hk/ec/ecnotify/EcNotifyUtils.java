/*
 * Turns an incoming one-to-one or room message into one system notification. Each sendNotify drops
 * messages whose type is not 0, then asks isWanted, which checks the stored switches, the chat now
 * on screen and the chat's no-disturb flag in RxMsg. It then builds a title, a text and an Intent
 * that opens the chat and hands them to notify(). notify() picks or creates a channel matching the
 * sound and vibration switches, posts under one fixed id and raises the shared notifyMsgCount.
 */
package hk.ec.ecnotify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hk.ec.chat.manager.USerMsgManager;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.ec.sz.netinfo.utils.SystemUtils;

import java.util.List;

/**
 * System notifications for incoming messages of a chat that is not on screen. They follow the
 * switches of MsgRemindAct (prefs "messagestatus"): newmessage (notify at all), mediaNotication
 * (call messages), voice (sound), shake (vibration) and preview (show sender and text; otherwise
 * only the count of new messages).
 */
public class EcNotifyUtils {
    /**
     * Messages notified since the app was last in the foreground plus one; every resume sets it
     * back to 1.
     */
    public static int notifyMsgCount = 1;
    /**
     * One id for every notification, so each new message replaces the previous one and setNumber
     * carries the running count.
     */
    private static final int NOTIFY_ID = 1001;
    private static final String PREFS = "messagestatus";

    public static void sendNotify(DbMsgUser dbMsgUser) {
        // Messages of any type other than 0 stop here; a sender not found as a USer is dropped
        // too, since both its name and the USer extra for the chat screen are needed.
        if (dbMsgUser.getType() != 0 || !isWanted(dbMsgUser.getMsgFrom(), dbMsgUser.getMsgType())) return;
        USer uSer = USer.getQueryUser(dbMsgUser.getMsgFrom());
        if (uSer == null) return;
        // A message without a msgType gets empty text rather than a summary from getLastMsg.
        String text = dbMsgUser.getMsgType() == null ? "" : USerMsgManager.getLastMsg(dbMsgUser);
        Intent intent = new Intent(Qapp.application, XChatAct.class);
        intent.putExtra("userinfo", uSer);
        notify(uSer.getUserName(), text, intent);
    }

    public static void sendNotify(DbMsgRoom dbMsgRoom) {
        if (dbMsgRoom.getType() != 0 || !isWanted(dbMsgRoom.getMsgFrom(), dbMsgRoom.getMsgType())) return;
        InfoRoomUser room = InfoRoomUser.getInfoRoomUser(dbMsgRoom.getMsgFrom());
        // Falls back to the room jid as the title when no room info is stored for it.
        String title = room != null ? room.getName() : dbMsgRoom.getMsgFrom();
        String text = USerMsgManager.getLastMsg(dbMsgRoom);
        // When the sender is known the text becomes "name: text"; without a fromUser or a stored
        // user it stays as the bare summary.
        USer sender = dbMsgRoom.getFromUser() == null ? null : USer.getQueryUser(dbMsgRoom.getFromUser());
        if (sender != null) {
            text = sender.getUserName() + ": " + text;
        }
        Intent intent = new Intent(Qapp.application, RoomChatAct.class);
        intent.putExtra(RoomChatAct.class.getSimpleName(), dbMsgRoom.getMsgFrom());
        notify(title, text, intent);
    }

    private static boolean isOn(Context context, String key) {
        return SharedPreferencesUtil.getBooleanSharedPreferences(context, PREFS, key);
    }

    /**
     * Only for a chat not on screen (or with the app in the background), with "newmessage" on
     * ("mediaNotication" too for call messages), and for a chat not set to "no disturb".
     */
    private static boolean isWanted(String chatId, String msgType) {
        Context context = Qapp.application;
        if (!isOn(context, "newmessage")) return false;
        // Call messages need both newmessage and mediaNotication switched on.
        if (("callVideo".equals(msgType) || "callAudio".equals(msgType)) && !isOn(context, "mediaNotication")) return false;
        // The open-chat check applies only in the foreground; with the app in the background, a
        // message for the chat left on screen still notifies.
        if (SystemUtils.isAppOnForeground(context) && isOpen(chatId)) return false;
        List<RxMsg> rxMsgs = SQLiteUtils.qureyData(RxMsg.class, "name", chatId);
        // A null or empty RxMsg result counts as not muted; only the first row's no-disturb flag
        // is read.
        return rxMsgs == null || rxMsgs.size() == 0 || !rxMsgs.get(0).isNoDisturb();
    }

    private static boolean isOpen(String chatId) {
        Activity a = BaseStack.newIntance().currentActivity();
        // && binds tighter than ||, so this is one test per screen type: XChatAct compares its
        // user's name with the chat id, RoomChatAct its room id.
        return a instanceof XChatAct && chatId.equals(((XChatAct) a).toUser().getName())
                || a instanceof RoomChatAct && chatId.equals(((RoomChatAct) a).toRoomId());
    }

    private static void notify(String title, String text, Intent intent) {
        Context context = Qapp.application;
        boolean voice = isOn(context, "voice");
        boolean shake = isOn(context, "shake");
        // Sound and vibration of a channel cannot be changed by the app once created on Android 8
        // and later, so each switch combination gets its own channel: ecmsg11, ecmsg10, ecmsg01 or
        // ecmsg00.
        String channelId = "ecmsg" + (voice ? 1 : 0) + (shake ? 1 : 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "新消息通知", NotificationManager.IMPORTANCE_HIGH);
            if (!voice) channel.setSound(null, null);
            channel.enableVibration(shake);
            manager.createNotificationChannel(channel);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so tapping the notification opens the chat of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // These defaults act on versions without channels; from Android 8 on, the channel's sound
        // and vibration settings apply instead.
        int defaults = (voice ? Notification.DEFAULT_SOUND : 0) | (shake ? Notification.DEFAULT_VIBRATE : 0);
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo_ec_default)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setNumber(notifyMsgCount)
                .setContentIntent(pendingIntent);
        if (isOn(context, "preview")) {
            builder.setContentTitle(title).setContentText(text);
        } else {
            // Without preview only the count shows, for example "你收到了3条新消息" for the third message
            // since the count was reset.
            builder.setContentTitle(appName).setContentText("你收到了" + notifyMsgCount + "条新消息");
        }
        manager.notify(NOTIFY_ID, builder.build());
        // Raised after posting, so the number shown includes this message: the first after a reset
        // shows 1, the next 2.
        notifyMsgCount++;
    }

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isPermissionOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public static void openNotice(Context context) {
        Intent intent;
        // Android 8 and later have a page for the app's notification settings; older versions only
        // get the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
