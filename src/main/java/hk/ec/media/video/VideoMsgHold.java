/*
 * Sends and interprets group video conference messages for a chat room. sendInvation serializes a
 * VideoMsgBean to JSON and sends it through ChatMsgRoomSend. getVideoRoomMsg parses that JSON, may
 * start a room call through CallUtils when this account is among the invitees, and closes
 * CallRoomVideoActivity when a 3005, or a 3003 or 3004 issued by this account, targets the room
 * currently open. It returns the display text or null.
 */
package hk.ec.media.video;

import com.alibaba.fastjson.JSON;

import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

public class VideoMsgHold {
	// 发起视频会议
	public static String MSG_3001 = "3001";
	// 视频加上新的成员
	public static String MSG_3002 = "3002";
	// 取消参加
	public static String MSG_3003 = "3003";
	// 拒绝参加
	public static String MSG_3004 = "3004";
	// 会议结束
	public static String MSG_3005 = "3005";
	/**
	 * 发送群聊读取消息格式
	 **/
	public static void sendInvation(String roomid, VideoMsgBean videoMsgBean) {
		// The flag passed to ChatMsgRoomSend is true only for a 3001 start; a bean with a null
		// msgType throws at equals.
		String send = JSON.toJSONString(videoMsgBean);
		if (videoMsgBean.getMsgType().equals(MSG_3001)) {
			ChatMsgRoomSend.sendCallVideo(roomid, send, true);
		} else {
			ChatMsgRoomSend.sendCallVideo(roomid, send, false);
		}
	}

	/**
	 * 解析群聊接收的视频消息
	 **/
	public static String getVideoRoomMsg(String roomid, String is,
			long time, String clientType) {
		String returnStr = null;
		VideoMsgBean videoMsgBean = JSON
				.parseObject(is, VideoMsgBean.class);
		// A parsed bean with no msgType throws at this first equals.
		if (videoMsgBean.getMsgType().equals(MSG_3001)) {
			Nlog.show("getVideoRoomMsg" + BaseStack.newIntance().isHurry());
			// 邀请视频会议;
			if (videoMsgBean.getInvitUsers().contains(USerUtils.getUserNameDomain())) {
				if(CallUtils.isValid(time)){
					Nlog.show("getVideoRoomMsg" + videoMsgBean.getInvitUsers() + "=====" + USerUtils.getUserNameDomain());
					RUser rUser = new RUser();
					rUser.setRoomid(roomid);
					rUser.setUsers(videoMsgBean.getSessionUsers());
					rUser.setComeFrom(0);
					rUser.setVideoRoom(videoMsgBean.getAccessCode());
					// For 3001, the call starts only when isHurry reports false, checked after the
					// time check, and the bean's sessionUsers become the room's users.
					if (!BaseStack.newIntance().isHurry()) { // 非忙线
						CallUtils.callRoomVideo(rUser);
					}

				}
			}
			// Returned for every 3001, whether or not this account was invited or a call started.
			USer uSer = USer.getQueryUser(videoMsgBean.getInitator());
			return uSer.getUserName() + "发起视频通话";
		} else if (videoMsgBean.getMsgType().equals(MSG_3002)) {
			// 邀请视频会议;
			if (!BaseStack.newIntance().isHurry()) { // 非忙线
				// 3002 checks busy first and uses invitUsers as the room's users; it returns no
				// text and falls to the final null.
				if (videoMsgBean.getInvitUsers().contains(USerUtils.getUserNameDomain())) {
					if(CallUtils.isValid(time)){
						RUser rUser = new RUser();
						rUser.setRoomid(roomid);
						rUser.setUsers(videoMsgBean.getInvitUsers());
						rUser.setComeFrom(0);
						rUser.setVideoRoom(videoMsgBean.getAccessCode());
						CallUtils.callRoomVideo(rUser);
					}
				}
			}
		} else if (videoMsgBean.getMsgType().equals(MSG_3005)) { // 会议结束；
			String callVideoActivityRoomid = BaseStack.newIntance().getCallVideoActivityRoomid();
			Nlog.show("callVideoActivityRoomid:" + callVideoActivityRoomid + "---" + roomid);
			// The room id is null-checked before equals, so a missing id skips the close.
			if (callVideoActivityRoomid != null && callVideoActivityRoomid.equals(roomid)) {
				BaseStack.newIntance().removeActivity(CallRoomVideoActivity.class);
			}
			return "会议结束";
		} else if (videoMsgBean.getMsgType().equals(MSG_3003) || videoMsgBean.getMsgType().equals(MSG_3004)) { // 会议取消

			Nlog.show("---videMsgbean:" + videoMsgBean.toString() + "--ms:" + USerUtils.getUserNameDomain());
			// Reacts only when the operator is this account, which the note reads as a decline on
			// another device, and only for a null or PC clientType.
			if (videoMsgBean.getOpJid().equals(USerUtils.getUserNameDomain())) {// 在别的设备拒绝视频会议；
				if(clientType == null || clientType.equals("PC")){
					String callVideoActivityRoomid = BaseStack.newIntance().getCallVideoActivityRoomid();
					Nlog.show("---videMsgbean:" + callVideoActivityRoomid);
					if (callVideoActivityRoomid != null && callVideoActivityRoomid.equals(roomid)) {
						BaseStack.newIntance().removeActivity(CallRoomVideoActivity.class);
					}
				}
			}
			// 3003 and 3004 always return null.
			return null;
		}
		// Still null here, reached by 3002 and by unknown codes.
		return returnStr;
	}

}
