/*
 * Builds Intents for the app's screens and starts them, packing each payload under a key the
 * target reads, often the target's class name or simple name. Most methods route through openAct,
 * which retries with FLAG_ACTIVITY_NEW_TASK when a plain start throws, so they accept a
 * non-Activity context. The chat openers first ask BaseStack to drop a tracked XChatAct, and
 * chooseUser and friendInfo return results to the caller's onActivityResult.
 */
package hk.ec.sz.netinfo.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import hk.ec.sz.netinfo.act.ChooseUSer;
import hk.ec.sz.netinfo.act.FindChatContent;
import hk.ec.sz.netinfo.act.FriendInfoAct;
import hk.ec.sz.netinfo.act.ImagePhotoAct;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.BaseStack;

public class ActJump {


    public static void jumpXchat(Context context, USer user) {
        jumpXchat(context, user, null);
    }
    public static void jumpChatContent(Context context, USer user) {

        Intent intent = new Intent(context, FindChatContent.class);
        // The key here is the full class name, while jumpXchat and nextAct use the simple name;
        // the receiving screen must read the matching key.
        intent.putExtra(FindChatContent.class.getName(), user);
        openAct(context, intent);
    }
    public static void jumpXchat(Context context, USer user, String msgid) {
        BaseStack.newIntance().removeActivity(XChatAct.class);
        Intent intent = new Intent(context, XChatAct.class);
        intent.putExtra("userinfo", user);
        if (msgid != null) {
            intent.putExtra(XChatAct.class.getSimpleName(), msgid);
        }
        openAct(context, intent);
    }
    public static void jumpXchatDraft(Context context,USer user,String draft) {
        BaseStack.newIntance().removeActivity(XChatAct.class);
        Intent intent=new Intent(context,XChatAct.class);
        intent.putExtra("userinfo",user);
        if(draft!=null){
            intent.putExtra("draft",draft);
        }
        openAct(context,intent);
    }

    public static void chooseUser(Activity activity, Parcelable[] parcelable) {
        Intent intent = new Intent(activity, ChooseUSer.class);
        // Only the first element decides the branch, so the array must be non-empty, and its
        // runtime type must be DbMsgUser[] or DbMsgRoom[] for the cast; any other type opens
        // ChooseUSer with no payload.
        if (parcelable[0] instanceof DbMsgUser) {
            DbMsgUser[] dbMsgUser = (DbMsgUser[]) parcelable;
            intent.putExtra(ChooseUSer.class.getName(), dbMsgUser);
            intent.putExtra("size", dbMsgUser.length);

        } else if (parcelable[0] instanceof DbMsgRoom) {
            DbMsgRoom[] dbMsgUser = (DbMsgRoom[]) parcelable;
            intent.putExtra(ChooseUSer.class.getName(), dbMsgUser);
            intent.putExtra("size", dbMsgUser.length);
        }
        // Started directly on the activity, without openAct's retry; the caller matches request
        // code 666 in onActivityResult.
        activity.startActivityForResult(intent, 666);
    }

    public static void friendInfo(Activity activity, USer user) {
        Intent intent = new Intent(activity, FriendInfoAct.class);
        intent.putExtra(FriendInfoAct.class.getName(), user);
        activity.startActivityForResult(intent, 532);
    }

    public static void imagePhotoAct(Context activity, Object chatBase) {

        Intent intent = new Intent(activity, ImagePhotoAct.class);
        // Any other type, or null, opens the viewer with no extra.
        if (chatBase instanceof DbMsgRoom) {
            DbMsgRoom dbMsgUser = (DbMsgRoom) chatBase;
            intent.putExtra(ImagePhotoAct.class.getName(), dbMsgUser);
        } else if (chatBase instanceof DbMsgUser) {
            DbMsgUser dbMsgUser = (DbMsgUser) chatBase;
            intent.putExtra(ImagePhotoAct.class.getName(), dbMsgUser);
        }
        openAct(activity, intent);
    }

    public static void nextAct(Context activity, Class targetAct) {
        // The null literal resolves to the Object overload, since int cannot take null, so no
        // extra is set.
        nextAct(activity, targetAct,null);
    }
    public static void nextAct(Context activity, Class targetAct, Object obj) {
        Intent intent = new Intent(activity, targetAct);
        if (obj != null) {
            // Strings and Parcelables go under the target's simple name; other non-null objects
            // are dropped. For example nextAct(ctx, FooAct.class, "42") puts "42" under the key
            // "FooAct".
            if (obj instanceof String) {
                String uid = (String) obj;
                intent.putExtra(targetAct.getSimpleName(), uid);
            } else if (obj instanceof Parcelable) {
                Parcelable parcelable = (Parcelable) obj;
                intent.putExtra(targetAct.getSimpleName(), parcelable);
            }
        }
        openAct(activity, intent);
    }

    public static void nextAct(Context activity, Class targetAct, int pos) {
        Intent intent = new Intent(activity, targetAct);
        intent.putExtra(targetAct.getSimpleName(), pos);
        openAct(activity, intent);
    }

    private static void openAct(Context activity, Intent intent) {
        // Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws; the catch
        // adds that flag and retries once, and a second failure propagates.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void jumpHistoryRoom(String roomid, String msgId) {
        // Starts from BaseStack's current activity directly, not through openAct; the room id goes
        // under RoomChatAct's simple name and the message id under "msgId".
        Intent intent = new Intent(BaseStack.newIntance().currentActivity(), RoomChatAct.class);
        intent.putExtra(RoomChatAct.class.getSimpleName(), roomid);
        intent.putExtra("msgId", msgId);
        BaseStack.newIntance().currentActivity().startActivity(intent);
    }

    public static void jumpHistoryUSer(String id, String msgId) {
        // Reuses jumpXchat so the same XChatAct removal and message-id extra apply.
        USer queryUser = USer.getQueryUser(id);
        jumpXchat(BaseStack.newIntance().currentActivity(), queryUser,msgId);
    }
}
