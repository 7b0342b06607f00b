/*
 * Static helpers that turn incoming chat events into DbMsgRoom or DbMsgUser records, store them
 * through SQLiteUtils and announce them by broadcast. The events are room renames, video-call
 * endings, busy or missed calls, and messages relayed from a PC client. The usual path builds a
 * record, calls SQLiteUtils.addData, then sends MsgFragment.sendBroad for the conversation list
 * and XChatReceiVer or RoomReceiVer for an open chat screen, sometimes followed by a sound check
 * and a notification. The order is not the same everywhere: busyNoAnswer and voiceBusy broadcast
 * before storing. Room data missing locally is fetched through RoomQueryTool, whose callback runs
 * later. Other helpers build call records without storing them, pick an unused file name, and
 * refresh the current user's profile.
 */
package hk.ec.common.chatport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.chat.room.RoomQueryTool;
import hk.ec.dialog.EcDialogUtil;
import hk.ec.ecnotify.EcNotifyUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.video.VideoHelp;
import hk.ec.media.voice.VoiceMsg;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.bean.NChatMsg;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.MsgHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.FileUtils;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.ec.utils.UtilsTime;
import hk.jalvovia.usermanager.UserImp;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

/**
 * Holds no state and has only static members, so callers need no instance.
 */
public class ChatMsgRoomSend
{
    // 广播修改群名称
    public static void modifyRoomName(MsgHold msgHold){
        String text;
        // The event's destJid is compared with the local user's name plus domain. A match gives
        // the "you renamed" text; otherwise the other member's name is looked up through
        // USer.getQueryUser.
        if (msgHold.getDestJid().equals(USerUtils.getUserNameDomain()))
        {// 自己修改
            text="你修改群名为"+"\""+msgHold.getContent().toString()+"\"";
        }else {// 别人修改了
            USer queryUser = USer.getQueryUser(msgHold.getDestJid());
            text=queryUser.getUserName()+"修改群名为"+"\""+msgHold.getContent().toString()+"\"";

        }
        final String finalText = text;
        // With no room jid, nothing is stored or broadcast and the text built above is dropped.
        if(msgHold.getRoomJid()!=null) {
            InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(msgHold.getRoomJid());
            // When the room is not cached locally, only the conversation-list entry is broadcast
            // after the server replies. No DbMsgRoom is written and no RoomReceiVer update is sent
            // on this path.
            if (infoRoomUser == null) {
                // 本地没有该群信息，从服务器查询
                new RoomQueryTool().querySingleRoom(msgHold.getRoomJid(), new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {

                        HttpBean httpBean = null;
                        try {
                            // If reading the body throws an IOException, the callback returns
                            // without broadcasting.
                            httpBean = JSONObject.parseObject(response.body().string(), HttpBean.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (httpBean.isSuccess()) {
                            Object o = httpBean.getData();
                            // Here the room name comes from the server payload, while the cached
                            // branch uses the message content as the new name.
                            InfoRoomUser infoRoomUser1 = JSONObject.parseObject(o.toString(), InfoRoomUser.class);
                            MsgFragmentHold msgFragmentHold=new MsgFragmentHold();
                            msgFragmentHold.setName(msgHold.getRoomJid());
                            msgFragmentHold.setRoomName(infoRoomUser1.getName());
                            // Both branches send hold type 24 with the same tag text, so the list
                            // entry reads the same either way.
                            msgFragmentHold.setType(24);
                            msgFragmentHold.setTime(msgHold.getCreateTime().toString());
                            msgFragmentHold.setTag(finalText);
                            MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
            }else {
                // On the cached path, the local room record is renamed first. A notice is then
                // stored whose msg is the display text and whose url carries the new name (see
                // sendRoomDb). Finally the room screen is told with action room.modify.name, and
                // the list is told as well.
                infoRoomUser.setName(msgHold.getContent().toString());
                InfoRoomUser.upItem(infoRoomUser);
                DbMsgRoom dbMsgRoom = sendRoomDb(msgHold.getRoomJid(), text, msgHold.getContent().toString());
                SQLiteUtils.addData(dbMsgRoom);
                RoomReceiVer.sendXchatReceiver(dbMsgRoom, "room.modify.name");
                MsgFragmentHold msgFragmentHold=new MsgFragmentHold();
                msgFragmentHold.setName(msgHold.getRoomJid());
                msgFragmentHold.setRoomName(msgHold.getContent().toString());
                msgFragmentHold.setType(24);
                msgFragmentHold.setTime(msgHold.getCreateTime().toString());
                msgFragmentHold.setTag(finalText);
                MsgFragment.sendBroad("msgfragment.conserver.hold",msgFragmentHold);
            }
        }
    }
    // 视频会议结束广播发过来的数据
    public static void videoEnd(MsgHold msgHold){
        String text="视频通话已结束";
        DbMsgRoom msgUser=new DbMsgRoom();
        // createTime must be a decimal number string; otherwise Long.valueOf throws before
        // anything is stored.
        Long aLong = Long.valueOf(msgHold.getCreateTime().toString());
        msgUser.setTime(aLong);
        msgUser.setMsgType("callVideo");
        // The content set here is overwritten by the fixed end-of-call text two lines below, so
        // only that text is stored.
        msgUser.setMsg(msgHold.getContent().toString());
        msgUser.setMsgFrom(msgHold.getRoomJid());
        msgUser.setMsg(text);
        msgUser.setType(0);
        SQLiteUtils.addData(msgUser);
        RxMsg.isPlaySound(msgUser.getMsgFrom());
        InfoRoomUser roomChatInfo = Qapp.qapp.queryRoom(msgUser.getMsgFrom());
        // If Qapp knows the room, the list and the room screen are updated directly. Otherwise
        // querySingleRoom is given the record and a null handler.
        if (roomChatInfo!=null) {
            MsgFragment.sendBroad("msgfragment.conserver.room", msgUser);
            RoomReceiVer.sendXchatReceiver(msgUser, "room.updata.msgchat");
        }else {
            RoomQueryTool roomQueryTool=new RoomQueryTool();
            roomQueryTool.querySingleRoom(msgUser,null);
        }
        // Runs after storing in either branch, and is followed by a notification for the same
        // record.
        BaseStack.newIntance().isRemoveCallRoomVideo(msgUser.getMsgFrom());// 判断是否结束当前视频会议界面
        // 通知栏
        EcNotifyUtils.sendNotify(msgUser);
    }

    /**
     * Returns a random UUID in upper case, such as 3F2504E0-4F89-11D3-9A0C-0305E82C3301. The
     * empty-string prefix only forces String concatenation.
     */
    public static String getMsgid()
	{
		return "" + UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * Uses the current system time and a null fromUser.
	 */
	public static DbMsgRoom sendCallMsg(String jid, String msg)
	{
		return sendCallMsg(jid, msg, UtilsTime.getSystemTime(), null);
	}
    /**
     * Same as above, but the caller supplies the sender.
     */
    public static DbMsgRoom sendCallMsg(String jid, String msg,String fromuser)
    {
        return sendCallMsg(jid, msg, UtilsTime.getSystemTime(), fromuser);
    }

	/**
	 * Only builds a callAudio record with a fresh msgid and type 0; storing or sending it is left
	 * to the caller.
	 */
	public static DbMsgRoom sendCallMsg(String jid, String msg, long time, String fromUser)
	{
		DbMsgRoom msgUser = new DbMsgRoom();
		 msgUser.setFromUser(fromUser);
		msgUser.setMsgFrom(jid);
		msgUser.setMsgid(getMsgid());
		msgUser.setTime(time);
		msgUser.setType(0);
		msgUser.setMsgType("callAudio");
		msgUser.setMsg(msg);
		return msgUser;
	}
	
	/**
	 * Builds a room notice stamped with the local user as sender. The third argument goes into
	 * url, not msg, and msgType is callAudio as in sendCallMsg.
	 */
	public static DbMsgRoom sendRoomDb(String jid, String msg,String roomname)
	{
		DbMsgRoom msgUser = new DbMsgRoom();
		msgUser.setFromUser(USerUtils.getUserNameDomain());
		msgUser.setMsgFrom(jid);
		msgUser.setMsgid(getMsgid());
		msgUser.setTime(UtilsTime.getSystemTime());
		msgUser.setUrl(roomname);
		msgUser.setType(0);
		msgUser.setMsgType("callAudio");
		msgUser.setMsg(msg);
		return msgUser;
	}

	/**
	 * Always sends the callVideo record over XConnServer with the caller's msg. Only when isSend
	 * is true is msg then replaced by the local "you started a video call" text and the record
	 * stored and broadcast. As a result, the stored text differs from the text handed to
	 * sendRoomMsg.
	 */
	public static void sendCallVideo(String destjid, String msg,boolean isSend)
	{
		DbMsgRoom msgUser = new DbMsgRoom();
		msgUser.setMsgFrom(destjid);
		msgUser.setFromUser(USerUtils.getUserNameDomain());
		msgUser.setType(0);
		msgUser.setMsgid(getMsgid());
		msgUser.setMsgType("callVideo");
		msgUser.setMsg(msg);
		msgUser.setTime(UtilsTime.getSystemTime());
		XConnServer.getXConnServer().sendRoomMsg(msgUser);
		if(isSend) {
            msgUser.setMsg("你发起视频通话");
            SQLiteUtils.addData(msgUser);
            MsgFragment.sendBroad("msgfragment.conserver.room", msgUser);
            RoomReceiVer.sendXchatReceiver(msgUser, "room.updata.msgchat");
        }
	}
	
	public static void busyNoAnswer(MsgHold msgHold)
	{
		// Records a busy, unanswered call from optJid in a one-to-one chat, without setting a
		// msgid.
		DbMsgUser msgUser=new DbMsgUser();
		msgUser.setMsgFrom(msgHold.getOptJid().toString());
		msgUser.setMsgType("callAudio");//语音通话
		msgUser.setType(0);
		msgUser.setTime(UtilsTime.getSystemTime());
		msgUser.setMsg("忙线未接听");
        msgUser.setLocalVideo("忙线未接听");

        // The list broadcast and the chat-screen update go out before SQLiteUtils.addData stores
        // the record.
        MsgFragment.sendBroad("msgfragment.conserver.chat", msgUser);
		RxMsg.isPlaySound(msgUser.getMsgFrom());
		// 发送给其他界面更新数据
		XChatReceiVer.sendXchatReceiver(msgUser, "xchat.updata.msgchat");
		SQLiteUtils.addData(msgUser);
	}
	
	
	/**
	 * 接受到对方PC端发送过来的消息（文本、图片、语音、视频、文件、通话、撤回）
	 * */
	public static void getChatMsgPC(MsgHold msgHold)
	{
		DbMsgUser msgUser = new DbMsgUser();
		NChatMsg webData;
		// Any exception while parsing, including one from a null content, drops the message
		// silently.
		try
		{
			webData = JSON.parseObject(msgHold.getContent().toString(), NChatMsg.class);
			msgUser.setMsgid(webData.getMsgid());
		} catch (Exception e)
		{
			return;
		}

		String tu = msgHold.getDestJid();
		// Strips the resource after the last slash, so user@host/pc becomes user@host and the
		// stored sender is the bare jid.
		if(tu.contains("/"))
		{
			int i=tu.lastIndexOf('/');
			tu = tu.substring(0, i);
		}
		msgUser.setMsgFrom(tu);
		msgUser.setType(1);
		msgUser.setSendStatus(1);
		msgUser.setTime(Long.valueOf(webData.getCreateTime()));
		Nlog.show("来自pc消息:" + msgUser);
		Nlog.show("来自pc消息:" + webData);
		// A missing msgType drops the message. An unknown msgType matches no case and is stored
		// with only sender, id, time and status set.
		if(webData.getMsgType()==null)
			return;
		String msgType = webData.getMsgType();
		switch (msgType) {
			case "audio":
				msgUser.setMsgType("audio");
				msgUser.setUrl(webData.getSourceUrl());
				msgUser.setSourceUrl(webData.getSourceUrl());
				msgUser.setSourceUrlMd5(webData.getSourceUrlMd5());
				msgUser.setVoicetime(webData.getVoicetime());
				break;
			case "video":
				msgUser.setMsgType("video");
				msgUser.setUrl(webData.getUrl());
				msgUser.setSourceUrlMd5(webData.getSourceUrlMd5());
				msgUser.setSourceUrl(webData.getSourceUrl());
				msgUser.setVoicetime(webData.getVoicetime());
				break;
			case "text":
				msgUser.setMsgType("text");
				msgUser.setMsg(webData.getContent());
				break;
			case "file":
				// getFileType picks the stored msgType from the content name. A video file gets
				// voicetime -1 instead of its size and no msg. Any other file gets a unique name
				// from findFileName with type 1 and counter 1.
				msgUser.setMsgType(FileUtils.getFileType(webData.getContent()));
				msgUser.setUrl(webData.getUrl());
				msgUser.setVoicetime(webData.getSize());
				msgUser.setSourceUrl(webData.getSourceUrl());
				msgUser.setSourceUrlMd5(webData.getSourceUrlMd5());
				if(FileUtils.getFileType(webData.getContent()).equals("video"))
				{
					msgUser.setVoicetime(-1);
				}
				else
				{
					String fname = findFileName(msgUser.getMsgFrom(), webData.getContent(), 1, 1);
					msgUser.setMsg(fname);
				}
				msgUser.setMsgType(FileUtils.getFileType(webData.getContent()));
				break;
			case "image":
				msgUser.setMsgType("image");
				// For a source url ending in .gif, the display url is the source url itself;
				// otherwise the separate url field is used.
				if(webData.getSourceUrl().endsWith(".gif"))
				{
					msgUser.setUrl(webData.getSourceUrl());
				}
				else
				{
					msgUser.setUrl(webData.getUrl());
				}
				msgUser.setSourceUrl(webData.getSourceUrl());
				msgUser.setSourceUrlMd5(webData.getSourceUrlMd5());
				break;
			case "recall":
				// A recall updates the existing row by msgid and returns before the normal store,
				// sound and notification steps.
				msgUser.setMsgType("recall");
				recallmsg(msgUser);
				MsgFragment.sendBroad("msgfragment.conserver.chat", msgUser);
				return;

			case "callVideo":
				msgUser.setMsgType("callVideo");
				// If VideoHelp.getPcCall returns null, the message is dropped; otherwise its
				// result becomes both msg and localVideo.
				String msgContent = VideoHelp.getPcCall(msgUser, webData.getContent(), msgUser.getTime(),null);
				if (msgContent == null)
					return;
				msgUser.setMsg(msgContent);
				msgUser.setLocalVideo(msgContent);
				break;
			case "callAudio":
				Nlog.show("来自pc"+webData);
				msgUser.setMsgType("callAudio");
				msgUser.setMsg(webData.getContent());
				// For audio calls, msg keeps the raw content and only localVideo takes the
				// converted text; a null result drops the message.
				String msgContent1 = VoiceMsg.getPcCallDbMsg(msgUser);
				if (msgContent1 == null)
					return;
				msgUser.setLocalVideo(msgContent1);
				Nlog.show("来自pc"+msgContent1);
				Nlog.show("来自pc"+msgUser);
				break;
		}


		// Shared tail for every case that breaks out of the switch: store, update the list, check
		// sound, update an open chat screen, then notify.
		SQLiteUtils.addData(msgUser);
		MsgFragment.sendBroad("msgfragment.conserver.chat", msgUser);
		RxMsg.isPlaySound(msgUser.getMsgFrom());
		// 发送给其他界面更新数据
		XChatReceiVer.sendXchatReceiver(msgUser, "xchat.updata.msgchat");
		// 通知栏
		EcNotifyUtils.sendNotify(msgUser);
	}
	
	
	public static void recallmsg(DbMsgUser xMsg)
	{
		 // Updates the stored row matched by msgid with this record, then sends
		 // xchat.deldata.recall to the chat screen.
		 SQLiteUtils.updateItem(xMsg, "msgid", xMsg.getMsgid());
		 XChatReceiVer.sendXchatReceiver(xMsg, "xchat.deldata.recall");
	}

	public static void reCallRoommsg(DbMsgRoom xMsg)
	{
		// Room counterpart of recallmsg, matched the same way and announced with
		// room.deldata.recall.
		SQLiteUtils.updateItem(xMsg, "msgid", xMsg.getMsgid());
		RoomReceiVer.sendXchatReceiver(xMsg, "room.deldata.recall");
	}

	/** 文件命名规则如下： 文件名(1).后缀 文件名(2).后缀 */
	public static String findFileName(String friendname, String filename,int type,int filo)
	{
		// Looks up stored file messages from friendname whose msg equals filename: DbMsgUser when
		// type is 1, DbMsgRoom otherwise. It recurses with a changed name until no match remains,
		// and each attempt costs one query.
		String old = filename;
		if (type==1) {
			List<DbMsgUser> qureyData = SQLiteUtils.qureyData(DbMsgUser.class, "msg", filename, "msgType", "file", "msgFrom", friendname);
			if (qureyData == null || qureyData.size() == 0) {
				return old;
			} else {
				// filename已存在，筛选出(1)，筛选(1)形式
				String before = "(" + (filo) + ")";
				if (filename.contains(before)) {
					filo++;
					String after = "(" + (filo) + ")";
					filename = filename.replace(before, after);
					return findFileName(friendname, filename,type, filo);
				}

				// The counter goes before the last dot only, so x.tar.gz becomes x.tar(1).gz.
				if (filename.contains(".")) {// 含有.后缀，在后缀前插入序号
					int x = filename.lastIndexOf(".");
					filename = filename.substring(0, x) + before + filename.substring(x);
					return findFileName(friendname, filename,type, filo);
				}

				// Without a dot the counter is appended, so readme becomes readme(1).
				filename = filename + before;
				return findFileName(friendname, filename,type, filo);
			}

		}else {//群消息筛选
			// The room branch repeats the same renaming steps against DbMsgRoom rows.
			List<DbMsgRoom> qureyData = SQLiteUtils.qureyData(DbMsgRoom.class, "msg", filename, "msgType", "file", "msgFrom", friendname);
			if (qureyData == null || qureyData.size() == 0) {
				return old;
			} else {
				String before = "(" + (filo) + ")";
				if (filename.contains(before)) {
					filo++;
					String after = "(" + (filo) + ")";
					filename = filename.replace(before, after);
					return findFileName(friendname, filename, type, filo);
				}

				if (filename.contains(".")) {// 含有.后缀，在后缀前插入序号
					int x = filename.lastIndexOf(".");
					filename = filename.substring(0, x) + before + filename.substring(x);
					return findFileName(friendname, filename,type, filo);
				}

				filename = filename + before;
				try {
					return findFileName(friendname, filename, type, filo);
				}finally {

				}
			}
		}

	}
	
	public static void pcOut(boolean isShow)
	{
		MsgFragmentHold msgFragmentHold = new MsgFragmentHold();
		// Broadcasts hold type 67 with status 8 when isShow is true and 0 otherwise; nothing is
		// stored.
		msgFragmentHold.setType(67);
		if(isShow)
			msgFragmentHold.setStatus(8);
		else
			msgFragmentHold.setStatus(0);
		
		MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);
	}
	
	public static void voiceBusy(String sendjid)
	{
		// Notes in a one-to-one chat that the other party is busy, with type 1 and a fresh msgid.
		// The list broadcast comes before storing, and no sound check or notification follows.
		DbMsgUser msgUser=new DbMsgUser();
		msgUser.setMsgFrom(sendjid);
		msgUser.setMsgType("callAudio");//语音通话
		msgUser.setType(1);
        msgUser.setLocalVideo("对方忙线中");
		msgUser.setMsg("对方忙线中");
		msgUser.setMsgid(getMsgid());
		msgUser.setTime(UtilsTime.getSystemTime());
		msgUser.setSendStatus(1);
		MsgFragment.sendBroad("msgfragment.conserver.chat", msgUser);
		SQLiteUtils.addData(msgUser);
		XChatReceiVer.sendXchatReceiver(msgUser, "xchat.updata.msgchat");// 发送给其他界面更新数据

	}

	public static void voiceRoomBusy(String sendjid)
	{
		// Stores first, then hands RoomReceiVer the xchat.updata.msgchat action rather than the
		// room.updata.msgchat used elsewhere here. No list broadcast is sent.
		DbMsgRoom msgUser=new DbMsgRoom();
		msgUser.setMsgFrom(sendjid);
		msgUser.setMsgType("callAudio");//语音通话
		msgUser.setType(1);
		msgUser.setLocalVideo("忙线未接听");
		msgUser.setMsg("忙线未接听");
		msgUser.setMsgid(getMsgid());
		msgUser.setTime(UtilsTime.getSystemTime());
		msgUser.setSendStatus(1);
		SQLiteUtils.addData(msgUser);
		RoomReceiVer.sendXchatReceiver(msgUser,"xchat.updata.msgchat");// 发送给其他界面更新数据

	}

	public static void pcOutOk()
	{
		// Calls T.show with the exit-succeeded text, then pops an activity from BaseStack.
		T.show("退出成功");
		BaseStack.newIntance().popActivity();
	}
	public static void upUserInfo() {
		// 获取当前用户信息并保存到本地
		String userNameDomain = USerUtils.getUserNameDomain();

		// Fetches the logged-in user's profile asynchronously. On success it updates the USer
		// store, copies name, username, phone, sipno and the muc fields into the userinfo
		// preferences, sets the icon and refreshes the header image.
		new UserImp().getUSerMessage(userNameDomain, new IResponseHandler() {

			@Override
			public void onSuccess(Response response) {
				try {
					String result = response.body().string();
					HttpBean httpBean = JSON.parseObject(result, HttpBean.class);
					// An unsuccessful reply or a null USer leaves local data unchanged. Any
					// exception in this block is only printed, and failures and progress callbacks
					// do nothing.
					if (!httpBean.isSuccess())
						return;
					org.json.JSONObject jsonObject = new org.json.JSONObject(httpBean.getData().toString());
					USer uJsonToUSer = USer.jsonToUSer(jsonObject);
					if (uJsonToUSer != null) {
						USer.updataUser(uJsonToUSer);

						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "name", uJsonToUSer.getName());
						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "username", uJsonToUSer.getUserName());
						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "phone", uJsonToUSer.getMobile());
						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "sipno", uJsonToUSer.getSipNo());
						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "mucvideono", uJsonToUSer.getMucNo());
						SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "mucvideopass", uJsonToUSer.getMucPass());
                        USerUtils.setUserIcon(uJsonToUSer.getUserIcon());
                        BaseStack.newIntance().setHeadImg();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {

			}

			@Override
			public void onProgress(long currentBytes, long totalBytes) {

			}

		});
	}

	public static void accountRace(String msg) {
		// Only shows msg in a dialog through EcDialogUtil.
		EcDialogUtil.showDialog(msg);
	}

}
